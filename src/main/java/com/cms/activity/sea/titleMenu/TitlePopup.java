/*
 * Builds a drop-down list of tappable text rows, one per ActionItem, inside a PopupWindow.
 * addAction stores the item in mActionItems and appends a matching TextView row to mListView, so
 * list index and row order agree. A tap on a row dismisses the popup first and then hands the
 * stored item and its index to the single registered listener. show places the menu under an
 * anchor view, and subclasses override it to position the menu differently.
 */
package com.cms.activity.sea.titleMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under a title-bar button: the actions in the order they were added; a tap
 * closes the menu and reports the action and its position.
 */
public class TitlePopup extends PopupWindow {
	protected Context mContext;
	protected List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	protected LinearLayout mListView;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A tap outside closes the menu because outside touches are enabled and a background
		// drawable is set; the transparent drawable leaves the look to mListView.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListView = new LinearLayout(context);
		mListView.setOrientation(LinearLayout.VERTICAL);
		mListView.setBackgroundColor(0xEE333333);
		setContentView(mListView);
	}

	public void addAction(ActionItem action) {
		if (action == null) {
			return;
		}
		// The index is taken before the add, so the third action added reports position 2, the
		// same index getAction(2) returns.
		final int position = mActionItems.size();
		mActionItems.add(action);
		int pad = dp(12);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(pad * 2, pad, pad * 2, pad);
		if (action.mDrawable != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so the icon is given a
			// 20dp square here; with empty bounds it would draw nothing.
			action.mDrawable.setBounds(0, 0, dp(20), dp(20));
			item.setCompoundDrawables(action.mDrawable, null, null, null);
			item.setCompoundDrawablePadding(pad);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is dismissed before the listener runs, so the listener can open another
				// screen or popup without this one staying on top.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mListView.addView(item);
	}

	public ActionItem getAction(int position) {
		if (position < 0 || position >= mActionItems.size()) {
			return null;
		}
		return mActionItems.get(position);
	}

	/** Shows the menu below the view, at its right edge. */
	public void show(View view) {
		showAsDropDown(view, 0, 0, Gravity.END);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * Converts dp to pixels and truncates the result; at density 1.5, dp(12) gives 18.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
