package com.cms.activity.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.activity.LoginActivity;
import com.cms.base.ActivityStack;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.service.NotificationService;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.ReconnectionManager;

/**
 * 注销: ends the session the way NotificationService's forced logout does (the saved password,
 * user, organisation and session ids are removed, the connection is closed and not reopened).
 * Type 2 (关闭微令) then closes every screen; the others (1 退出当前组织, 4 重新登录) open the
 * login screen, after closing every screen when closeAll is set.
 */
public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private int type;
	private boolean showDialog;
	private boolean closeAll;
	private CProgressDialog dialog;

	public LogoutTask(Context context, int type, boolean showDialog) {
		this.context = context;
		this.type = type;
		this.showDialog = showDialog;
	}

	public void setCloseAll(boolean closeAll) {
		this.closeAll = closeAll;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			dialog = new CProgressDialog(context);
			dialog.setMsg("正在注销...");
			dialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		sharedPrefsUtils.removeParam("PASSWORD");
		sharedPrefsUtils.removeParam("LOGIN_USER_ID");
		sharedPrefsUtils.removeParam("rootid");
		sharedPrefsUtils.removeParam("company_count");
		sharedPrefsUtils.removeParam("loginId");
		SerializableUtils.clear("company");
		if (type == 1) {
			sharedPrefsUtils.removeParam("toplistrootid");
		}
		BaseApplication.getInstance().setRegistRootId(false);
		XmppManager.getInstance().logout();
		//退出登录之后不再自动重连
		context.sendBroadcast(new Intent(ReconnectionManager.ACTION_RECONNECTION_MANAGER_DISRECONNECTION));
		context.stopService(new Intent(context, NotificationService.class));
		NotifyManager.getInstance(context).cancelAll();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (type == 2) {
			ActivityStack.getInstance().finishAllActivity();
			return;
		}
		if (closeAll) {
			ActivityStack.getInstance().finishAllActivity();
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
