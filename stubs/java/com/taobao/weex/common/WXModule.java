/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. The base of a module that pages call.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

	public WXSDKInstance mWXSDKInstance;

	/** The result of an activity that the module started; nothing by default. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
