package com.cms.base.widget.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One day of the month calendar (the tag of each day cell), in the range of years the calendar
 * pages cover: MIN_YEAR up to, not including, MAX_YEAR.
 */
public class LunarCalendar {
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private final GregorianCalendar gregorian;

	public LunarCalendar(int year, int javaMonth, int dayOfMonth) {
		gregorian = new GregorianCalendar(year, javaMonth, dayOfMonth);
	}

	public static int getMinYear() {
		return MIN_YEAR;
	}

	public static int getMaxYear() {
		return MAX_YEAR;
	}

	/** A field of the date: Calendar.YEAR, MONTH (0 to 11), DATE, DAY_OF_WEEK… */
	public int getGregorianDate(int field) {
		return gregorian.get(field);
	}

	/** A copy of the date, at midnight. */
	public Calendar getGregorianCalendar() {
		return (Calendar) gregorian.clone();
	}
}
