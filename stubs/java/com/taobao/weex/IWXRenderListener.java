/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. What a page instance reports to its host; with no
 * engine, only its failure to render.
 */
package com.taobao.weex;

public interface IWXRenderListener {

	void onException(WXSDKInstance instance, String errCode, String msg);
}
