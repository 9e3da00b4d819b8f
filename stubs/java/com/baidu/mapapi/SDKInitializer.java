/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and whose native
 * code can't load here: only the members the app calls. It keeps the app's own SDK context; there
 * is no map engine, key check or network behind it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize, or null before it (the stand-in's geocoder uses it). */
	public static Context getContext() {
		return sContext;
	}
}
