/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. Logs through android.util.Log.
 */
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

	public static void e(String msg, Throwable e) {
		Log.e("weex", msg, e);
	}
}
