package com.cms.base.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * Wheel items are the whole numbers minValue to maxValue, shown through a format such as "%02d"
 * (or plainly when the format is null).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public Integer getItem(int index) {
		return minValue + index;
	}
}
