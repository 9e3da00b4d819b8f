package com.cms.activity.sea.widget;

import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle with round corners, the background of a profession's type label; its
 * colour is set with setColor.
 */
public class RoundRectDradable extends GradientDrawable {

	public RoundRectDradable() {
		setShape(GradientDrawable.RECTANGLE);
		setCornerRadius(8f);
	}
}
