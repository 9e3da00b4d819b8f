package com.cms.common;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes of list views that are shown whole, in pop-ups.
 */
public class ListViewUtility {

	/** The height the list needs to show all its rows and dividers. */
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(spec, spec);
			height += item.getMeasuredHeight();
		}
		return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
	}
}
