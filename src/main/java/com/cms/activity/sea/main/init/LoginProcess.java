/*
 * Logs in through the tasks-package login helper, then runs the next step whatever the login
 * outcome, and returns only the login result.
 */
package com.cms.activity.sea.main.init;

public class LoginProcess extends BaseProcess implements IProcess {

	private com.cms.activity.tasks.LoginProcess loginProcess;
	

	@Override
	public void cancel() {
	}

	@Override
	public boolean process() {
		loginProcess = new com.cms.activity.tasks.LoginProcess(context);
		boolean loginSuccess = loginProcess.processLogin();
		
		if (getProcess() != null)
			getProcess().process();
		return loginSuccess;
	}
}
