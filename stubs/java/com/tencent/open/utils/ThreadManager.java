/*
 * Stand-in for the QQ SDK (com.tencent.tauth / com.tencent.open), which no registry serves: only the
 * members the app calls. 
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
