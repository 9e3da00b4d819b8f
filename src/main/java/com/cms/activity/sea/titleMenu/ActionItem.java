package com.cms.activity.sea.titleMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a title-bar drop-down menu: its text and an optional icon.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title) {
		this.mTitle = title;
	}

	public ActionItem(Context context, int titleId, int drawableId) {
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
