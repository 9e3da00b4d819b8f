package com.cms.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits names into tokens and gives Chinese characters their pinyin (upper case, without tones),
 * the sort and index keys of the contact lists. The readings come from pinyin4j; a character with
 * several readings takes the first.
 */
public class HanziToPinyin {

	/** One run of the input: Latin letters and digits, one Chinese character, or other text. */
	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The text as it stands in the input. */
		public String source;
		/** The pinyin of a PINYIN token, else the source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin sInstance;
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/** The tokens of input: "张San3" gives PINYIN 张/ZHANG and LATIN San3. Blanks split runs and are dropped. */
	public List<Token> get(String input) {
		List<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == ' ') {
				addToken(tokens, run, runType);
				continue;
			}
			String pinyin = pinyinOf(c);
			if (pinyin != null) {
				addToken(tokens, run, runType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
				continue;
			}
			int type = c < 128 && Character.isLetterOrDigit(c) ? Token.LATIN : Token.UNKNOWN;
			if (run.length() > 0 && type != runType) {
				addToken(tokens, run, runType);
			}
			runType = type;
			run.append(c);
		}
		addToken(tokens, run, runType);
		return tokens;
	}

	private static void addToken(List<Token> tokens, StringBuilder run, int type) {
		if (run.length() > 0) {
			tokens.add(new Token(type, run.toString(), run.toString()));
			run.setLength(0);
		}
	}

	private String pinyinOf(char c) {
		if (c < 128) {
			return null;
		}
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** The whole text in pinyin, upper case: "张三" gives "ZHANGSAN"; null or empty gives "". */
	public static String getPinYin(String input) {
		if (input == null || input.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Token token : getInstance().get(input)) {
			sb.append(token.type == Token.PINYIN ? token.target : token.source);
		}
		return sb.toString().toUpperCase(Locale.ROOT);
	}

	/** The index letter of a name: the first letter of its pinyin, "#" when that is no letter A–Z. */
	public static String getFirstCharPinYin(String input) {
		String pinyin = getPinYin(input);
		if (pinyin.length() > 0) {
			char c = pinyin.charAt(0);
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
