/*
 * Stand-in for OkGo's request base (com.lzy.okgo.request): url, tag and parameters, sent through
 * okhttp; the callback gets its answer on the main thread. A cancelled request answers nothing.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request<T, R>> {
	protected final String url;
	protected Object tag;
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	Request(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	/** Keys and values are sent as text; null values are left out. */
	@SuppressWarnings("unchecked")
	public R params(Map<?, ?> params) {
		if (params != null) {
			for (Map.Entry<?, ?> e : params.entrySet()) {
				if (e.getValue() != null) {
					this.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
		}
		return (R) this;
	}

	abstract okhttp3.Request buildRequest();

	/** A url that can't be requested (a malformed host, say) answers onError with code -1. */
	public void execute(final AbsCallback<T> callback) {
		final OkGo okGo = OkGo.getInstance();
		okhttp3.Request request;
		try {
			request = buildRequest();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			okGo.getDelivery().post(new Runnable() {
				@Override
				public void run() {
					callback.onError(new Response<T>(-1, null));
					callback.onFinish();
				}
			});
			return;
		}
		okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(call, false, new Response<T>(-1, null));
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) {
				T body = null;
				boolean converted = true;
				try {
					body = callback.convertResponse(response);
				} catch (IOException e) {
					e.printStackTrace();
					converted = false;
				} finally {
					response.close();
				}
				if (converted) {
					deliver(call, response.isSuccessful(), new Response<T>(response.code(), body));
				} else {
					deliver(call, false, new Response<T>(-1, null));
				}
			}

			private void deliver(final Call call, final boolean success, final Response<T> result) {
				okGo.getDelivery().post(new Runnable() {
					@Override
					public void run() {
						if (call.isCanceled()) {
							return;
						}
						if (success) {
							callback.onSuccess(result);
						} else {
							callback.onError(result);
						}
						callback.onFinish();
					}
				});
			}
		});
	}
}
