package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull to refresh around a list: ready to pull when the list shows its first or last row, and it
 * tells the last/first-item listeners as the list scrolls.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mOnScrollListener;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return getRefreshableView().getAdapter();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return getRefreshableView().getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return getRefreshableView().getLastVisiblePosition();
	}

	/**
	 * The empty view is moved into the list's frame, so it shows where the list is and can be
	 * pulled too.
	 */
	public void setEmptyView(View emptyView) {
		if (emptyView != null && mRefreshableViewWrapper != null && emptyView.getParent() != mRefreshableViewWrapper) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			onScrollSettled();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onItemsScrolled(firstVisibleItem, visibleItemCount, itemCount(view, totalItemCount));
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible(getRefreshableView());
	}

	/**
	 * The list's row count for the last/first-item listeners: a list whose adapter holds no rows
	 * has no last item, whatever header rows it shows.
	 */
	public static int itemCount(AbsListView view, int totalItemCount) {
		ListAdapter adapter = view.getAdapter();
		return adapter == null || adapter.isEmpty() ? 0 : totalItemCount;
	}

	/** Adds the refresh header row: an empty row that takes no clicks. */
	public static void addHeaderRow(ListView list) {
		list.addHeaderView(new View(list.getContext()), null, false);
	}

	/** True when the list is empty or its first row shows whole. */
	public static boolean isFirstItemVisible(AbsListView list) {
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** True when the list is empty or its last row shows whole. */
	public static boolean isLastItemVisible(AbsListView list) {
		if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		int last = list.getCount() - 1;
		int lastVisible = list.getLastVisiblePosition();
		if (lastVisible < last) {
			return false;
		}
		View child = list.getChildAt(lastVisible - list.getFirstVisiblePosition());
		return child != null && child.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
