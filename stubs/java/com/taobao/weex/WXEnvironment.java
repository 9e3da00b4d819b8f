/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. The application the SDK was given; nothing in the app
 * initialises the SDK, so it stays null until sApplication is set.
 */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {

	public static Application sApplication;

	public static Application getApplication() {
		return sApplication;
	}
}
