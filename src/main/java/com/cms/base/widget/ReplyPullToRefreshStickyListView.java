/*
 * Same wiring as PullToRefreshStickyListView, but on ReplyPullToRefreshBase. The list's scroll
 * events go to onScrollSettled and onItemsScrolled. A pull is allowed when the wrapped list shows
 * its first or last item. Adapter and click listener pass straight through.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cms.base.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.cms.base.widget.pulltorefresh.ReplyPullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;

/**
 * Pull to refresh around a StickyListHeadersListView, which is its own frame (the reply lists).
 */
public class ReplyPullToRefreshStickyListView extends ReplyPullToRefreshBase<StickyListHeadersListView> {

	public ReplyPullToRefreshStickyListView(Context context) {
		super(context);
		// Scroll forwarding is installed after super returns, in both constructors.
		listenToScroll();
	}

	public ReplyPullToRefreshStickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToScroll();
	}

	private void listenToScroll() {
		getRefreshableView().setPullScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the change to idle reaches the base.
				if (scrollState == SCROLL_STATE_IDLE) {
					onScrollSettled();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onItemsScrolled(firstVisibleItem, visibleItemCount,
						PullToRefreshAdapterViewBase.itemCount(view, totalItemCount));
			}
		});
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike PullToRefreshStickyListView, no header row is added here.
		return new StickyListHeadersListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Both readiness checks look at the inner ListView, not the sticky wrapper.
		return PullToRefreshAdapterViewBase.isFirstItemVisible(getRefreshableView().getWrappedList());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshAdapterViewBase.isLastItemVisible(getRefreshableView().getWrappedList());
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
