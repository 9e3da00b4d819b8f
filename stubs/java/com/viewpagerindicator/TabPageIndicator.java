/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator): the served builds
 * lack disabledTab()/enabledTab(). A row of tabs titled from the adapter's page titles; a tap on a
 * tab turns the pager, and the selected tab follows the pager. While disabled, taps do nothing.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	/**
	 * Tab colours and the 12dp padding are fixed here, whereas the library styles its tabs from
	 * the vpiTabPageIndicatorStyle theme attribute.
	 */
	private static final ColorStateList TAB_TEXT = new ColorStateList(
			new int[][] {{android.R.attr.state_selected}, {}},
			new int[] {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x55, 0x55, 0x55)});

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private boolean tabEnabled = true;

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!tabEnabled || viewPager == null) {
				return;
			}
			viewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Becomes the pager's page-change listener; the pager must have its adapter already. */
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// A pager bound earlier keeps this indicator as its listener here, whereas the library
		// clears the old pager's listener before it binds the new one.
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(TAB_TEXT);
			tab.setPadding(padding, padding, padding, padding);
			tab.setTag(i);
			tab.setOnClickListener(tabClickListener);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			if (selected) {
				// The scroll uses the layout as it is now, so before the first layout every offset
				// is zero; the library posts this scroll to run after layout.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Tabs stop answering taps. */
	public void disabledTab() {
		tabEnabled = false;
	}

	/** Tabs answer taps again. */
	public void enabledTab() {
		tabEnabled = true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
