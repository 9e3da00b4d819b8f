package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for a list row that takes no focus, so the row around it stays clickable.
 */
public class FixedListButton extends Button {

	public FixedListButton(Context context) {
		super(context);
		setFocusable(false);
	}

	public FixedListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public FixedListButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}
}
