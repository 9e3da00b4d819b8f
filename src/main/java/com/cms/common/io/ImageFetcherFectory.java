package com.cms.common.io;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.cms.common.SharedPreferencesUtils;

/**
 * Gives the app's image fetchers and the HTTP base of the server ("http://HOST:HTTP_PORT" from
 * the settings). The base is read once and kept in HTTP_BASE until resetHttpBase() after the host
 * settings change.
 */
public class ImageFetcherFectory {

	private static final String HTTP_CACHE = "http";

	/** "http://HOST:HTTP_PORT"; null until getHttpBase or getImageHttpBase has run. */
	public static String HTTP_BASE;

	private static ImageFetcher sHttpImageFetcher;

	/** The shared fetcher of images from the HTTP server; its disk cache is set up on first use. */
	public static synchronized ImageFetcher getHttpImageFetcher(Context context) {
		if (sHttpImageFetcher == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			int size = app.getResources().getDisplayMetrics().widthPixels;
			sHttpImageFetcher = new ImageFetcher(ImageFetcher.IMAGE_SERVER_HTTP, app, size);
			sHttpImageFetcher.addImageCache(app, HTTP_CACHE);
		}
		getHttpBase(context);
		return sHttpImageFetcher;
	}

	/** A fetcher of local image files, scaled to imageSize. */
	public static ImageFetcher getLocalImageFetcher(FragmentActivity activity, int imageSize) {
		ImageFetcher fetcher = new ImageFetcher(ImageFetcher.IMAGE_LOCAL_FILE, activity, imageSize);
		fetcher.addImageCache(activity, "local");
		return fetcher;
	}

	public static synchronized String getHttpBase(Context context) {
		if (HTTP_BASE == null) {
			SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
			String host = prefs.getParam("HOST", "");
			String port = prefs.getParam("HTTP_PORT", "80");
			HTTP_BASE = "http://" + host + ":" + port;
		}
		return HTTP_BASE;
	}

	/** The base that image paths are appended to: the server's HTTP base. */
	public static String getImageHttpBase(Context context) {
		return getHttpBase(context);
	}

	/** Forgets the base, so the next call reads the host settings again. */
	public static synchronized void resetHttpBase() {
		HTTP_BASE = null;
	}

	/** Empties the memory and disk caches of the HTTP fetcher. */
	public static synchronized void clearImageCache() {
		if (sHttpImageFetcher != null) {
			sHttpImageFetcher.clearCache();
		}
	}
}
