package com.cms.activity.tasks;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.GetCookieForNet;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.BaseApplication;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

/**
 * Logs in again with the saved account and registers the chosen organisation, on the calling
 * thread (callers run it in the background).
 */
public class LoginProcess {

	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;

	public LoginProcess(Context context) {
		this.context = context;
		this.sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
	}

	/**
	 * 以保存的服务器设置和帐号登录。 Already authenticated counts as success; without a saved host
	 * or port it fails.
	 */
	public boolean processLogin() {
		XmppManager xmpp = XmppManager.getInstance();
		if (xmpp.isAuthenticated()) {
			return true;
		}
		String host = sharedPrefsUtils.getParam("HOST", "");
		String mobilePort = sharedPrefsUtils.getParam("MOBILE_PORT", "");
		if (Util.isNullOrEmpty(host) || Util.isNullOrEmpty(mobilePort)) {
			return false;
		}
		xmpp.setXmppHost(host);
		xmpp.setXmppPort(Integer.parseInt(mobilePort));
		String httpPort = sharedPrefsUtils.getParam("HTTP_PORT", "");
		if (!Util.isNullOrEmpty(httpPort)) {
			xmpp.setHttpPort(Integer.parseInt(httpPort));
		}
		xmpp.setUsername(sharedPrefsUtils.getParam("USERNAME", ""));
		String password = sharedPrefsUtils.getParam("PASSWORD", "");
		if (!Util.isNullOrEmpty(password)) {
			xmpp.setPassword(password);
		}
		xmpp.setContext(context.getApplicationContext());
		boolean success = xmpp.relogin();
		if (success) {
			sharedPrefsUtils.saveParam("LOGIN_USER_ID", xmpp.getUserId());
			sharedPrefsUtils.saveParam("USER_NORMAL_" + xmpp.getUserId(), xmpp.isFamliyUser());
		}
		return success;
	}

	/**
	 * 注册当前组织 (the one chosen last, rootId 1 in the personal build) as SetSelectCompanyTask
	 * does. An organisation the server reports expired, pending or not joined is not entered.
	 */
	public boolean processRegistCompany() {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo info = app.getGetCompanyInfo();
		if (info == null) {
			info = (GetCompanyInfo) SerializableUtils.load("company");
		}
		int rootId;
		if (PersonalConfig.getInstance().isPersonalVersion()) {
			rootId = 1;
		} else if (info != null && info.getRootid() > 0) {
			rootId = info.getRootid();
		} else {
			rootId = sharedPrefsUtils.getParam("toplistrootid", 0).intValue();
		}
		if (rootId <= 0) {
			return false;
		}
		SetSelectCompanyTask task = new SetSelectCompanyTask(context, rootId, info, false);
		int result = task.registCompanyRootId();
		if (result == 1 && !Util.isNullOrEmpty(task.getEnterErrorMsg())) {
			app.setRegistRootId(false);
			return false;
		}
		if (result == 1) {
			// 下载web端cookie
			new GetCookieForNet(context).loadCookie(XmppManager.getInstance());
		}
		return result == 1;
	}
}
