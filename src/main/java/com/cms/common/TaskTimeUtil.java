package com.cms.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The time formats of tasks, requests and meetings. A new format each call: SimpleDateFormat is
 * not safe to share between threads.
 */
public class TaskTimeUtil {

	/** "yyyy-MM-dd HH:mm": finish and reply times are chosen to the minute. */
	public static SimpleDateFormat getYYYYMMDDHHMMFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	}

	/** "yyyy-MM-dd HH:mm:ss.SSS": the server's times with milliseconds. */
	public static SimpleDateFormat getSSSFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	}
}
