/*
 * Stand-in for the QQ SDK (com.tencent.tauth / com.tencent.open), which no registry serves: only the
 * members the app calls. 
 */
package com.tencent.open.utils;

public class Util {

	/** True for null and for the empty string. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
