package com.cms.activity.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存大小: the size of the app's cache folders.
 */
public class DataCleanManager {

	/**
	 * The internal and external cache folders together, in megabytes: "0M" when empty, else like
	 * "1.25M".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	static String getFormatSize(long size) {
		if (size <= 0) {
			return "0M";
		}
		return String.format(java.util.Locale.US, "%.2fM", size / (1024.0 * 1024.0));
	}
}
