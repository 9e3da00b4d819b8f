/*
 * Vertical option panel shown inside a SlidingMenu. A subclass builds its items in
 * onCreateMenuView. Clicks routed through onMenuItemClicked switch the sliding menu back to its
 * content, then notify every registered listener in the order they were added, passing the view's
 * id and the view.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cms.base.widget.slidemenu.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionSlidingMenu extends LinearLayout {

	private final SlidingMenu mSlidingMenu;
	private final List<OnMenuItemClickListener> mMenuItemClickListeners = new ArrayList<OnMenuItemClickListener>();

	private int visiableBtnCount;

	public BaseOptionSlidingMenu(Context context, SlidingMenu slidingMenu) {
		super(context);
		this.mSlidingMenu = slidingMenu;
		setOrientation(LinearLayout.VERTICAL);

		// Called from this constructor, so it runs before the subclass's own field initializers
		// and constructor body.
		onCreateMenuView(context, this);
	}

	public abstract void onCreateMenuView(Context context, BaseOptionSlidingMenu self);

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void addOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListeners.add(listener);
	}

	public void removeOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListeners.remove(listener);
	}

	public void removeOnMenuItemClickListenr() {
		mMenuItemClickListeners.clear();
	}

	public int getVisiableBtnCount() {
		return visiableBtnCount;
	}

	public void setVisiableBtnCount(int visiableBtnCount) {
		this.visiableBtnCount = visiableBtnCount;
	}

	/**
	 * Returns to the content before any listener runs; each listener gets the clicked view's id
	 * and the view itself.
	 */
	protected void onMenuItemClicked(View view) {
		mSlidingMenu.showContent();
		for (OnMenuItemClickListener listener : mMenuItemClickListeners) {
			listener.onMenuItemClick(view.getId(), view);
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int id, View view);
	}
}
