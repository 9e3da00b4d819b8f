/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. Starting it hands the app's HTTP adapter to
 * WXSDKManager; with no page engine, no page requires the modules it is given.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

	public static void initialize(Application application, InitConfig config) {
		WXEnvironment.sApplication = application;
		WXSDKManager.getInstance().setInitConfig(config);
	}

	public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
		return true;
	}
}
