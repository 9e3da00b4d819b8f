package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the join-enterprise form: a vertical LinearLayout that the window resizes when the
 * soft keyboard opens.
 */
public class ResizeLayout extends LinearLayout {

	public ResizeLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
