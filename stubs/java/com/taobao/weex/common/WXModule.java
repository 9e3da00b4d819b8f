/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. The base of a module that pages call.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

	public WXSDKInstance mWXSDKInstance;
}
