package com.cms.base.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * Items of a wheel, shown as text. Subclasses give the count and each item's text; the item
 * itself (read back by wheel listeners) is its text unless a subclass says otherwise.
 */
public abstract class AbstractWheelTextAdapter {
	protected final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public Object getItem(int index) {
		return getItemText(index);
	}

	/** The index of the first item equal to value; 0 when none is, so the first item is chosen. */
	public int getPosition(Object value) {
		for (int i = 0; i < getItemsCount(); i++) {
			Object item = getItem(i);
			if (item == null ? value == null : item.equals(value)) {
				return i;
			}
		}
		return 0;
	}
}
