/*
 * Puts a ListView inside a FrameLayout and pins one section header view over it. AdapterWrapper
 * feeds the list the caller's rows and adds the header view above each row that starts a new
 * header id. On every scroll, updateStickyHeader takes the first adapter row on screen and fetches
 * its header only when the header id changes. It lays that header over the list and slides it up
 * as the next section nears. Each scroll event then goes to the screen's listener and then the
 * pull listener.
 */
package com.cms.base.widget.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView (the wrapped list) whose rows are grouped under section headers from a
 * StickyListHeadersAdapter. The header of the section at the top stays pinned over the list and
 * is pushed up by the next one.
 */
public class StickyListHeadersListView extends FrameLayout {

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private AdapterWrapper mAdapterWrapper;
	private AbsListView.OnScrollListener mOnScrollListener;
	private AbsListView.OnScrollListener mPullScrollListener;
	private boolean mAreHeadersSticky = true;
	/**
	 * One view reused for every section; it is added to this frame after the list, so it draws on
	 * top of it.
	 */
	private View mStickyHeader;
	/** Header id the pinned header shows; null when it must be rebuilt. */
	private Long mStickyHeaderId;

	/**
	 * Registered on the caller's adapter in setAdapter, so its change calls reach the wrapper and
	 * the inner list redraws. onChanged keeps mStickyHeaderId, so the pinned header is rebuilt
	 * only on a new id, on invalidation or on setRefreshAdapter(true).
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mAdapterWrapper.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mStickyHeaderId = null;
			mAdapterWrapper.notifyDataSetInvalidated();
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The inner list's only scroll listener; setting another through getWrappedList() would
		// replace it and stop the pinned header from following the scroll.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				if (mPullScrollListener != null) {
					mPullScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Rows the list adds before the adapter's (a refresh header row) have no section.
				updateStickyHeader(firstVisibleItem - mList.getHeaderViewsCount());
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (mPullScrollListener != null) {
					mPullScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public ListView getWrappedList() {
		return mList;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mStickyHeaderId = null;
		// Null clears the list and hides the pinned header, since -1 takes the hiding branch of
		// updateStickyHeader.
		if (adapter == null) {
			mAdapterWrapper = null;
			mList.setAdapter(null);
			updateStickyHeader(-1);
			return;
		}
		// The section-indexing wrapper lets the list's fast scroller read the adapter's sections;
		// the plain wrapper offers none.
		mAdapterWrapper = adapter instanceof SectionIndexer ? new SectionAdapterWrapper(adapter) : new AdapterWrapper(adapter);
		adapter.registerDataSetObserver(mDataSetObserver);
		mList.setAdapter(mAdapterWrapper);
	}

	public StickyListHeadersAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mList.setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** For the pull-to-refresh container around this view; kept apart from the screen's listener. */
	public void setPullScrollListener(AbsListView.OnScrollListener listener) {
		mPullScrollListener = listener;
	}

