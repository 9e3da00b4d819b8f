package com.cms.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a list of files one after another in the background. The callback hears on the main
 * thread after each file (its state and index), then once more when the whole list is done
 * (state DOWN_ALL_DONE, index -1).
 */
public class FileDownManager {

	public static final int DOWN_OK = 1;
	public static final int DOWN_FAILED = 2;
	public static final int DOWN_ALL_DONE = 3;

	public interface DownCallBack {
		void downState(int state, int index);
	}

	/** One file: its URL (Path), where it goes (saveName), the caller's index and, after, its state. */
	public static class DownData {
		public String Path;
		public String saveName;
		public int index;
		public int downState;
	}

	private final DownCallBack callBack;
	private final ArrayList<DownData> list;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public FileDownManager(Context context, DownCallBack callBack, ArrayList<DownData> list) {
		this.callBack = callBack;
		this.list = list;
	}

	public ArrayList<DownData> getList() {
		return list;
	}

	public void downlistload() {
		ThreadUtils.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				for (DownData dd : list) {
					dd.downState = download(dd.Path, dd.saveName) ? DOWN_OK : DOWN_FAILED;
					post(dd.downState, dd.index);
				}
				post(DOWN_ALL_DONE, -1);
			}
		});
	}

	private void post(final int state, final int index) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.downState(state, index);
			}
		});
	}

	/** Fetches url into path through a ".tmp" file, so a broken download leaves no file at path. */
	private static boolean download(String url, String path) {
		File target = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = new BufferedInputStream(conn.getInputStream());
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
