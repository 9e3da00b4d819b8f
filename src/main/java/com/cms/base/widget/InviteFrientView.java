package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture thumbnails of a collected item: a FlowLayout, so thumbnails run left to right and
 * wrap to the next line.
 */
public class InviteFrientView extends FlowLayout {

	public InviteFrientView(Context context) {
		super(context);
	}

	public InviteFrientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
