/*
 * Wires a WebView JavaScript bridge for one activity. registerApi installs native handlers that
 * the page can call, while callToJsApi and apiToCallRightLastLastButtonClicked push events into
 * the page. Replies to the page are Result objects, which are JSON objects carrying errorCode and
 * errorMessage. Handlers that act on the screen use the Activity given to registerApi.
 */
package com.cms.activity.redpacket;

import android.app.Activity;
import android.widget.Toast;

import com.cms.activity.R;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;
import net.soulwolf.wvjsbridge.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class XieYiToJsApi {

	public static void registerApi(Activity activity, WebViewJavascriptBridge webViewJavascriptBridge) {
		apiRequestJsApis(activity, webViewJavascriptBridge);
	}
	
	public static void callToJsApi(Activity activity, WebViewJavascriptBridge webViewJavascriptBridge) {
		apiToSendJsApis(activity, webViewJavascriptBridge);
	}
	
	private static void apiToSendJsApis(Activity activity, WebViewJavascriptBridge webViewJavascriptBridge){
		// Calls the page-side handler "pushspacenews" with the JSON text {"onclick":"true"}, and
		// the empty callback discards any reply.
		webViewJavascriptBridge.callHandler("pushspacenews", "{\"onclick\":\"true\"}", new WJCallbacks() {
			
			@Override
			public void onCallback(Object data) {
				
			}
		});
		
	}
	 
	public static void apiToCallRightLastLastButtonClicked(WebViewJavascriptBridge webViewJavascriptBridge){
		
		// Works the same way as the push above, but targets the page handler "rightclick".
		webViewJavascriptBridge.callHandler("rightclick", "{\"onclick\":\"true\"}", new WJCallbacks() {
			
			@Override
			public void onCallback(Object data) {
				
			}
		});
	}
	
	
	private static void apiRequestJsApis(final Activity activity, WebViewJavascriptBridge webViewJavascriptBridge) {

		// A call from the page whose name has no registered handler gets errorCode "-2". The catch
		// is needed because Result's constructor declares JSONException.
		webViewJavascriptBridge.setDefaultHandler(new WJBridgeHandler(){
			
			@Override
			public void handler(String data, WJCallbacks callback) {
				try {
					callback.onCallback(new Result("-2", "unknow api"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		webViewJavascriptBridge.registerHandler("runtime.permission.requestJsApis", new WJBridgeHandler() {
			@Override
			public void handler(String data, WJCallbacks callback) {
				try {
					// Always answers success without reading data, so the page's permission
					// request never fails here.
					callback.onCallback(new Result("0", "success"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		webViewJavascriptBridge.registerHandler("ui.navigation.close", new WJBridgeHandler() {
			@Override
			public void handler(String data, WJCallbacks callback) {
				activity.finish();
				// The exit and enter animations are set right after finish so that they apply to
				// this closing transition.
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				
			}
		});
		
		// Shows the raw data string as a short toast. No reply is sent.
		webViewJavascriptBridge.registerHandler("runtime.info", new WJBridgeHandler() {
			@Override
			public void handler(String data, WJCallbacks callback) {
				Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
			}
		});

		
	}

	/**
	 * Setters use JSONObject.put, which replaces an existing key. The getters throw JSONException
	 * when the key is absent.
	 */
	public static class Result extends JSONObject{

		public String getErrorCode() throws JSONException {
			return getString("errorCode");
		}

		public void setErrorCode(String errorCode) throws JSONException {
			put("errorCode", errorCode);
		}

		public String getErrorMessage() throws JSONException {
			return getString("errorMessage");
		}

		public void setErrorMessage(String errorMessage) throws JSONException {
			put("errorMessage", errorMessage);
		}


		/**
		 * Nests an object under the key "result". None of the handlers in this file call it.
		 */
		public void setResult(JSONObject jo) throws JSONException {
			put("result", jo);
		}

		public Result(String code, String message) throws JSONException {
			setErrorCode(code);
			setErrorMessage(message);
		}
	}

}
