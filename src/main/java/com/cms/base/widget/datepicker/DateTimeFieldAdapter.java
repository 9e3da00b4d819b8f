package com.cms.base.widget.datepicker;

import android.content.Context;

import com.cms.base.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.Calendar;

/**
 * Wheel items for one field of a date and time (year, month, day, hour or minute): the whole
 * numbers allowed for that field given the fields above it in the picker's current calendar and
 * the range min to max. The calendars are the picker's own and are read on every call, so the
 * items follow the other wheels once the wheel is redrawn (invalidateItemsLayout).
 */
public abstract class DateTimeFieldAdapter extends AbstractWheelTextAdapter {
	protected final Calendar current;
	protected final Calendar max;
	protected final Calendar min;
	private final String format;

	protected DateTimeFieldAdapter(Context context, Calendar current, Calendar max, Calendar min,
			String format) {
		super(context);
		this.current = current;
		this.max = max;
		this.min = min;
		this.format = format;
	}

	/** The smallest value of the field for the current calendar. */
	protected abstract int getMinValue();

	/** The largest value of the field for the current calendar. */
	protected abstract int getMaxValue();

	@Override
	public int getItemsCount() {
		return Math.max(0, getMaxValue() - getMinValue() + 1);
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.format(format, getItem(index));
	}

	@Override
	public Integer getItem(int index) {
		return getMinValue() + index;
	}

	/** The index of a field value, kept within the items. */
	public int getPosition(int value) {
		int position = value - getMinValue();
		return Math.max(0, Math.min(getItemsCount() - 1, position));
	}

	/** Whether two calendars agree on every field from the year down to the given one. */
	protected static boolean sameUpTo(Calendar a, Calendar b, int field) {
		if (a == null || b == null) {
			return false;
		}
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY };
		for (int f : fields) {
			if (a.get(f) != b.get(f)) {
				return false;
			}
			if (f == field) {
				return true;
			}
		}
		return true;
	}
}
