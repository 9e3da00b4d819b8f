package com.cms.base.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to an ObservableScrollListener.
 */
public class ObservableScrollView extends ScrollView {

	/** Scrolling counts as stopped when the position has not changed for this long. */
	private static final int STOP_DELAY_MS = 100;

	private ObservableScrollListener mScrollListener;
	private boolean mAtTop = true;
	private boolean mAtBottom;

	private final Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			if (mScrollListener != null) {
				mScrollListener.onStop(getScrollY());
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ObservableScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener == null) {
			return;
		}
		mScrollListener.onScroll(this, l, t, oldl, oldt);
		boolean atTop = t <= 0;
		if (atTop != mAtTop) {
			if (atTop) {
				mScrollListener.onTop(t);
			} else {
				mScrollListener.outTop(t);
			}
			mAtTop = atTop;
		}
		View content = getChildAt(0);
		boolean atBottom = content != null && t + getHeight() >= content.getHeight() + getPaddingTop() + getPaddingBottom();
		if (atBottom != mAtBottom) {
			if (atBottom) {
				mScrollListener.onBottom(t);
			} else {
				mScrollListener.outBottom(t);
			}
			mAtBottom = atBottom;
		}
		removeCallbacks(mStopCheck);
		postDelayed(mStopCheck, STOP_DELAY_MS);
	}
}
