package com.cms.base.widget.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: rows with the same header id share one header,
 * shown above the first row of the section and kept at the top while the section scrolls.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	public View getHeaderView(int position, View convertView, ViewGroup parent);

	public long getHeaderId(int position);
}
