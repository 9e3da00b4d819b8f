package com.cms.base.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Minutes 0 to 59 of the current hour, cut at the range's ends in its first and last hour.
 */
public class MinuteAdapter extends DateTimeFieldAdapter {

	public MinuteAdapter(Context context, Calendar current, Calendar max, Calendar min) {
		super(context, current, max, min, "%02d分");
	}

	@Override
	protected int getMinValue() {
		return sameUpTo(current, min, Calendar.HOUR_OF_DAY) ? min.get(Calendar.MINUTE) : 0;
	}

	@Override
	protected int getMaxValue() {
		return sameUpTo(current, max, Calendar.HOUR_OF_DAY) ? max.get(Calendar.MINUTE) : 59;
	}
}
