/*
 * Opens a WeChat mini program from the app through the WeChat SDK. Each go variant first builds a
 * path or query from the company info, the current user id and its arguments. It then registers
 * the app id, checks that WeChat is installed and its supported API level is high enough, and
 * otherwise shows a toast. When both checks pass, it sends a WXLaunchMiniProgram request. The mini
 * program type is chosen from the app's HTTP base URL.
 */
package com.cms.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cms.base.BaseApplication;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

public class ToWx {
	// 官方微信
	public final static String wxzhsh = "YOUR_OFFICIAL_ACCOUNT_ID";
 
	// 支持小程序打开的最低微信版本号
	public static final int LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667 = 620823808; 
	/**
	 * Lazily created singleton. Only the context passed on the first getInstance call is kept, and
	 * later calls return that same instance.
	 */
	static ToWx _instance = null;
	Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	int usefor=0;//来源

	public ToWx(Context context){
		this.context=context;
	}
	public static ToWx getInstance(Context context) {
		if (_instance == null) {
			synchronized (ToWx.class) {
				if (_instance == null) {
					_instance = new ToWx(context);
				}
			}
		}
		return _instance;
	}
	public void go(String module, String path, String params) {
		BaseApplication app = BaseApplication.getInstance();
		int rootid=0;
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		// rootid is read from the saved "company" object only when the application holds no
		// company info. If it is still 0 at that point, it falls back to the shared-preferences
		// value, whose default is -1.
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
			if (getCompanyInfo != null) {
				rootid=getCompanyInfo.getRootid();
			}

		}
		// Also reached when the application already holds company info, because rootid is only
		// filled from the loaded object.
		if(rootid==0){
			sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
			rootid = sharedPrefsUtils.getParam("rootid",-1);

		}
		XmppManager xmppManager = XmppManager.getInstance();
		int iuserid = xmppManager.getUserId();
		StringBuffer sb = new StringBuffer();
		// With company info available, the result looks like
		// "pages/welcome/app?rootid=5&userid=12&module=m". Without company info, the query
		// parameters are not added and only the later parts are appended.
		if (getCompanyInfo != null) {
			sb.append("pages/welcome/app");
			sb.append("?rootid=").append(rootid).append("&userid=").append(iuserid + "").append("&module=").append(module);
		}
		if(!TextUtils.isEmpty(path)){
			String query = path;
			// The path is URL-encoded so its own '?', '&' and '=' characters do not break up the
			// outer query string.
			query = URLEncoder.encode(query);
			sb.append("&path=").append(query);
		}
		if(params!=null){
			// params is appended unencoded, so callers supply its separators and escaping
			// themselves.
			sb.append(params);
		}
		String appId = "YOUR_WECHAT_APP_ID";
		
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		// The request is sent only when WeChat is installed and its supported API level is at
		// least the constant above. Otherwise only a toast is shown.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
		}else if (api.getWXAppSupportAPI() < LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667) {
			Toast.makeText(context, "请您升级到最新的微信版本，当前版本不支持打开小程序", Toast.LENGTH_SHORT).show();
	    } else{
			String url = ImageFetcherFectory.getHttpBase(context);
			// The type defaults to 2 and becomes 0 only when the configured HTTP base URL contains
			// the marker host.
			int miniprogramTypeInt = 2;
			if (!TextUtils.isEmpty(url)
					&& url.contains("maker.example")) {
				miniprogramTypeInt = 0;
			}

			com.tencent.mm.opensdk.openapi.IWXAPI msgApi =	com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);

			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
			req.path = sb.toString();
			req.miniprogramType = miniprogramTypeInt;
			msgApi.sendReq(req);
		}
		

	}
	/**
	 * Opens the mini program whose id is given, passing the path argument unchanged as the launch
	 * path.
	 */
	public void go(String id,String path) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		XmppManager xmppManager = XmppManager.getInstance();
		int iuserid = xmppManager.getUserId();
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(path)){
			String query = path;
			query = URLEncoder.encode(query);
			sb.append(query);
		}
		String appId = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
		}else if (api.getWXAppSupportAPI() < LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667) {
			Toast.makeText(context, "请您升级到最新的微信版本，当前版本不支持打开小程序", Toast.LENGTH_SHORT).show();
		} else{
			String url = ImageFetcherFectory.getHttpBase(context);
			int miniprogramTypeInt = 2;
			if (!TextUtils.isEmpty(url)
					&& url.contains("maker.example")) {
				miniprogramTypeInt = 0;
			}
			com.tencent.mm.opensdk.openapi.IWXAPI msgApi =	com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = id; // 填小程序原始id
			req.path = path;
			req.miniprogramType = miniprogramTypeInt;
			msgApi.sendReq(req);
		}
	}

	public void setUsefor(int usefor) {
		this.usefor = usefor;
	}

	public void go(String path) {
		BaseApplication app = BaseApplication.getInstance();
		GetCompanyInfo getCompanyInfo = app.getGetCompanyInfo();
		if (getCompanyInfo == null) {
			getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
		}
		XmppManager xmppManager = XmppManager.getInstance();
		int iuserid = xmppManager.getUserId();
		StringBuffer sb = new StringBuffer();
		if (getCompanyInfo != null) {
			sb.append("pages/welcome/app");
			sb.append("?rootid=").append(getCompanyInfo.getRootid()).append("&userid=").append(iuserid + "");
		}
		// usefor stays on the shared singleton after setUsefor, so it is added to every later
		// go(path) call until it is set back to 0.
		if(usefor!=0) {
			sb.append("&usefor=").append(usefor);
		}
		if(!TextUtils.isEmpty(path)){
			String query = path;
			query = URLEncoder.encode(query);
			// This variant sends the encoded path as appPath, while go(module, path, params) uses
			// the name path.
			sb.append("&appPath=").append(query);
		}
		String appId = "YOUR_WECHAT_APP_ID";
	
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
		}else if (api.getWXAppSupportAPI() < LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667) {
			Toast.makeText(context, "请您升级到最新的微信版本，当前版本不支持打开小程序", Toast.LENGTH_SHORT).show();
		} else{
			String url = ImageFetcherFectory.getHttpBase(context);
			int miniprogramTypeInt = 2;
			if (!TextUtils.isEmpty(url)
					&& url.contains("maker.example")) {
				miniprogramTypeInt = 0;
			}
	
			com.tencent.mm.opensdk.openapi.IWXAPI msgApi =	com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
			req.path = sb.toString();
			req.miniprogramType = miniprogramTypeInt;
			msgApi.sendReq(req);
		}
	}

}
