/*
 * Pull-to-refresh wrapper around an ObservableScrollView made from the wrapper's attributes, with
 * readiness to pull at the top or bottom decided by PullToRefreshScrollViewBase.
 */
package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.cms.base.widget.observablescrollview.ObservableScrollView;

/**
 * Pull to refresh around an ObservableScrollView.
 */
public class PullToRefreshObservableScrollView extends PullToRefreshScrollViewBase<ObservableScrollView> {

	public PullToRefreshObservableScrollView(Context context) {
		// Reaches the base through its two-argument constructor with a null AttributeSet rather
		// than through the one-argument one.
		super(context, null);
	}

	public PullToRefreshObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ObservableScrollView(context, attrs);
	}
}
