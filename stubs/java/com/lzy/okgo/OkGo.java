/*
 * Stand-in for OkGo (com.lzy.net:okgo), which no registry serves: the entry point of the HTTP
 * requests, over okhttp 3. Only the members the app calls, plus what the requests need.
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
	private static OkGo instance;

	private final CookieJarImpl cookieJar;
	private final OkHttpClient okHttpClient;
	private final Handler delivery;

	private OkGo() {
		cookieJar = new CookieJarImpl(new MemoryCookieStore());
		okHttpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
		delivery = new Handler(Looper.getMainLooper());
	}

	public static synchronized OkGo getInstance() {
		if (instance == null) {
			instance = new OkGo();
		}
		return instance;
	}

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<T>(url);
	}

	public static <T> PostRequest<T> post(String url) {
		return new PostRequest<T>(url);
	}

	public CookieJarImpl getCookieJar() {
		return cookieJar;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/** Callbacks run on the main thread through this handler. */
	public Handler getDelivery() {
		return delivery;
	}

	/** Cancels the queued and running requests whose tag equals the given one. */
	public void cancelTag(Object tag) {
		if (tag == null) {
			return;
		}
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public void cancelAll() {
		okHttpClient.dispatcher().cancelAll();
	}
}
