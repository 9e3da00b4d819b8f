/*
 * Pull-to-refresh wrapper whose refreshable view is a MyScrollView built from the wrapper's
 * attributes, with top and bottom pull readiness taken from PullToRefreshScrollViewBase.
 */
package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull to refresh around a MyScrollView.
 */
public class PullToRefreshMyScrollView extends PullToRefreshScrollViewBase<MyScrollView> {

	public PullToRefreshMyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyScrollView(context, attrs);
	}
}
