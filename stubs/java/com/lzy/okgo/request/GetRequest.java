/*
 * Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest): parameters go in the query.
 */
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
	public GetRequest(String url) {
		super(url);
	}

	@Override
	okhttp3.Request buildRequest() {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addQueryParameter(e.getKey(), e.getValue());
		}
		return new okhttp3.Request.Builder().url(builder.build()).tag(tag).get().build();
	}
}
