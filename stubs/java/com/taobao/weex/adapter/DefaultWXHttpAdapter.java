/*
 * Stand-in for com.taobao.weex.adapter.DefaultWXHttpAdapter of the Weex SDK, which no registry
 * serves: it does the request for real, with HttpURLConnection on a worker thread. The request's
 * paramMap entries are sent as headers; the listener hears start, the headers, progress and the
 * finish on that thread. A failure (no answer, or a status of 400 or more) sets errorCode.
 */
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public DefaultWXHttpAdapter() {
	}

	@Override
	public void sendRequest(final WXRequest request, final OnHttpListener listener) {
		if (listener != null) {
			listener.onHttpStart();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				WXResponse response = new WXResponse();
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(request.url).openConnection();
					connection.setConnectTimeout(request.timeoutMs);
					connection.setReadTimeout(request.timeoutMs);
					connection.setUseCaches(false);
					connection.setDoInput(true);
					if (request.paramMap != null) {
						for (Map.Entry<String, String> header : request.paramMap.entrySet()) {
							connection.addRequestProperty(header.getKey(), header.getValue());
						}
					}
					String method = request.method == null ? "GET" : request.method.toUpperCase();
					connection.setRequestMethod(method);
					if (request.body != null && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))) {
						if (request.paramMap == null || !request.paramMap.containsKey("Content-Type")) {
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						}
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(request.body.getBytes("UTF-8"));
						out.close();
						if (listener != null) {
							listener.onHttpUploadProgress(100);
						}
					}
					int code = connection.getResponseCode();
					response.statusCode = String.valueOf(code);
					if (listener != null) {
						listener.onHeadersReceived(code, connection.getHeaderFields());
					}
					// Codes below 400, redirects included, count as success here and their body
					// becomes originalData; Weex's own adapter keeps originalData only for 200 to
					// 299 and reads the error stream into errorMsg for any other code.
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					byte[] data = in == null ? new byte[0] : readAll(in, listener);
					if (code >= 400) {
						response.errorCode = String.valueOf(code);
						response.errorMsg = new String(data, "UTF-8");
					} else {
						response.originalData = data;
					}
				} catch (IOException e) {
					response.statusCode = "-1";
					response.errorCode = "-1";
					response.errorMsg = e.getMessage();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				if (listener != null) {
					listener.onHttpFinish(response);
				}
			}
		});
	}

	private static byte[] readAll(InputStream in, OnHttpListener listener) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.onHttpResponseProgress(out.size());
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
