package com.cms.activity.efficiency.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cms.activity.efficiency.fragment.ExchangeRecordFragment;

/**
 * The two pages of the exchange records, matching TabPageExchangeAdapter's two pages: the
 * reward exchanges (isdraw 0) and the draws (isdraw 1).
 */
public class TabPageExchangeRecordAdapter extends FragmentPagerAdapter {
	private final static String[] TITLE = { "兑换记录", "抽奖记录" };

	public TabPageExchangeRecordAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ExchangeRecordFragment fragment = new ExchangeRecordFragment();
		Bundle args = new Bundle();
		args.putInt("isdraw", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLE[position % TITLE.length];
	}

	@Override
	public int getCount() {
		return TITLE.length;
	}
}
