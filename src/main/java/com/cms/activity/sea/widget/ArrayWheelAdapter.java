package com.cms.activity.sea.widget;

import android.content.Context;

/**
 * The rows of a WheelView: one per array element, shown as its toString().
 */
public class ArrayWheelAdapter<T> {
	public static final int DEFAULT_TEXT_SIZE = 18;

	private Context context;
	private T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public Context getContext() {
		return context;
	}
}
