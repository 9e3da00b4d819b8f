/*
 * Holds the settings for one swipe-menu button. SwipeMenuListView reads them when it builds the
 * button, so a change made after a row is bound shows only when that row is bound again.
 */
package com.cms.base.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: id, background, width in pixels, and an icon and/or a title.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private int id;
	private Drawable background;
	/**
	 * Button width in pixels. A row's menu width is the sum over its items, and an item left at 0
	 * takes no space.
	 */
	private int width;
	/**
	 * Drawable resource id; 0 means no icon.
	 */
	private int icon;
	private String title;
	/**
	 * Text size in sp, as createButton applies it.
	 */
	private int titleSize = 15;
	private int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		this.background = mContext.getResources().getDrawable(resId);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
