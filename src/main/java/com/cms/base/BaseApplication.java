/*
 * Application subclass that keeps a static reference to itself and holds the state screens share
 * after login: company info, the seaUserDetailInfoImpl profile, login and registration flags,
 * attachment download progress and auth users. onCreate sets that reference first, then
 * initialises personal config, stores the screen size in Config, starts the image loader,
 * initialises Weex with a cookie-accepting HTTP adapter and a web socket factory, registers five
 * Weex modules and creates the listener manager on the main thread. The current user's profile is
 * not cached; it is read from the local user table on each call.
 */
package com.cms.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.cms.activity.tasks.MqttManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.apppersonal.PersonalConfig;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.ListenerManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.cms.base.weex.adapter.DefaultWebSocketAdapterFactory;
import com.cms.base.weex.adapter.WXHttpAdapter;
import com.cms.base.weex.modules.WXEventModule;
import com.cms.base.weex.modules.WXPayModule;
import com.cms.base.weex.modules.WXRouterModule;
import com.cms.base.weex.modules.WXSessionModule;
import com.cms.base.weex.modules.WXShareModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import java.net.CookieManager;
import java.net.CookiePolicy;

import java.util.HashMap;

/**
 * 应用程序：保存登录后整个应用共用的状态（当前企业、我的资料、下载进度等）
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** 当前查看的社团成员信息 */
	public static SocietyUserInfo societyUserInfo;

	/** 当前效能周期的信息 */
	public TicketEfficiencydetailsInfo efficiencydetailsInfo;

	/** 每日一聚闪烁：1 快，2 慢，0 不闪 */
	public int gatheringtwinkle;

	/** 需要删除聊天记录的群id，0 表示没有 */
	public int needChatGroupInfos;

	/** 当前打开的聊天对象id，该聊天不再弹出通知 */
	public int showChatNotifyMsgId;

	/** 当前进入的主界面：1 公海主界面，2 企业主界面 */
	public int isCurrentEnterMainActivity;

	public boolean isReplyFragmentVisible;

	private GetCompanyInfo getCompanyInfo;

	private UserInfoImpl seaUserDetailInfoImpl;

	private boolean registRootId;

	private boolean loginFinished;

	/** 附件下载进度，键为列表位置 */
	private final HashMap<Integer, String> downloadInfo = new HashMap<Integer, String>();

	private AuthUsers authUsers;

	@Override
	public void onCreate() {
		super.onCreate();
		// PersonalConfig, ServiceManager and MainType read getContext() when they load.
		instance = this;
		PersonalConfig.getInstance().init();

		// Width and height are read once at startup, in pixels, and this code does not update them
		// on rotation.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Config.setScreenWidth(dm.widthPixels);
		Config.setScreenHeight(dm.heightPixels);

		UniversalImageLoader.init(this);

		// Weex 模块和 WXHttpAdapter 通过 WXEnvironment 取应用
		WXSDKEngine.initialize(this, new InitConfig.Builder()
				.setHttpAdapter(new WXHttpAdapter(new CookieManager(null, CookiePolicy.ACCEPT_ALL)))
				.setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory()).build());
		// Registered after initialize; Weex scripts require each module by the name given here.
		WXSDKEngine.registerModule("event", WXEventModule.class);
		WXSDKEngine.registerModule("pay", WXPayModule.class);
		WXSDKEngine.registerModule("router", WXRouterModule.class);
		WXSDKEngine.registerModule("session", WXSessionModule.class);
		WXSDKEngine.registerModule("share", WXShareModule.class);

		// 监听器（MessageListener 的 Handler）须在主线程创建，登录在后台线程连接
		ListenerManager.getInstance();
	}

	/**
	 * Null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * The same object as getInstance, typed as Context for callers that need only a context.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * 本地文件根目录：SD卡下的cms目录
	 */
	public static String getTempRootDir() {
		// Built by string concatenation on the external storage root; the directory is not created
		// here.
		return Environment.getExternalStorageDirectory() + "/cms";
	}

	public GetCompanyInfo getGetCompanyInfo() {
		return getCompanyInfo;
	}

	public void setGetCompanyInfo(GetCompanyInfo getCompanyInfo) {
		this.getCompanyInfo = getCompanyInfo;
	}

	public UserInfoImpl getSeaUserDetailInfoImpl() {
		return seaUserDetailInfoImpl;
	}

	public void setSeaUserDetailInfoImpl(UserInfoImpl seaUserDetailInfoImpl) {
		this.seaUserDetailInfoImpl = seaUserDetailInfoImpl;
	}

	public boolean isRegistRootId() {
		return registRootId;
	}

	public void setRegistRootId(boolean registRootId) {
		this.registRootId = registRootId;
	}

	public boolean isLoginFinished() {
		return loginFinished;
	}

	public void setLoginFinished(boolean loginFinished) {
		this.loginFinished = loginFinished;
	}

	/**
	 * Returns the live map rather than a copy, so every caller sees the others' changes; access to
	 * it is not synchronized.
	 */
	public HashMap<Integer, String> getDownloadInfo() {
		return downloadInfo;
	}

	public AuthUsers getAuthUsers() {
		return authUsers;
	}

	public void setAuthUsers(AuthUsers authUsers) {
		this.authUsers = authUsers;
	}

	/** 当前登录用户的资料（从本地用户表读取），未登录时为 null */
	public UserInfoImpl getUserInfoImpl() {
		// Creates a provider on each call and looks up the user by the id XmppManager holds at
		// that moment, so the result follows the current login.
		IUserProvider userProvider = new UserProviderImpl();
		return userProvider.getUserById(XmppManager.getInstance().getUserId());
	}

	public MqttManager getMqttManager() {
		// Delegates to MqttManager's own getInstance and passes this application as the context.
		return MqttManager.getInstance(this);
	}
}
