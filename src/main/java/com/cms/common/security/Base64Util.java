package com.cms.common.security;

import android.util.Base64;

public final class Base64Util {

	/***
	 * 使用默认参数进行解码
	 * 
	 * @param strData
	 *            已进行base64编码的数据
	 * @return 解码后的数据
	 */
	public static byte[] decode(String strData) {
		// Malformed input makes Base64.decode throw IllegalArgumentException.
		return decode(strData, Base64.DEFAULT);
	}

	/***
	 * 进行base64解码
	 * 
	 * @param strData
	 *            已进行base64编码的数据
	 * @param Base64Config
	 *            不同的base64编码方式
	 * @return 解码后的数据
	 */
	public static byte[] decode(String strData, int Base64Config) {
		return Base64.decode(strData, Base64Config);
	}

	/***
	 * 使用默认参数进行解码
	 * 
	 * @param byteData
	 *            已进行base64编码的数据
	 * @return 解码后的数据
	 */
	public static byte[] decode(byte[] byteData) {
		return decode(byteData, byteData.length);
	}

	/***
	 * 进行base64解码
	 * 
	 * @param byteData
	 *            已进行base64编码的数据
	 * @param length
	 *            要解码的数据长度
	 * @return 解码后的数据
	 */
	public static byte[] decode(byte[] byteData, int length) {
		// A zero length returns a new empty array without calling Base64. The length counts from
		// index 0.
		if (length == 0) {
			return new byte[0];
		} else {
			return Base64.decode(byteData, 0, length, Base64.DEFAULT);
		}
	}

	/***
	 * 使用默认参数进行编码
	 * 
	 * @param byteData
	 *            未进行base64编码的数据
	 * @return 编码后的数据
	 */
	public static byte[] encode(byte[] byteData) {
		return encode(byteData, byteData.length);
	}

	/***
	 * 进行base64编码
	 * 
	 * @param byteData
	 *            未进行base64编码的数据
	 * @param length
	 *            要编码的数据长度
	 * @return 编码后的数据
	 */
	public static byte[] encode(byte[] byteData, int length) {
		// With Base64.DEFAULT the output has a line break every 76 characters and ends in a
		// newline. A zero length returns an empty array.
		if (length == 0) {
			return new byte[0];
		} else {
			return Base64.encode(byteData, 0, length, Base64.DEFAULT);
		}
	}

	/***
	 * 使用默认参数进行编码
	 * 
	 * @param byteData
	 *            未进行base64编码的数据
	 * @return 编码后的String格式的数据
	 */
	public static String encodeToString(byte[] byteData) {
		return encodeToString(byteData, byteData.length);
	}

	/***
	 * 进行base64编码
	 * 
	 * @param byteData
	 *            未进行base64编码的数据
	 * @param length
	 *            要编码的数据长度
	 * @return 编码后的String格式的数据
	 */
	public static String encodeToString(byte[] byteData, int length) {
		// Unlike encode, this has no zero-length shortcut, and the same line breaks apply.
		return Base64.encodeToString(byteData, 0, length, Base64.DEFAULT);
	}

}
