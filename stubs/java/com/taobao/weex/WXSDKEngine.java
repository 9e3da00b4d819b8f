/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. Starting it hands the app's adapters to
 * WXSDKManager; the modules are kept by the name the pages require them under.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

	static final Map<String, Class<? extends WXModule>> modules = new HashMap<String, Class<? extends WXModule>>();

	public static void initialize(Application application, InitConfig config) {
		WXEnvironment.sApplication = application;
		WXSDKManager.getInstance().setInitConfig(config);
	}

	public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
		modules.put(name, moduleClass);
		return true;
	}
}
