/*
 * Menu whose show centres it horizontally under the anchor, measuring the content first when no
 * fixed width was given.
 */
package com.cms.activity.sea.titleMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * The title menu shown centred under the title bar (the approval list's filter).
 */
public class TitlePopup2 extends TitlePopup {

	public TitlePopup2(Context context, int width, int height) {
		super(context, width, height);
	}

	@Override
	public void show(View view) {
		int popupWidth = getWidth();
		// A negative width is a LayoutParams constant such as WRAP_CONTENT rather than a size, so
		// the content is measured unconstrained to get its real width.
		if (popupWidth < 0) {
			getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popupWidth = getContentView().getMeasuredWidth();
		}
		// The offset is measured from the anchor's left edge: an anchor of 720px and a menu of
		// 300px give (720 - 300) / 2 = 210.
		showAsDropDown(view, (view.getWidth() - popupWidth) / 2, 0, Gravity.LEFT);
	}

	public interface OnItemOnClickListener extends TitlePopup.OnItemOnClickListener {
	}
}
