package com.cms.base.widget.lockpattern;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Turns a drawn pattern into the SHA-1 hex string that is stored and compared, so the pattern
 * itself is never saved. Each cell counts as one byte, row * 3 + column, in drawing order.
 */
public class LockPatternUtils {

	public static String patternToSha1(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
