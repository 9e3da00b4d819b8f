/*
 * Only passes each constructor's arguments on to RectangleImageView and adds nothing, so all of
 * its drawing comes from that superclass.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Avatar with rounded corners: the mask of RectangleImageView.
 */
public class RoundedImageView extends RectangleImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
