package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Days of the current month, cut at the range's ends in its first and last month.
 */
public class DayAdapter extends DateTimeFieldAdapter {

	public DayAdapter(Context context, Calendar current, Calendar max, Calendar min) {
		super(context, current, max, min, "%02d日");
	}

	@Override
	protected int getMinValue() {
		return sameUpTo(current, min, Calendar.MONTH) ? min.get(Calendar.DAY_OF_MONTH) : 1;
	}

	@Override
	protected int getMaxValue() {
		return sameUpTo(current, max, Calendar.MONTH) ? max.get(Calendar.DAY_OF_MONTH)
				: current.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
