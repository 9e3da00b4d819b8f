package com.cms.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps emoji (characters outside the Basic Multilingual Plane and the symbol blocks) out of an
 * input field: the server stores text as 3-byte UTF-8.
 */
public class EmojiFilter {

	public static final InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isEmoji(c)) {
					if (sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					}
				} else if (sb != null) {
					sb.append(c);
				}
			}
			return sb == null ? null : sb.toString();
		}
	};

	private static boolean isEmoji(char c) {
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
	}
}
