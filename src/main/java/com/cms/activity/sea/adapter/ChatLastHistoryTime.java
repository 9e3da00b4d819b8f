/*
 * Turns a full timestamp string into a short chat-list label whose form depends on how recent the
 * time is.
 */
package com.cms.activity.sea.adapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChatLastHistoryTime {

	private static final DateFormat dateFormatCustom = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final DateFormat dateFormatToday = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());
	/**
	 * The pattern has no ASCII letters, so formatting it always produces the same literal text.
	 */
	private static final DateFormat dateFormatYestoday = new SimpleDateFormat(
			"昨天", Locale.getDefault());
	private static final DateFormat dateFormatMonthDay = new SimpleDateFormat(
			"MM-dd", Locale.getDefault());
	private static final DateFormat dateFormatYearMonthDay = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());	
	private static final ChatLastHistoryTime instance = new ChatLastHistoryTime(); 
	
	public static ChatLastHistoryTime getInstance() {
		return instance;
	}

	/**
	 * Traced with days of the year in the current year: today is 100 and the message day is 99, so
	 * the result is the fixed yesterday text. A message day of 100 or later gives HH:mm, an
	 * earlier day gives MM-dd, and any other year gives yyyy-MM-dd. If parsing fails, the input
	 * string is returned unchanged.
	 */
	public String formatDate(String dateStr) {
		Date date;
		try {
			date = dateFormatCustom.parse(dateStr);
			Calendar now = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {				
				int calDay = cal.get(Calendar.DAY_OF_YEAR);
				int nowDay = now.get(Calendar.DAY_OF_YEAR);
				if (calDay >= nowDay) {
					dateStr = dateFormatToday.format(cal.getTime());
				} else if (calDay == nowDay - 1) {
					dateStr = dateFormatYestoday.format(cal.getTime());
				} else {
					dateStr = dateFormatMonthDay.format(cal.getTime());
				}
			} else {
				dateStr = dateFormatYearMonthDay.format(cal.getTime());
			}
		} catch (Exception e) {
		}
		return dateStr;
	}
}
