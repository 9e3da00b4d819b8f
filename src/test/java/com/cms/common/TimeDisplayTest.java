/*
 * Tests the date, time and number formatting of Util and Adapter00HourTo24Hour. The relative
 * chat-list cases are built from the current time. Their expected strings come from
 * SimpleDateFormat in the default locale on the same Calendar, so they match in any time zone. The
 * remaining cases use fixed inputs with worked values: durations, cent amounts, padded numbers,
 * server date strings and SQL escaping.
 */
package com.cms.common;

import static org.junit.Assert.assertEquals;

import com.cms.activity.utils.Adapter00HourTo24Hour;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates and times as the chat list, task and consultation screens show and parse them. */
public class TimeDisplayTest {

	private static String format(String pattern, Calendar cal) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
	}

	@Test
	public void chatListShowsTimeTodayYesterdayThenDayThenYear() {
		Calendar now = Calendar.getInstance();
		// A time from today shows as hours and minutes only.
		assertEquals(format("HH:mm", now), Util.showTime6(now, "x"));

		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday shows as "昨天" only within the same year; on 1 January yesterday falls in the
		// previous year and shows as a full date instead.
		String expected = yesterday.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "昨天" : format("yyyy-MM-dd", yesterday);
		assertEquals(expected, Util.showTime6(yesterday, "x"));

		Calendar lastYear = (Calendar) now.clone();
		lastYear.add(Calendar.YEAR, -1);
		// Any time in another year shows the full yyyy-MM-dd date.
		assertEquals(format("yyyy-MM-dd", lastYear), Util.showTime6(lastYear, "x"));

		Calendar earlier = (Calendar) now.clone();
		earlier.set(Calendar.DAY_OF_YEAR, 1);
		// Only after day 2 is 1 January both before yesterday and in this year, so MM-dd is
		// expected; on days 1 and 2 it would be today or yesterday.
		if (now.get(Calendar.DAY_OF_YEAR) > 2) {
			assertEquals(format("MM-dd", earlier), Util.showTime6(earlier, "x"));
		}
		// A null calendar returns the fallback argument unchanged.
		assertEquals("x", Util.showTime6(null, "x"));
	}

	@Test
	public void taskTimesAreToTheMinuteWithMidnightAs24OfTheDayBefore() throws Exception {
		Adapter00HourTo24Hour adapter = Adapter00HourTo24Hour.getInstance();
		Calendar midnight = Calendar.getInstance();
		// 2024 is a leap year, so the day before 1 March is 29 February.
		midnight.setTime(Util.DATE_FORMAT.parse("2024-03-01 00:00:00"));
		// Midnight is shown as 24:00 of the day before, not 00:00 of the new day.
		assertEquals("2024-02-29 24:00", adapter.getDateTime(midnight));
		// Parsing the 24:00 form gives back the same instant, so the two methods are inverses.
		assertEquals(midnight.getTimeInMillis(), adapter.getTimeInMillis("2024-02-29 24:00"));

		Calendar afternoon = Calendar.getInstance();
		afternoon.setTime(Util.DATE_FORMAT.parse("2024-03-01 14:05:59"));
		// Seconds are dropped, not rounded: 14:05:59 shows as 14:05.
		assertEquals("2024-03-01 14:05", adapter.getDateTime(afternoon));
		// Text that does not parse gives 0.
		assertEquals(0, adapter.getTimeInMillis("1 March"));
	}

	@Test
	public void lengthsAmountsAndServerDates() throws Exception {
		// A consultation's start minute joined to its day must parse as a server time.
		String start = "2024-05-06 " + Util.formatTimeLengthShow(510 * 60);
		// 510 * 60 = 30600 seconds is 8 h 30 min; the joined string has to carry seconds for
		// DATE_FORMAT to parse it back as 08:30:00.
		assertEquals("2024-05-06 08:30:00", Util.DATE_FORMAT.format(Util.DATE_FORMAT.parse(start)));
		assertEquals("08:30", Util.formatTimeLengthNoSecondShow(510 * 60));
		// 90061 = 86400 + 3600 + 60 + 1, which is one each of day, hour, minute and second.
		assertEquals("1天1小时1分1秒", Util.formatSeconds(90061));
		// 83 s is 1 min 23 s, shown as mm:ss followed by a double quote.
		assertEquals("01:23\"", Util.formatTimeLength(83));
		// Red packets are cents: 150 shows as 1.50, 5 as 0.05.
		assertEquals("1.50", Util.fromatNumber(150 / 100f, 2));
		assertEquals("0.05", Util.fromatNumber(5 / 100f, 2));
		// Padded with leading zeros to five digits.
		assertEquals("00012", Util.createNum(12));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(1420070400000L);
		// The number inside "/Date(...)/" is epoch milliseconds and is formatted in the default
		// time zone.
		assertEquals(format("yyyy-MM-dd HH:mm:ss", c), Util.getDateString("/Date(1420070400000)/"));
	}

	@Test
	public void searchKeywordsAreEscapedForLikeAndIdsJoinedForIn() {
		// '/' is the escape character, so %, _ and / each gain a leading '/', and the single quote
		// is doubled as in an SQL string literal.
		assertEquals("50/%/_a''b//", Util.sqliteEscape("50%_a'b/"));
		assertEquals("3,7,9", Util.arrayJoin2(",", new int[] { 3, 7, 9 }));
		// Joined with the separator and no trailing one; mixed elements are joined by their string
		// form.
		assertEquals("1,89", Util.arrayJoin(",", new Object[] { 1, "89" }));
	}
}
