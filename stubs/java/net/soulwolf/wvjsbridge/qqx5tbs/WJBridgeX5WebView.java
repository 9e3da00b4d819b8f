/*
 * Stand-in for wvjsbridge's X5 web view (net.soulwolf.wvjsbridge.qqx5tbs, served by no registry):
 * an X5 WebView that carries the bridge. Each loaded page gets a window.WebViewJavascriptBridge
 * object, with registerHandler(name, function(data, responseCallback)) and
 * callHandler(name, data, responseCallback); a "WebViewJavascriptBridgeReady" event on document
 * tells the page it is there. Messages cross through the "WJBridgeNative" interface; the app's
 * handlers run on the main thread.
 */
package net.soulwolf.wvjsbridge.qqx5tbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;
import net.soulwolf.wvjsbridge.WebViewJavascriptBridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WJBridgeX5WebView extends WebView implements WebViewJavascriptBridge {
	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=0;"
			+ "function send(name,data,cb){var id='';if(cb){id='js_'+(++uid);callbacks[id]=cb;}"
			+ "WJBridgeNative.send(name,data==null?null:(typeof data==='string'?data:JSON.stringify(data)),id);}"
			+ "window.WebViewJavascriptBridge={"
			+ "registerHandler:function(name,fn){handlers[name]=fn;},"
			+ "callHandler:function(name,data,cb){send(name,data,cb);},"
			+ "_answer:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb){cb(data);}},"
			+ "_call:function(name,data,id){var fn=handlers[name];"
			+ "var done=function(r){if(id){WJBridgeNative.answer(id,r==null?null:(typeof r==='string'?r:JSON.stringify(r)));}};"
			+ "if(fn){fn(data,done);}else{done(null);}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
			+ "})();";

	private final Map<String, WJBridgeHandler> handlers = new HashMap<String, WJBridgeHandler>();
	private final Map<String, WJCallbacks> callbacks = new HashMap<String, WJCallbacks>();
	private WJBridgeHandler defaultHandler;
	private int uniqueId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WJBridgeX5WebView(Context context) {
		super(context);
		init();
	}

	public WJBridgeX5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new NativeSide(), "WJBridgeNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The script is injected only once a page finishes loading, so the page must wait
				// for the ready event; a WebViewClient set later replaces this one, and pages then
				// get no bridge.
				evaluateJavascript(BRIDGE_JS, null);
			}
		});
	}

	@Override
	public void registerHandler(String name, WJBridgeHandler handler) {
		handlers.put(name, handler);
	}

	@Override
	public void setDefaultHandler(WJBridgeHandler handler) {
		defaultHandler = handler;
	}

	@Override
	public void callHandler(String name, String data, WJCallbacks callbacks) {
		String id = "";
		if (callbacks != null) {
			id = "java_" + (++uniqueId);
			this.callbacks.put(id, callbacks);
		}
		// Before the page has the bridge, the guard turns the call into a no-op, so its callback
		// is never answered.
		runJs("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._call(" + JSONObject.quote(name)
				+ "," + (data == null ? "null" : JSONObject.quote(data)) + "," + JSONObject.quote(id) + ");");
	}

	private void runJs(final String script) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	/** A call from the page: the named handler (or the default one) answers through its callback. */
	void onPageCall(String name, String data, final String callbackId) {
		WJBridgeHandler handler = handlers.get(name);
		if (handler == null) {
			handler = defaultHandler;
		}
		if (handler == null) {
			return;
		}
		handler.handler(data, new WJCallbacks() {
			@Override
			public void onCallback(Object response) {
				if (callbackId == null || callbackId.length() == 0) {
					return;
				}
				// A JSONObject or JSONArray goes as JSON, null as null, and anything else as the
				// quoted text of its toString(), so an Integer 5 reaches the page as "5".
				String text = response instanceof JSONObject || response instanceof JSONArray
						? response.toString() : response == null ? "null" : JSONObject.quote(response.toString());
				runJs("WebViewJavascriptBridge._answer(" + JSONObject.quote(callbackId) + "," + text + ");");
			}
		});
	}

	/** The page's answer to a callHandler. */
	void onPageAnswer(String callbackId, String data) {
		WJCallbacks cb = callbacks.remove(callbackId);
		if (cb != null) {
			cb.onCallback(data);
		}
	}

	/** Called by the page's script on its own thread; the work moves to the main thread. */
	class NativeSide {
		@JavascriptInterface
		public void send(final String name, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onPageCall(name, data, callbackId);
				}
			});
		}

		@JavascriptInterface
		public void answer(final String callbackId, final String data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onPageAnswer(callbackId, data);
				}
			});
		}
	}
}
