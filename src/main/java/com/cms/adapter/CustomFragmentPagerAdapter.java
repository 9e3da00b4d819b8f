package com.cms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cms.activity.fragment.OnViewPagerSetPrimaryItem;

import java.util.List;

/**
 * Pager over a fixed list of fragments, one page each, in list order.
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<? extends Fragment> fragments;

	public CustomFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * A page that implements OnViewPagerSetPrimaryItem is told each time it is the primary item and its view exists.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (object instanceof OnViewPagerSetPrimaryItem && ((Fragment) object).getView() != null) {
			((OnViewPagerSetPrimaryItem) object).onSetPrimaryItem();
		}
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
