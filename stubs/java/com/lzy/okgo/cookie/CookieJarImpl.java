/*
 * Stand-in for OkGo's cookie jar (com.lzy.okgo.cookie.CookieJarImpl): hands okhttp's cookies to and
 * from a CookieStore.
 */
package com.lzy.okgo.cookie;

import com.lzy.okgo.cookie.store.CookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
	private final CookieStore cookieStore;

	public CookieJarImpl(CookieStore cookieStore) {
		// A null store is accepted here, unlike OkGo, which throws IllegalArgumentException.
		this.cookieStore = cookieStore;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		for (Cookie cookie : cookies) {
			cookieStore.saveCookie(url, cookie);
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		return cookieStore.loadCookie(url);
	}
}
