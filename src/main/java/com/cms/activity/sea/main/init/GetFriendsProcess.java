/*
 * Loads the friend phone book as one chain step and allows cached data. It then runs the next step
 * and always returns false.
 */
package com.cms.activity.sea.main.init;

import android.content.Context;

import com.cms.activity.sea.request.LoadFriendPhoneBookTask;

@Deprecated
public class GetFriendsProcess extends BaseProcess implements IProcess {

	private LoadFriendPhoneBookTask phoneBookTask;
	/**
	 * This field is separate from the inherited context. The constructor fills this one, not the
	 * one that setContext sets.
	 */
	private Context context;

	public GetFriendsProcess(Context context) {
		this.context = context;
	}

	@Override
	public void cancel() {
		if (phoneBookTask != null) 
			phoneBookTask.onCancelled();
	}

	@Override
	public boolean process() {
		phoneBookTask = new LoadFriendPhoneBookTask(context, null);
		phoneBookTask.setLoadCache(true);
		phoneBookTask.doInBackground();
		
		if (getProcess() != null)
			getProcess().process();
		return false;
	}

}
