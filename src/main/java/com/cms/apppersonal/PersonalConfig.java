/*
 * Reads one boolean flag from the application's manifest meta-data and keeps it in a process-wide
 * instance. The constructor loads the ApplicationInfo with GET_META_DATA through BaseApplication's
 * context. init() must run after that before isPersonalVersion() can report anything but false.
 */
package com.cms.apppersonal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cms.base.BaseApplication;

/**
 * 手机版配置信息类
 * 
 * @category 手机版配置信息类
 */
public class PersonalConfig {

	private static PersonalConfig config = new PersonalConfig();

	private Context context;

	private ApplicationInfo appInfo;

	private boolean isPersonalApp;

	public static final String PERSONAL_APP_KEY = "com.cms.personal.app";

	private PersonalConfig() {
		context = BaseApplication.getContext();
		try {
			appInfo = this.context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 初始化
	 */
	public void init() {
		// Bundle.getBoolean returns false when the key is absent, so a manifest without this entry
		// reads as not personal.
		isPersonalApp = appInfo.metaData.getBoolean(PERSONAL_APP_KEY);
	}

	/**
	 * 单例
	 * 
	 * @category getInstance 单例
	 * @return
	 */
	public synchronized static PersonalConfig getInstance() {
		if (config == null) {
			config = new PersonalConfig();
		}
		return config;
	}

	/**
	 * 是否为手机版
	 * 
	 * @category isPersonalVersion 是否为手机版
	 * @return
	 */
	public boolean isPersonalVersion() {
		return isPersonalApp;
	}

}
