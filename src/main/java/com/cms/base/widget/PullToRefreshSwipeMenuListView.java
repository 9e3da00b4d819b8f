package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cms.base.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;

/**
 * Pull to refresh around a SwipeMenuListView. Like PullToRefreshListView, the list's first row is
 * the refresh header row, so click positions run one ahead of adapter positions.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView list = new SwipeMenuListView(context, attrs);
		addHeaderRow(list);
		return list;
	}
}
