/*
 * Checks a resident ID number by its length, digits, province prefix and a strictly parsed birth
 * date, and checks the weighted check character for the 18-digit form.
 */
package com.cms.activity.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验 (GB 11643): an 18-digit number with its check character, or an old 15-digit one;
 * each with a province code and a real date of birth not in the future.
 */
public class IdcardValidator {

	private static final String PROVINCE_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		// Upper-casing lets a lowercase x check character pass the pattern.
		idcard = idcard.trim().toUpperCase();
		if (idcard.length() == 15) {
			return idcard.matches("\\d{15}") && isValidProvince(idcard)
					&& isValidBirthday("19" + idcard.substring(6, 12));
		}
		if (idcard.length() != 18 || !idcard.matches("\\d{17}[0-9X]")) {
			return false;
		}
		if (!isValidProvince(idcard) || !isValidBirthday(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes
		// CHECK_CODES; for example, a remainder of 2 requires 'X'.
		return CHECK_CODES[sum % 11] == idcard.charAt(17);
	}

	private static boolean isValidProvince(String idcard) {
		return PROVINCE_CODES.contains("," + idcard.substring(0, 2) + ",");
	}

	private static boolean isValidBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects a day past the end of its month instead of rolling it over into
		// the next month.
		format.setLenient(false);
		try {
			Date birthday = format.parse(yyyyMMdd);
			return !birthday.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
