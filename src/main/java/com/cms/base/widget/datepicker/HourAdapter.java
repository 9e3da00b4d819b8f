package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Hours 0 to 23 of the current day, cut at the range's ends on its first and last day.
 */
public class HourAdapter extends DateTimeFieldAdapter {

	public HourAdapter(Context context, Calendar current, Calendar max, Calendar min) {
		super(context, current, max, min, "%02d时");
	}

	@Override
	protected int getMinValue() {
		return sameUpTo(current, min, Calendar.DAY_OF_MONTH) ? min.get(Calendar.HOUR_OF_DAY) : 0;
	}

	@Override
	protected int getMaxValue() {
		return sameUpTo(current, max, Calendar.DAY_OF_MONTH) ? max.get(Calendar.HOUR_OF_DAY) : 23;
	}
}
