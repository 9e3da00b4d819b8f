package com.cms.base.widget.pulltorefresh;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes label changes on to the header and/or footer of a PullToRefreshBase.
 */
public class LoadingLayoutProxy {

	private final List<LoadingLayout> mLayouts = new ArrayList<LoadingLayout>();

	void addLayout(LoadingLayout layout) {
		mLayouts.add(layout);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		for (LoadingLayout layout : mLayouts) {
			layout.setLastUpdatedLabel(label);
		}
	}

	public void setPullLabel(CharSequence label) {
		for (LoadingLayout layout : mLayouts) {
			layout.setPullLabel(label);
		}
	}
}
