/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. It hands out the HTTP adapter WXSDKEngine was started
 * with, else the default adapter.
 */
package com.taobao.weex;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;

public class WXSDKManager {

	private static final WXSDKManager INSTANCE = new WXSDKManager();

	private IWXHttpAdapter httpAdapter;

	synchronized void setInitConfig(InitConfig config) {
		httpAdapter = config.httpAdapter;
	}

	public static WXSDKManager getInstance() {
		return INSTANCE;
	}

	public synchronized IWXHttpAdapter getIWXHttpAdapter() {
		if (httpAdapter == null) {
			httpAdapter = new DefaultWXHttpAdapter();
		}
		return httpAdapter;
	}
}
