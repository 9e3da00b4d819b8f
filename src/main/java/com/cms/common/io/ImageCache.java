package com.cms.common.io;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.cms.common.security.MD5Util;

import java.io.File;

/**
 * The image cache of an {@link ImageWorker}: decoded images in memory, and the helpers that place
 * and name the disk caches of the fetchers.
 */
public class ImageCache {

	private final ImageMemoryCache mMemoryCache = new ImageMemoryCache();

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.getBitmapFromMemCache(key);
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		mMemoryCache.addBitmapToCache(key, drawable);
	}

	public void clearCache() {
		mMemoryCache.clearCache();
	}

	/** The folder uniqueName in the app's external cache folder, or in its internal one when there is none. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/** The MD5 of the key in lower-case hex: a name that the disk cache accepts for any URL. */
	public static String hashKeyForDisk(String key) {
		return MD5Util.toMd5(key.getBytes(), false);
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
}
