/*
 * Abstract PullToRefreshBase subclass whose constructors pass the context through and apply a Mode
 * when one is given. It changes how the refreshable view is attached: the view itself becomes the
 * wrapper and is added filling the layout in both directions.
 */
package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * RefreshableView的基类
 */
public abstract class ReplyPullToRefreshBase<T extends View> extends PullToRefreshBase<T> {

	public ReplyPullToRefreshBase(Context context) {
		super(context);
	}

	public ReplyPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyPullToRefreshBase(Context context, Mode mode) {
		super(context);
		setMode(mode);
	}

	public ReplyPullToRefreshBase(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context);
		setMode(mode);
	}
	
	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		// The refreshable view must itself be a FrameLayout, or this cast throws
		// ClassCastException.
		mRefreshableViewWrapper = (FrameLayout) refreshableView;
		addViewInternal(refreshableView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

}
