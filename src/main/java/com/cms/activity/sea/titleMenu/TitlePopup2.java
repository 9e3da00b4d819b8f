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
		showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL);
	}

	public interface OnItemOnClickListener extends TitlePopup.OnItemOnClickListener {
	}
}
