package com.cms.common;

import android.util.Log;

/**
 * Log tags and debug logging of the services.
 */
public class LogUtil {

	private static final String LOG_PREFIX = "cms_";
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/** "cms_" and the class's simple name, cut to the 23 characters a log tag may have. */
	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
