/*
 * Logs the app into its XMPP server off the main thread and reports success to a listener.
 * executeWithPwd starts a Task on the shared pool. The Task shows a progress dialog, drops any
 * existing session, and configures the XmppManager singleton from stored host and port settings
 * plus the given credentials. After a successful login it saves the account details to shared
 * preferences, and onPostExecute dismisses the dialog and passes the result to the listener.
 */
package com.cms.activity.utils.logintask;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.PacketCollector;

public class LoginWithTask {

	private Context context;
	private OnLoginCompleteListener onLoginCompleteListener;

	private Task task;

	public LoginWithTask(Context context,
			OnLoginCompleteListener onLoginCompleteListener) {
		this.context = context;
		this.onLoginCompleteListener = onLoginCompleteListener;
	}

	public void executeWithPwd(String userName, String password,boolean isPws) {
		// Each call replaces the held task, so cancleTask only reaches the most recent one.
		task = new Task(userName, password,isPws);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			// After cancel the framework runs onCancelled instead of onPostExecute, so the
			// listener hears nothing about a cancelled login.
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, Boolean> {

		
		private CProgressDialog dialog;
		private PacketCollector collector = null;
		private String userName;
		private String pwd;

		public Task(String userName, String code) {
			this.userName = userName;
		}
		
		public Task(String userName, String pwd,boolean isPws){
			this.userName = userName;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);

			XmppManager xmpp = XmppManager.getInstance();
			// Logging out first means the host, ports and credentials set below apply to a new
			// session.
			xmpp.logout();

			xmpp.setXmppHost(sharedPrefsUtils.getParam("HOST", ""));
			// Both ports must be stored as decimal strings; with nothing stored, the empty default
			// makes parseInt throw NumberFormatException.
			xmpp.setXmppPort(Integer.parseInt(sharedPrefsUtils.getParam("MOBILE_PORT", "")));
			xmpp.setHttpPort(Integer.parseInt(sharedPrefsUtils.getParam("HTTP_PORT", "")));
			xmpp.setUsername(userName);
			xmpp.setAutoLogin(sharedPrefsUtils.getParam("ACCOUNT_AUTO_LOGIN", false));
			xmpp.setPassword(pwd);

			boolean loggedIn = xmpp.login();
			Boolean b = false;
			if(loggedIn) {
				// These are written only after login succeeds, so a failed attempt leaves the
				// saved account untouched.
				sharedPrefsUtils.saveParam("PASSWORD", pwd);
				sharedPrefsUtils.saveParam("USERNAME", userName);
				sharedPrefsUtils.saveParam("SEA_DEFAULT_SETTING_ROOT_ID", xmpp.getDefaultRootId());
				sharedPrefsUtils.saveParam("LOGIN_USER_ID",xmpp.getUserId());
				sharedPrefsUtils.saveParam("USER_NORMAL_" + xmpp.getUserId(), xmpp.isFamliyUser());
				b =  true;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onLoginComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

	}

	public interface OnLoginCompleteListener {

		void onLoginComplete(Boolean b);
	}

}
