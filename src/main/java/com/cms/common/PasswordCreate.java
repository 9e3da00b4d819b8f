package com.cms.common;

import java.security.SecureRandom;

/**
 * Random passwords for accounts bound from a third-party login.
 */
public class PasswordCreate {

	private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private final SecureRandom random = new SecureRandom();

	/** length random letters and digits. */
	public String createPassWord(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
