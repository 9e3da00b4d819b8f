package com.cms.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses in text, so that they can be made clickable.
 */
public class MatchUtil {

	/** An address starting with http://, https://, ftp:// or www. */
	public static final Pattern WEB_URL = Pattern.compile(
			"((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!;]*[\\w\\-@?^=%&/~+#])?",
			Pattern.CASE_INSENSITIVE);

	/** Whether the text holds a web address. */
	public static boolean checkURL(String text) {
		return text != null && WEB_URL.matcher(text).find();
	}

	/** The first web address in the text, null when there is none. */
	public static String getCheckURL(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = WEB_URL.matcher(text);
		return m.find() ? m.group() : null;
	}
}
