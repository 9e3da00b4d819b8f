/*
 * Weex HTTP adapter that installs a global cookie handler and turns on redirect following. Before
 * each request it sets a 10-second timeout. When the cookie store holds no mosoa cookie for the
 * URL, it adds the mosoa value saved in the app's share_data preferences to the COOKIE header,
 * provided that value was saved less than a day ago.
 */
package com.cms.base.weex.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class WXHttpAdapter extends DefaultWXHttpAdapter {
	/**
	 * 设置全局Cookie处理器，并允许重定向
	 */
	public WXHttpAdapter(CookieHandler cookieHandler){
		// Both calls set the same JVM-wide default; the cast in sendRequest needs this handler to
		// be a CookieManager, or it throws ClassCastException.
		CookieManager.setDefault(cookieHandler);
		CookieHandler.setDefault(cookieHandler);
		HttpURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setFollowRedirects(true);
	}

	/**
	 * 没有mosoa会话Cookie时，补上本地保存且未过期的mosoa，再发送请求
	 */
	@Override
	public void sendRequest(WXRequest request, IWXHttpAdapter.OnHttpListener listener) {
		request.timeoutMs = 10 * 1000;//10s timeoutMs
		if (request.paramMap == null) {
			request.paramMap = new HashMap<String,String>();
		}
		CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
		CookieStore cookieStore = cookieManager.getCookieStore();
		List<HttpCookie> cookies = cookieStore.get(URI.create(request.url));
		boolean has = false;
		for (HttpCookie cookie:cookies) {
			if (cookie.getName().equalsIgnoreCase("mosoa")) {
				has = true;
				break;
			}
		}
		if (!has) {
			SharedPreferences sharedPreferences = WXEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);
			long mosoa_timeout = sharedPreferences.getLong("mosoa_timeout", 0);
			// mosoa_timeout is a millisecond timestamp, and the saved cookie is used only within
			// 86,400,000 ms after it; a missing value reads as 0 and fails this test.
			if (24 * 60 * 60 * 1000 + mosoa_timeout > System.currentTimeMillis()) {
				String mosoa = sharedPreferences.getString("mosoa_cookie", null);
				if (mosoa != null) {
					String cookieStr = null;
					if (request.paramMap.containsKey("COOKIE")) {
						cookieStr = request.paramMap.get("COOKIE");
					}
					// An existing COOKIE header is kept, with mosoa placed in front of it, unless
					// it already contains mosoa=.
					if (cookieStr == null) {
						request.paramMap.put("COOKIE", "mosoa="+mosoa);
					}else if (!cookieStr.contains("mosoa=")) {
						request.paramMap.put("COOKIE", "mosoa="+mosoa+"; "+cookieStr);
					}
				}
			}
		}

		super.sendRequest(request, listener);
	}
}
