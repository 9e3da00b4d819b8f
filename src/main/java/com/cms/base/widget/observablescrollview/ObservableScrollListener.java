package com.cms.base.widget.observablescrollview;

import android.view.ViewGroup;

/**
 * Told of an ObservableScrollView's scrolling: each change, reaching and leaving the top and the
 * bottom, and the position where scrolling stopped.
 */
public interface ObservableScrollListener {

	public void onScroll(ViewGroup view, int l, int t, int oldl, int oldt);

	public void onTop(int t);

	public void outTop(int t);

	public void onBottom(int t);

	public void outBottom(int t);

	public void onStop(int position);
}
