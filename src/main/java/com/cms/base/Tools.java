/*
 * Static date helpers that use the device's default locale for both parsing and formatting.
 */
package com.cms.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCureTime() {
		// Each call creates its own SimpleDateFormat, so no format object is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * 把时间字符串从fromFormat格式转成toFormat格式，无法解析时原样返回
	 */
	public static String TimeConvert(String fromFormat, String toFormat, String time) {
		try {
			Date date = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(time);
			return new SimpleDateFormat(toFormat, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
