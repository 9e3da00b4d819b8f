package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.cms.base.widget.FixedScrollView;

/**
 * Pull to refresh around a FixedScrollView, which keeps its scroll position across layouts.
 */
public class FixedPullToRefreshScrollView extends PullToRefreshScrollViewBase<FixedScrollView> {

	public FixedPullToRefreshScrollView(Context context) {
		super(context, null);
	}

	public FixedPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FixedScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new FixedScrollView(context, attrs);
	}

	/** Sets the bottom padding of the scrolled content, e.g. room for a bar over it. */
	public void setPaddingBottom(int bottom) {
		FixedScrollView scrollView = getRefreshableView();
		scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(),
				bottom);
	}
}
