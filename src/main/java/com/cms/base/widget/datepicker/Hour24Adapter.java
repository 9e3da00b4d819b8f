package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Hours 1 to 24 of a day, where 24 is the midnight that ends it (the picker's calendar then
 * holds 00:00 of that same day, and the picker hands out the next day's 00:00). setHour tells
 * which hour the wheel shows. On the range's first day the hours start at the
 * minimum's hour, or at setDefaultMinHour's when the minimum is that day's closing midnight.
 */
public class Hour24Adapter extends DateTimeFieldAdapter {
	private int hour;
	private int defaultMinHour = 1;

	public Hour24Adapter(Context context, Calendar current, int hour, Calendar max, Calendar min) {
		super(context, current, max, min, "%02d时");
		this.hour = hour;
	}

	public void setDefaultMinHour(int defaultMinHour) {
		this.defaultMinHour = defaultMinHour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	/** The day the wheel shows: the calendar's own day, also at the midnight hour 24. */
	private Calendar shownDay() {
		return current;
	}

	@Override
	protected int getMinValue() {
		if (sameUpTo(shownDay(), min, Calendar.DAY_OF_MONTH)) {
			return Math.max(defaultMinHour, Math.max(1, min.get(Calendar.HOUR_OF_DAY)));
		}
		return 1;
	}

	@Override
	protected int getMaxValue() {
		if (sameUpTo(shownDay(), max, Calendar.DAY_OF_MONTH)) {
			return Math.max(1, max.get(Calendar.HOUR_OF_DAY));
		}
		return 24;
	}
}
