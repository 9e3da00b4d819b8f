/*
 * Stand-in for OkGo's StringCallback (com.lzy.okgo.callback.StringCallback): the body as text.
 */
package com.lzy.okgo.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {
	@Override
	public String convertResponse(okhttp3.Response response) throws IOException {
		ResponseBody body = response.body();
		return body == null ? null : body.string();
	}
}