	public void setEmptyView(View emptyView) {
		mList.setEmptyView(emptyView);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	public int getFirstVisiblePosition() {
		return mList.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return mList.getLastVisiblePosition();
	}

	public void setFastScrollEnabled(boolean enabled) {
		mList.setFastScrollEnabled(enabled);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		updateStickyHeader(mList.getFirstVisiblePosition() - mList.getHeaderViewsCount());
	}

	public boolean areHeadersSticky() {
		return mAreHeadersSticky;
	}

	/** After the adapter's data was replaced, the pinned header is built anew from it. */
	public void setRefreshAdapter(boolean refresh) {
		if (refresh) {
			mStickyHeaderId = null;
			updateStickyHeader(mList.getFirstVisiblePosition() - mList.getHeaderViewsCount());
		}
	}

	private void updateStickyHeader(int firstVisible) {
		// firstVisible is an adapter position. A list header row at the top gives -1 and hides the
		// pinned header, as does a position past the adapter's end.
		if (!mAreHeadersSticky || mAdapter == null || firstVisible < 0 || firstVisible >= mAdapter.getCount()) {
			if (mStickyHeader != null) {
				mStickyHeader.setVisibility(View.GONE);
			}
			return;
		}
		long headerId = mAdapter.getHeaderId(firstVisible);
		// A header is fetched only when the top row's id differs from the shown one or none is
		// shown; scrolling within a section just moves the existing view. The Long is unboxed, so
		// ids compare by value.
		if (mStickyHeader == null || mStickyHeaderId == null || mStickyHeaderId != headerId) {
			// The shown header goes in as convertView so the adapter may refill it; if the same
			// view comes back, it stays in place rather than being removed and re-added.
			View header = mAdapter.getHeaderView(firstVisible, mStickyHeader, this);
			if (header == null) {
				// a row of no section (a top or empty row) pins no header
				if (mStickyHeader != null) {
					mStickyHeader.setVisibility(View.GONE);
				}
				mStickyHeaderId = null;
				return;
			}
			if (header != mStickyHeader) {
				if (mStickyHeader != null) {
					removeView(mStickyHeader);
				}
				mStickyHeader = header;
				addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mStickyHeaderId = headerId;
		}
		mStickyHeader.setVisibility(View.VISIBLE);
		// The next section's header pushes the pinned one up as it reaches it.
		int offset = 0;
		// Child 1 is the second row on screen. When it starts a section and its top is above the
		// pinned header's bottom, the pinned header moves up by the overlap: height 40 and top 25
		// give -15. Otherwise the offset returns to 0.
		View next = mList.getChildAt(1);
		if (next instanceof WrapperView && ((WrapperView) next).mHasHeader
				&& next.getTop() < mStickyHeader.getHeight()) {
			offset = next.getTop() - mStickyHeader.getHeight();
		}
		mStickyHeader.setTranslationY(offset);
	}

	/** One row of the wrapped list: the section header when the row starts a section, then the item. */
	static class WrapperView extends LinearLayout {
		View mItem;
		View mHeader;
		boolean mHasHeader;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void update(View item, View header) {
			// Children are rebuilt only when the item view, the header's presence or the header
			// view changed, so rebinding a recycled row with the same views leaves its layout
			// alone.
			if (item != mItem || (header != null) != mHasHeader || (header != null && header != mHeader)) {
				removeAllViews();
				if (header != null) {
					addView(header);
				}
				addView(item);
			}
			mItem = item;
			mHasHeader = header != null;
			// A null header leaves mHeader set, so when this recycled row later starts a section,
			// the old header view is offered to the adapter for reuse.
			if (header != null) {
				mHeader = header;
			}
		}
	}

	/** Hands the adapter's rows to the list, each with its section header where one starts. */
	private class AdapterWrapper extends BaseAdapter {
		final StickyListHeadersAdapter mDelegate;

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types are the delegate's, so the list reuses a wrapper only for a row of the
			// same type, and its mItem fits as convertView.
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			View item = mDelegate.getView(position, wrapper.mItem, wrapper);
			View header = null;
			// A row gets a header when it is the first row or its header id differs from the row
			// before; ids 5, 5, 7 put headers on rows 0 and 2.
			if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
				header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
			}
			wrapper.update(item, header);
			return wrapper;
		}
	}

	/** The same, for adapters that index their sections (the fast scroller shows them). */
	private class SectionAdapterWrapper extends AdapterWrapper implements SectionIndexer {

		SectionAdapterWrapper(StickyListHeadersAdapter delegate) {
			super(delegate);
		}

		@Override
		public Object[] getSections() {
			// The cast holds because setAdapter builds this wrapper only for adapters that
			// implement SectionIndexer.
			return ((SectionIndexer) mDelegate).getSections();
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return ((SectionIndexer) mDelegate).getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return ((SectionIndexer) mDelegate).getSectionForPosition(position);
		}
	}
}
