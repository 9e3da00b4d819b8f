/*
 * Stand-in for OkGo's POST request (com.lzy.okgo.request.PostRequest): a form body, or
 * multipart/form-data when files are added or it is asked for.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private boolean isMultipart;

	public PostRequest(String url) {
		super(url);
	}

	public PostRequest<T> params(String key, File file) {
		// A second file under the same key replaces the first in this stub, unlike OkGo, which
		// keeps a list of files for each key and sends them all.
		files.put(key, file);
		return this;
	}

	public PostRequest<T> isMultipart(boolean isMultipart) {
		this.isMultipart = isMultipart;
		return this;
	}

	@Override
	okhttp3.Request buildRequest() {
		RequestBody body;
		if (isMultipart || !files.isEmpty()) {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.addFormDataPart(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				File file = e.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
				builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
			}
			body = builder.build();
		} else {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.add(e.getKey(), e.getValue());
			}
			body = builder.build();
		}
		return new okhttp3.Request.Builder().url(url).tag(tag).post(body).build();
	}
}
