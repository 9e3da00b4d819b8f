package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.cms.adapter.bean.BannerUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The user banner of the home page: two pages from one BannerUser, the first for its user list and
 * the second for its user2 list. Each page's holder gets the BannerUser and its page position.
 */
public class GVConvenientBanner extends ConvenientBanner<BannerUser> {
	private static final int PAGE_COUNT = 2;

	public GVConvenientBanner(Context context) {
		super(context);
	}

	public GVConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GVConvenientBanner setPages(CBViewHolderCreator holderCreator, BannerUser bannerUser) {
		List<BannerUser> pages = new ArrayList<BannerUser>();
		for (int i = 0; i < PAGE_COUNT; i++) {
			pages.add(bannerUser);
		}
		setPages(holderCreator, pages);
		return this;
	}
}
