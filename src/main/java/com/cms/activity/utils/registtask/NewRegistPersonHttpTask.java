/*
 * Sends account form posts to the HTTP host and port kept in preferences and returns the raw
 * response body. The steps are requesting or verifying a code, checking an account, registering
 * and resetting a password. Each execute method builds a new Task with the fields that step needs,
 * replaces the previous task reference and runs it on the shared pool. doInBackground maps
 * taskType to an endpoint, posts only the non-null fields and hands the body to
 * OnRegistPersonCompleteListener on the main thread.
 */
package com.cms.activity.utils.registtask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cms.base.widget.CProgressDialog;
import com.cms.common.HttpUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.PacketCollector;

public class NewRegistPersonHttpTask
{

	private Context context;
	/**
	 * Read in onPreExecute, so setShowDialog only affects tasks started afterwards.
	 */
	private boolean isShowDialog = true;
	/**
	 * Only the latest task is kept, so cancleTask cannot reach earlier ones.
	 */
	private Task task;
	private OnRegistPersonCompleteListener onRegistPersonCompleteListener;

	public NewRegistPersonHttpTask(Context context, OnRegistPersonCompleteListener onRegistPersonCompleteListener)
	{
		super();
		this.context = context;
		this.onRegistPersonCompleteListener = onRegistPersonCompleteListener;
	}

	public void executeRegist(String account, String code, String realname, String password, int taskType)
	{
		task = new Task(account, code, realname, password, taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	public void executeFindPwd(String userName, String password, String code, int taskType)
	{
		// Password reset sends userName rather than account, so it uses the taskType-only
		// constructor plus setters.
		task = new Task(taskType);
		task.setPassword(password);
		task.setUserName(userName);
		task.setCode(code);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	

	public void executeVerify(String account, int taskType)
	{
		task = new Task(account, taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String account, String code, int taskType)
	{
		task = new Task(account, code, taskType);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	class Task extends AsyncTask<Void, Void, String>
	{
		private String password;
		private String code;
		private String realName;
		private String userName;
		private String account;
		private int taskType;
		public void setUserName(String userName)
		{
			this.userName = userName;
		}

		public void setPassword(String password)
		{
			this.password = password;
		}
		
		public void setCode(String code)
		{
			this.code = code;
		}

		private CProgressDialog dialog;
		private PacketCollector collector = null;

		public Task(int taskType)
		{
			super();
			this.taskType = taskType;
		}
		public Task(String account, int taskType)
		{
			super();
			this.account = account;
			this.taskType = taskType;
		}

		public Task(String account, String code, int taskType)
		{
			super();
			this.account = account;
			this.code = code;
			this.taskType = taskType;
		}

		public Task(String account, String code, String realName, String password, int taskType)
		{
			super();
			this.account = account;
			this.code = code;
			this.realName = realName;
			this.password = password;
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute()
		{
			if (isShowDialog)
			{
				dialog = new CProgressDialog(context);
				dialog.show();
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
			// Both default to empty strings when unset, which gives a URL with an empty host or
			// port.
			String ip = sharedPrefsUtils.getParam("HOST", "");
			String port = sharedPrefsUtils.getParam("HTTP_PORT", "");

			String path = null;
			// 0 requests a code, 1 checks the account, 2 registers, 3 verifies the code and 4
			// resets the password. Any other value returns null, so no callback fires.
			if (taskType == 0)
			{
				path = "CreateMobileActiveCode";// 获取验证码
			}
			else if (taskType == 3)
			{
				path = "VerifyActiveCode";// 验证验证码
			}
			else if (taskType == 2)
			{
				path = "DoRegister";// 开始注册
			}
			else if (taskType == 1)
			{
				path = "VerifyAccount";// 判断账号是否存在
			}
			else if (taskType == 4){
				path = "api/loginapi/FindPassword";
			}
			else
			{
				return null;
			}
			String url = String.format("http://%s:%s/Account/%s", ip, port, path);
			// Type 4 is not under the Account segment, so its path goes directly after the port.
			if(taskType==4){
				url = String.format("http://%s:%s/%s", ip, port, path);
			}

			// Keys compare without case, so each field name occurs at most once whatever its case.
			Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

			if (account != null)
			{
				result.put("account", account);
			}
			if (code != null)
			{
				result.put("code", code);
			}
			if (realName != null)
			{
				result.put("realname", realName);
			}
			if(userName != null){
				result.put("userName", userName);
			}
			if (password != null)
			{
				result.put("password", password);
			}

			
			try
			{
				HttpResponse httpResponse = HttpUtils.performPostRequest(url, result);
				StatusLine statusLine = httpResponse.getStatusLine();
				// This local int holds the HTTP status; it hides the code field, which has already
				// been put in the map.
				int code = statusLine.getStatusCode();
				String responseContents = EntityUtils.toString(httpResponse.getEntity());
				// Non-200 statuses and exceptions fall through to the empty-string return, so the
				// listener is still called with "".
				if (code == 200 && httpResponse.getEntity() != null)
				{
					Log.i(NewRegistPersonHttpTask.class.getSimpleName(), "response:" + responseContents);
					return responseContents;
					
				}
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String jsonResult)
		{
			if (dialog != null)
				dialog.dismiss();
			// Null comes only from an unknown taskType; the empty string from a failed request
			// still reaches the listener.
			if(jsonResult != null)
			{
				if (onRegistPersonCompleteListener != null)
				{
					onRegistPersonCompleteListener.onRegistPersonComplete(jsonResult);
				}
			}
			
		}

		@Override
		protected void onCancelled()
		{
			if (dialog != null)
				dialog.dismiss();
			super.onCancelled();
		}
	}

	public void setShowDialog(boolean isShowDialog)
	{
		this.isShowDialog = isShowDialog;
	}

	public void cancleTask()
	{
		if (task != null)
		{
			// Cancels with interruption; onCancelled dismisses the dialog, and onPostExecute, with
			// its listener call, is skipped.
			task.cancel(true);
		}
	}

	public interface OnRegistPersonCompleteListener
	{
		void onRegistPersonComplete(String jsonResult);
	}

}
