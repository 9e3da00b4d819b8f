/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback.FileCallback): saves the body of a 2xx
 * response in the public download folder, under the name the server gives or the url's last
 * segment.
 */
package com.lzy.okgo.callback;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
	@Override
	public File convertResponse(okhttp3.Response response) throws IOException {
		ResponseBody body = response.body();
		if (!response.isSuccessful() || body == null) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName(response));
		InputStream in = body.byteStream();
		OutputStream out = new FileOutputStream(file);
		// The copy reports no progress in this stub, unlike OkGo, whose file callback passes
		// download progress to its callback as bytes arrive.
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	private static String fileName(okhttp3.Response response) {
		String disposition = response.header("Content-Disposition");
		if (disposition != null) {
			int i = disposition.indexOf("filename=");
			if (i >= 0) {
				String name = disposition.substring(i + 9).replace("\"", "").trim();
				int end = name.indexOf(';');
				if (end >= 0) {
					name = name.substring(0, end);
				}
				name = new File(name).getName();
				if (name.length() > 0) {
					return name;
				}
			}
		}
		java.util.List<String> segments = response.request().url().pathSegments();
		String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
		return last.length() > 0 ? last : "download";
	}
}
