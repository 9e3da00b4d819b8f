/*
 * Lists the years from min's year to max's year as wheel items, whatever the current calendar
 * holds; each shows unpadded, as its digits followed by 年.
 */
package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Years from the minimum's year to the maximum's.
 */
public class YearAdapter extends DateTimeFieldAdapter {

	public YearAdapter(Context context, Calendar current, Calendar max, Calendar min) {
		super(context, current, max, min, "%d年");
	}

	@Override
	protected int getMinValue() {
		return min.get(Calendar.YEAR);
	}

	@Override
	protected int getMaxValue() {
		return max.get(Calendar.YEAR);
	}
}
