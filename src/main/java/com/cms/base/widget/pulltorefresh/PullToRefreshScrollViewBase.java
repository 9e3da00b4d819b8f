package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView: ready to pull at the top and at the bottom of its content.
 */
public abstract class PullToRefreshScrollViewBase<T extends ScrollView> extends PullToRefreshBase<T> {

	public PullToRefreshScrollViewBase(Context context) {
		super(context);
	}

	public PullToRefreshScrollViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T scrollView = getRefreshableView();
		View content = scrollView.getChildAt(0);
		if (content == null) {
			return true;
		}
		return scrollView.getScrollY() >= content.getHeight() + scrollView.getPaddingTop()
				+ scrollView.getPaddingBottom() - scrollView.getHeight();
	}
}
