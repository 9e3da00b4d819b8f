/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. 
 */
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.util.List;
import java.util.Map;

public interface IWXHttpAdapter {

	void sendRequest(WXRequest request, OnHttpListener listener);

	interface OnHttpListener {
		void onHttpStart();

		void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

		void onHttpUploadProgress(int uploadProgress);

		void onHttpResponseProgress(int loadedLength);

		void onHttpFinish(WXResponse response);
	}
}
