/*
 * Converts between Calendar values and date-time strings so that midnight is written as 24:00 of
 * the day before, through one shared instance. Its isAdapter flag is set true and never changed in
 * this class, so the plain-format branches are not reached by the shown code. The two getDateTime
 * methods produce that display form, getTimeInMillis reads a string back to epoch milliseconds,
 * and getDefaultDateTime builds a matching Calendar and string for the end of the current day.
 */
package com.cms.activity.utils;

import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Adapter00HourTo24Hour {

	private boolean isAdapter = true;

	/**
	 * Created eagerly; the constructor is private, so this field and getInstance are the only ways
	 * to reach the instance.
	 */
	public static Adapter00HourTo24Hour adapter = new Adapter00HourTo24Hour();

	private Adapter00HourTo24Hour() {

	}

	public static Adapter00HourTo24Hour getInstance() {
		return adapter;
	}

	// Midnight is shown as "24:00" of the previous day
	public String getDateTime(Calendar cal) {
		// Stays empty when cal is null. For hour zero a clone is shifted back a day, so the
		// caller's Calendar is left as it was: a time of 00:00 on the 5th becomes the 4th's date
		// followed by 24:00.
		String result = "";
		if (cal != null) {
			if (isAdapter) {
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour == 0) {
					Calendar tempCal = (Calendar) cal.clone();
					tempCal.add(Calendar.DAY_OF_MONTH, -1);
					String d = Util.DATE_FORMAT_DATE.format(tempCal.getTime());
					result = d + " 24:00";
				} else {
					result = TaskTimeUtil.getYYYYMMDDHHMMFormat().format(
							cal.getTime());
				}
			} else {
				result = TaskTimeUtil.getYYYYMMDDHHMMFormat().format(
						cal.getTime());
			}
		}
		return result;
	}

	public long getTimeInMillis(String datetime) {
		// Returns 0 for null or empty input and when parsing fails, because date then stays null.
		long millis = 0;
		if (datetime != null && !datetime.isEmpty()) {
			Date date = null;
			try {

				date = TaskTimeUtil.getYYYYMMDDHHMMFormat().parse(datetime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] strs = datetime.split(" ");
			if (strs.length > 1) {
				String time = strs[1];
				if (time != null && time.equals("24:00")) {
					try {
						Calendar cc = Calendar.getInstance();
						cc.setTime(date);
						cc.add(Calendar.DATE, 1);
						cc.set(Calendar.HOUR_OF_DAY, 0);
						cc.set(Calendar.MINUTE, 0);
						cc.clear(Calendar.SECOND);
						cc.clear(Calendar.MILLISECOND);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (date != null) {
				millis = date.getTime();
			}

		}
		return millis;

	}
	public String getDateTime(String time) {

		// Null or empty input yields an empty string. Unparseable input is returned unchanged, and
		// only times whose hour parses as zero are rewritten to the previous day plus 24:00.
		if (Util.isNullOrEmpty(time)) {
			time = "";
		} else {
			if (isAdapter) {

				SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();

				try {
					Calendar cal = Calendar.getInstance();
					Date d = sdf.parse(time);
					cal.setTime(d);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					if (hour == 0) {
						cal.add(Calendar.DAY_OF_MONTH, -1);
						String td = Util.DATE_FORMAT_DATE.format(cal
								.getTime());
						time = td + " 24:00";
					}

				} catch (ParseException e) {
					e.printStackTrace();

				}

			}


		}

		return time;
	}

	public static class DefalutDateTime {
		public Calendar calTime;
		public String strTime;
	}

	public DefalutDateTime getDefaultDateTime() {
		SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		DefalutDateTime dt = new DefalutDateTime();
		if (isAdapter) {
			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			Calendar cal = Calendar.getInstance();

			String t = DATE_FORMAT.format(cal.getTime()) + " 24:00";
			dt.strTime = t;

			try {
				Date d = sdf.parse(t);
				dt.calTime = (Calendar) cal.clone();
				dt.calTime.setTime(d);

			} catch (ParseException e) {
				e.printStackTrace();

			}
		} else {
			dt.calTime = Calendar.getInstance();
			dt.calTime.add(Calendar.HOUR_OF_DAY, 1);
			dt.calTime.add(Calendar.DATE, 1);
			dt.calTime.clear(Calendar.MINUTE);

			dt.strTime = sdf.format(dt.calTime.getTime());
		}
		return dt;
	}
}
