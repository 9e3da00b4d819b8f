/*
 * Loads the current user's details, passing the stored new-friend system message id. It exposes
 * the circle news fields from that load so MainInitExectutor can copy them. The next step runs
 * afterwards, and the result is always false.
 */
package com.cms.activity.sea.main.init;

import android.content.Context;

import com.cms.activity.sea.request.LoadUserDetailTask;
import com.cms.common.SharedPreferencesUtils;

public class UserDetailProcess extends BaseProcess implements IProcess {
	
	private LoadUserDetailTask loadUserDetailTask;
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	public String  circlenewavatar;
	public int circlenewnums;
	public String circleavatar;
	
	public UserDetailProcess(Context context){
		this.context = context;
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}
	

	@Override
	public void cancel() {
		if (loadUserDetailTask != null)
			loadUserDetailTask.onCancelled();
	}

	@Override
	public boolean process() {
		
		// Read fresh on each run, so the request carries the latest stored id.
		int sysmsgid = sharedPrefsUtils.getSeaNewFriendSysMsgid();
		
		loadUserDetailTask = new LoadUserDetailTask(null);
		loadUserDetailTask.setIsmyinfos(1);
		loadUserDetailTask.setSysmsgid(sysmsgid);
		loadUserDetailTask.doInBackground();
		
		// Filled only after doInBackground returns. Before process() runs, these fields stay null
		// and zero.
		circlenewavatar= loadUserDetailTask.circlenewavatar;
		circlenewnums=loadUserDetailTask.circlenewnums;
		circleavatar = loadUserDetailTask.circleavatar;
		
		if (getProcess() != null)
			getProcess().process();
		return false;
	}

}
