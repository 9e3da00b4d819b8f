package com.cms.activity.utils;

import android.content.Context;

import com.cms.activity.tasks.DownloadNewVersionTask;
import com.cms.attachment.AttLocalPath;
import com.cms.common.io.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 缓存大小: the size of the app's cache folders.
 */
public class DataCleanManager {

	/**
	 * What clearing the cache (SettingActivity2.ClearCache) clears, in megabytes: the HTTP image
	 * cache, the files of Universal Image Loader's disk cache, the pending uploads' cache and a
	 * downloaded update; "0M" when empty, else like "1.25M".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(ImageCache.getDiskCacheDir(context, "http"));
		if (ImageLoader.getInstance().isInited()) {
			File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				size += files[i].isFile() ? files[i].length() : 0;
			}
		}
		size += getFolderSize(new File(AttLocalPath.localRecordPath + "upload.dat"));
		size += getFolderSize(new File(DownloadNewVersionTask.getSavePath()));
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
