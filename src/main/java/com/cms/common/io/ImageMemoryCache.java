package com.cms.common.io;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Decoded images by key, held up to an eighth of the heap; the least recently used go first.
 */
public class ImageMemoryCache {

	private final LruCache<String, BitmapDrawable> mCache;

	public ImageMemoryCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, BitmapDrawable>(maxKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap() == null ? 1 : Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		if (key != null && drawable != null) {
			mCache.put(key, drawable);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return key == null ? null : mCache.get(key);
	}

	public void clearCache() {
		mCache.evictAll();
	}
}
