/*
 * Turns a string map into a URL-encoded form body, posts it to the given URL and hands back the
 * unread response, so status and body are left to the caller.
 */
package com.cms.common;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form posts to the server's HTTP API.
 */
public class HttpUtils {

	/** Posts the parameters as a UTF-8 form and gives the response. */
	public static HttpResponse performPostRequest(String url, Map<String, String> params) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map still sends a post, with an empty form body.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		// Values are percent-encoded as UTF-8 bytes, so non-ASCII text survives.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// A new client is built for each call, so no connection state is shared between posts, and
		// any network failure is thrown to the caller.
		return new DefaultHttpClient().execute(post);
	}
}
