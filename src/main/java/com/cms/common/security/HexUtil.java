/*
 * Converts between byte arrays and lowercase or uppercase hex strings, two characters per byte;
 * null or empty input gives an empty result.
 */
package com.cms.common.security;

import android.annotation.SuppressLint;

public final class HexUtil {

	private final static String CHARS = "0123456789abcdef";

	/**
	 * 转换为十六进制字符串
	 * 
	 * @param bytdata
	 *            原字节数据
	 * @param upperCase
	 *            是否转换成大写
	 * @return 十六进制字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String bytesToHexStr(byte[] bytdata, boolean upperCase) {

		if (bytdata != null && bytdata.length != 0) {
			StringBuilder retBuffer = new StringBuilder();
			for (int i = 0; i < bytdata.length; i++) {
				// Masking with 0xff turns a negative byte into 0..255, so -1 becomes 255 and
				// prints as ff.
				int intValue = bytdata[i] & 0xff;
				String strVaule = Integer.toHexString(intValue);
				if (upperCase) {
					strVaule = strVaule.toUpperCase();
				}
				// toHexString drops leading zeros, so values under 16 get a 0 prefix, as 5 becomes
				// 05.
				if (strVaule.length() < 2) {
					retBuffer.append(0);
				}
				retBuffer.append(strVaule);
			}
			return retBuffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * 字符转为byte数据
	 * 
	 * @param c
	 *            16进制字符
	 * @return 转换后的byte数据
	 */
	private static byte charToByte(char c) {
		return (byte) CHARS.indexOf(c);
	}

	/**
	 * 转换为字节数组
	 * 
	 * @param strData
	 *            十六进制字符串
	 * @return 转换后的字节数组
	 */
	@SuppressLint("DefaultLocale")
	public static byte[] hexStrToBytes(String strData) {

		if (strData != null && !strData.equals("")) {
			String strNewData = strData.toLowerCase();
			// Input is lowercased first so A-F match CHARS; an odd trailing character is dropped,
			// so "0a1" yields one byte, 0 shifted left 4 OR 10 = 10.
			int byteLength = strNewData.length() / 2;
			char[] hexChars = strNewData.toCharArray();
			byte[] retBytes = new byte[byteLength];
			int pos = 0;
			for (int i = 0; i < byteLength; i++) {
				pos = i * 2;
				retBytes[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
			}
			return retBytes;
		} else {
			return new byte[0];
		}

	}

}
