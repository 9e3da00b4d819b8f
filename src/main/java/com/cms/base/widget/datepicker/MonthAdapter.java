package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Months 1 to 12 of the current year, cut at the range's ends in its first and last year.
 */
public class MonthAdapter extends DateTimeFieldAdapter {

	public MonthAdapter(Context context, Calendar current, Calendar max, Calendar min) {
		super(context, current, max, min, "%02d月");
	}

	@Override
	protected int getMinValue() {
		return sameUpTo(current, min, Calendar.YEAR) ? min.get(Calendar.MONTH) + 1 : 1;
	}

	@Override
	protected int getMaxValue() {
		return sameUpTo(current, max, Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
	}
}
