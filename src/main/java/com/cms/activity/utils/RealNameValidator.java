package com.cms.activity.utils;

import java.util.regex.Pattern;

/**
 * 真实姓名: two to twenty Chinese characters, where names of several parts are joined by "·".
 */
public class RealNameValidator {

	private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");

	public static boolean isRealName(String name) {
		if (name == null) {
			return false;
		}
		name = name.trim();
		return name.length() >= 2 && name.length() <= 20 && REAL_NAME.matcher(name).matches();
	}
}
