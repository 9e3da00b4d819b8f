/*
 * Puts an ExpandableListView inside the pull-to-refresh adapter-view base, built by
 * createRefreshableView from the wrapper's attributes, and forwards the adapter, both click
 * listeners and group expansion to the view getRefreshableView returns.
 */
package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Pull to refresh around an ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs given to the wrapper go to the inner list unchanged, so list attributes
		// written on the wrapper apply to the list.
		return new ExpandableListView(context, attrs);
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		getRefreshableView().setOnChildClickListener(listener);
	}

	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		getRefreshableView().setOnGroupClickListener(listener);
	}

	public boolean expandGroup(int groupPosition) {
		// Passes ExpandableListView's own result back unchanged.
		return getRefreshableView().expandGroup(groupPosition);
	}
}
