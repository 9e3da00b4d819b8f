package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image cut to a circle: the name the screens use for CircularImage2, whose oval mask it takes.
 */
public class CircularImage extends CircularImage2 {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
