package com.cms.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The first and last days ("yyyy-MM-dd") of this, the last and the next week (Monday to Sunday)
 * and month, for the date range pickers of the sign-in and consultation screens.
 */
public class TimeDateUtil {

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}

	/** Days from startDate to endDate, both "yyyy-MM-dd", as text; "" when one cannot be read. */
	public static String getTwoDay(String endDate, String startDate) {
		try {
			long diff = dateFormat().parse(endDate).getTime() - dateFormat().parse(startDate).getTime();
			return String.valueOf(Math.round(diff / 86400000d));
		} catch (ParseException e) {
			return "";
		}
	}

	/** Monday of the week weeks from now (0 this week, -1 last week, 1 next week). */
	private static Calendar monday(int weeks) {
		Calendar c = Calendar.getInstance();
		int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -sinceMonday + weeks * 7);
		return c;
	}

	private static String sunday(int weeks) {
		Calendar c = monday(weeks);
		c.add(Calendar.DAY_OF_MONTH, 6);
		return dateFormat().format(c.getTime());
	}

	/** The first (or last) day of the month months from now. */
	private static String monthDay(int months, boolean last) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		if (last) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return dateFormat().format(c.getTime());
	}

	public String getMondayOFWeek() {
		return dateFormat().format(monday(0).getTime());
	}

	/** Sunday of this week. */
	public String getCurrentWeekday() {
		return sunday(0);
	}

	/** Monday of last week. */
	public String getPreviousWeekday() {
		return dateFormat().format(monday(-1).getTime());
	}

	public String getPreviousWeekSunday() {
		return sunday(-1);
	}

	public String getNextMonday() {
		return dateFormat().format(monday(1).getTime());
	}

	public String getNextSunday() {
		return sunday(1);
	}

	public String getFirstDayOfMonth() {
		return monthDay(0, false);
	}

	/** The last day of this month. */
	public String getDefaultDay() {
		return monthDay(0, true);
	}

	public String getPreviousMonthFirst() {
		return monthDay(-1, false);
	}

	public String getPreviousMonthEnd() {
		return monthDay(-1, true);
	}

	public String getNextMonthFirst() {
		return monthDay(1, false);
	}

	public String getNextMonthEnd() {
		return monthDay(1, true);
	}
}
