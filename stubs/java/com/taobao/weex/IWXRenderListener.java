/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. What a page instance reports to its host.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {

	void onViewCreated(WXSDKInstance instance, View view);

	void onRenderSuccess(WXSDKInstance instance, int width, int height);

	void onRefreshSuccess(WXSDKInstance instance, int width, int height);

	void onException(WXSDKInstance instance, String errCode, String msg);
}
