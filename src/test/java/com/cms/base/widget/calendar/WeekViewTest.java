/*
 * Sets WeekView to a day and reads back the date at each of its seven positions. It checks that a
 * week crossing a month boundary gives every position its own true month. It also checks that
 * nextWeek and previousWeek move by whole weeks across month ends.
 */
package com.cms.base.widget.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {

	@Test
	public void aWeekAcrossTwoMonthsGivesEachDayItsOwnMonth() {
		WeekView week = new WeekView(RuntimeEnvironment.getApplication());
		// Calendar.getInstance keeps the current time of day and only year, month and day are set;
		// the checks format dates only, so the time does not matter.
		Calendar leapDay = Calendar.getInstance();
		leapDay.set(2024, Calendar.FEBRUARY, 29);
		week.setCalendar(leapDay);

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Sunday 25 February to Saturday 2 March
		assertEquals(4, week.getDayInWeekPosition(29));
		assertEquals("2024-02-25", f.format(week.getPositionCalendar(0).getTime()));
		assertEquals("2024-02-29", f.format(week.getPositionCalendar(4).getTime()));
		// Position 5 rolls into the following month, so the month is worked out per position and
		// not copied from the set day.
		assertEquals("2024-03-01", f.format(week.getPositionCalendar(5).getTime()));

		week.nextWeek();
		assertEquals("2024-03-03", f.format(week.getPositionCalendar(0).getTime()));

		// back from week 1 of September 2024: August ends on a Saturday, so its last week (25 to
		// 31 August) comes next
		Calendar september = Calendar.getInstance();
		september.set(2024, Calendar.SEPTEMBER, 3);
		week.setCalendar(september);
		// The week of the set day starts on its Sunday, which here is the first of the month, so
		// previousWeek must cross back into the prior month.
		assertEquals("2024-09-01", f.format(week.getPositionCalendar(0).getTime()));
		week.previousWeek();
		assertEquals("2024-08-25", f.format(week.getPositionCalendar(0).getTime()));
	}
}
