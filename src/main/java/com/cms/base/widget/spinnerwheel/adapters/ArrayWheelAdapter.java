/*
 * Shows an element as itself when it is a CharSequence and through String.valueOf otherwise, so a
 * null element shows as "null".
 */
package com.cms.base.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each shows as its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index gives null, which WheelVerticalView skips.
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	@Override
	public T getItem(int index) {
		return items[index];
	}
}
