package com.cms.activity.corporate_club_versign.browserfun;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;

/**
 * Helpers of the in-app browser screens: reading the JSON a page hands to the JavaScript bridge,
 * passing the session cookie to the WebView, and keeping the app lock away while the user picks
 * a picture.
 */
public class BrowserUseFun {

	/**
	 * The bridge's JSON text as an object of the given class; null when it does not parse.
	 */
	public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
		try {
			return JSON.parseObject(jsonData, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sets the cookie for the url in the WebView's cookie store, so the page is requested in the
	 * user's session.
	 */
	public static void syncCookie(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Broadcasts lock type 2: the screens' LockAppReceiver suspends the app lock while the camera
	 * or gallery is in front.
	 */
	public static void noNeedLockApp(Context context) {
		Intent intent = new Intent("com.mos.base.action.LOCKAPP");
		intent.putExtra("com.mos.base.action.LOCKAPP", 2);
		context.sendBroadcast(intent);
	}
}
