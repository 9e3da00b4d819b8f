package com.cms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of fragments whose pages can be swapped: setFragments puts a new fragment at a
 * position, setFragmentsUpdateFlag(position, true) gives that page a new item id, and the next
 * notifyDataSetChanged shows the new fragment there in place of the cached one.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;
	private final List<Long> itemIds = new ArrayList<Long>();
	private long nextItemId;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		for (nextItemId = 0; nextItemId < fragments.size(); nextItemId++) {
			itemIds.add(nextItemId);
		}
	}

	public void setFragments(int position, Fragment fragment) {
		fragments.set(position, fragment);
	}

	public void setFragmentsUpdateFlag(int position, boolean update) {
		if (update) {
			itemIds.set(position, nextItemId++);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return itemIds.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
