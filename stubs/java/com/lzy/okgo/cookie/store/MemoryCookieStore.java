/*
 * Stand-in for OkGo's in-memory cookie store (com.lzy.okgo.cookie.store.MemoryCookieStore): a cookie
 * replaces the one of the same name, domain and path; expired cookies are dropped.
 */
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	@Override
	public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
		cookies.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
	}

	@Override
	public synchronized List<Cookie> loadCookie(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		long now = System.currentTimeMillis();
		Iterator<Cookie> it = cookies.values().iterator();
		while (it.hasNext()) {
			Cookie cookie = it.next();
			if (cookie.expiresAt() < now) {
				it.remove();
			} else if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		return result;
	}
}
