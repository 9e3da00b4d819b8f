/*
 * Syncs and saves the user's company list by calling the load task's doInBackground on the calling
 * thread. It then runs the next step and always returns false.
 */
package com.cms.activity.sea.main.init;

import android.content.Context;

import com.cms.activity.sea.request.LoadMyCompanysTask;

public class MyCompanysProcess extends BaseProcess implements IProcess {

	
	private LoadMyCompanysTask loadMyCompanysTask;
	private Context context;
	
	public MyCompanysProcess(Context context){
		this.context = context;
	}
	
	
	@Override
	public void cancel() {
	}

	@Override
	public boolean process() {
		
		//同步并保存
		loadMyCompanysTask = new LoadMyCompanysTask(context);
		loadMyCompanysTask.doInBackground();
	
		if (getProcess() != null)
			getProcess().process();
		return false;
	}

}
