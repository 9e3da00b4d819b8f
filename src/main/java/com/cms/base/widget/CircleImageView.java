package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar in the praise pile: an image cut to a circle like CircularImage2, whose oval mask it takes.
 */
public class CircleImageView extends CircularImage2 {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
