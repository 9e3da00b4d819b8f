/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. A page instance. With no JS engine it renders no
 * page: renderByUrl answers its render listener with onException (on the main thread), no JS side
 * registers module events, and events fired at it go nowhere.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXModule;

import java.util.Map;

public class WXSDKInstance {

	public static final String ERR_NO_ENGINE = "-1";

	private Context context;
	private IWXRenderListener renderListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WXSDKInstance(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void registerRenderListener(IWXRenderListener listener) {
		renderListener = listener;
	}

	public void renderByUrl(String pageName, final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (renderListener != null) {
					renderListener.onException(WXSDKInstance.this, ERR_NO_ENGINE, "no Weex engine to render " + url);
				}
			}
		});
	}

	public boolean checkModuleEventRegistered(String eventName, WXModule module) {
		return false;
	}

	public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
	}

	public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
	}

	public void onActivityDestroy() {
		handler.removeCallbacksAndMessages(null);
		renderListener = null;
		context = null;
	}
}
