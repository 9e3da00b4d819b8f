package org.jivesoftware.smack.util;

import java.security.MessageDigest;

/**
 * Stand-in for the app's Smack 3.x fork: XML escaping and the SHA-1 digest of the jabber:iq:auth
 * form.
 */
public class StringUtils {

	/**
	 * Escapes the five XML special characters; null stays null.
	 */
	public static String escapeForXML(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(string.length() + 16);
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The SHA-1 digest of the UTF-8 bytes, as 40 lower-case hex digits.
	 */
	public static String hash(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8"));
			StringBuilder out = new StringBuilder(40);
			for (byte b : digest) {
				out.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
