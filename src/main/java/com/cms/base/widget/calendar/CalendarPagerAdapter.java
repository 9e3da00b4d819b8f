/*
 * Pages a month calendar, one fragment per month, where page position equals (year -
 * LunarCalendar.getMinYear()) * 12 + zero-based month. The adapter keeps one selected date. It
 * pushes that date to newly built pages in getItem and to cached pages when the date changes,
 * either through setSelectedDate or through a cell click. The ViewPager is recorded in
 * instantiateItem and the visible fragment in setPrimaryItem. Static helpers convert between
 * dates, positions and "year-month" labels.
 */
package com.cms.base.widget.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cms.common.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
	private final int monthTableType;
	private final int mUserId;

	private int iSelectedYear;
	private int iSelectedMonth;
	private int iSelectedDay;
	private CalendarPagerFragment.OnCellClickListener onCellClickListener;
	/**
	 * Wraps the caller's listener. It first moves the selection to the clicked cell's date and
	 * refreshes every cached page, then forwards the click.
	 */
	private final CalendarPagerFragment.OnCellClickListener onInternalCellClickListener;

	private CalendarPagerFragment mCurrentItem;
	private ViewPager mViewPager;

	public CalendarPagerAdapter(FragmentManager fm, final int monthTableType, final int userId) {
		super(fm);

		this.monthTableType = monthTableType;
		this.mUserId = userId;

		Calendar calendar = Calendar.getInstance();
		this.iSelectedYear = calendar.get(Calendar.YEAR);
		this.iSelectedMonth = calendar.get(Calendar.MONTH);
		this.iSelectedDay = calendar.get(Calendar.DATE);

		this.mCurrentItem = null;
		this.mViewPager = null;

		this.onInternalCellClickListener = new CalendarPagerFragment.OnCellClickListener() {

			@Override
			public void onCellClick(View view) {
				// A cell without a LunarCalendar tag changes nothing, but the click is still
				// forwarded below.
				Object tag = view.getTag();
				if (tag != null) {
					LunarCalendar selCal = (LunarCalendar) tag;
					iSelectedYear = selCal.getGregorianDate(Calendar.YEAR);
					iSelectedMonth = selCal.getGregorianDate(Calendar.MONTH);
					iSelectedDay = selCal.getGregorianDate(Calendar.DATE);

					int currentItem = mViewPager.getCurrentItem();
					int offscreenPageLimit = mViewPager.getOffscreenPageLimit();
					// Only pages within the offscreen limit of the current page are kept alive.
					// For example, current 0 with limit 1 gives indices 0..1, clamped at both ends
					// of the page range.
					int cacheMinIndex = Math.max(currentItem - offscreenPageLimit, 0);
					int cacheMaxIndex = Math.min(currentItem + offscreenPageLimit,
							CalendarPagerAdapter.this.getCount() - 1);

					for (int i = cacheMinIndex; i <= cacheMaxIndex; i++) {
						// For a position already cached, FragmentStatePagerAdapter returns the
						// existing fragment instead of building a new one.
						CalendarPagerFragment frag = (CalendarPagerFragment) instantiateItem(mViewPager, i);
						frag.setSelectedDate(iSelectedYear, iSelectedMonth, iSelectedDay);
					}
				}

				// Runs even for untagged cells, after the selection and the pages are updated.
				if (onCellClickListener != null)
					onCellClickListener.onCellClick(view);
			}
		};
	}

	public void setSelectedDate(Calendar calendar) {
		this.iSelectedYear = calendar.get(Calendar.YEAR);
		this.iSelectedMonth = calendar.get(Calendar.MONTH);
		this.iSelectedDay = calendar.get(Calendar.DATE);

		if (mViewPager != null) {
			int currentItem = mViewPager.getCurrentItem();
			int offscreenPageLimit = mViewPager.getOffscreenPageLimit();
			int cacheMinIndex = Math.max(currentItem - offscreenPageLimit, 0);
			// Same window as in the click handler. Pages outside it receive the new date later, in
			// getItem, when they are created.
			int cacheMaxIndex = Math.min(currentItem + offscreenPageLimit, getCount() - 1);

			for (int i = cacheMinIndex; i <= cacheMaxIndex; i++) {
				CalendarPagerFragment frag = (CalendarPagerFragment) instantiateItem(mViewPager, i);
				frag.setSelectedDate(iSelectedYear, iSelectedMonth, iSelectedDay);
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Keeps the pager for the page-refresh loops, which need its current item and offscreen
		// limit.
		if (mViewPager != container) {
			mViewPager = (ViewPager) container;
		}

		return super.instantiateItem(container, position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (object != mCurrentItem) {
			// Stays null until the pager first reports a primary item, so getPrimaryItem can
			// return null.
			mCurrentItem = (CalendarPagerFragment) object;
		}
	}

	public CalendarPagerFragment getPrimaryItem() {
		return mCurrentItem;
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when a page has no saved fragment, so each new page gets the internal
		// listener and the current selection here.
		CalendarPagerFragment frag = CalendarPagerFragment.newInstance(mUserId, position, monthTableType);
		frag.setOnCellClickListener(onInternalCellClickListener);
		frag.setSelectedDate(iSelectedYear, iSelectedMonth, iSelectedDay);
		return frag;
	}

	@Override
	public int getCount() {
		// Covers getMinYear through getMaxYear - 1; months of the max year itself have no page.
		return (LunarCalendar.getMaxYear() - LunarCalendar.getMinYear()) * 12;
	}

	// 返回当前月份Index
	public static int getMonthIndexOfToday() {
		Calendar calendar = Calendar.getInstance();
		return getMonthIndex(calendar);
	}

	public static int getMonthIndex(int intYear, int javaMonth, int intDayOfMonth) {
		Calendar calendar = new GregorianCalendar(intYear, javaMonth, intDayOfMonth);
		return getMonthIndex(calendar);
	}

	public static int getMonthIndex(Calendar calendar) {
		// If the min year were 1900, March 2000 (Java month 2) gives 100 * 12 + 2 = 1202.
		return (calendar.get(Calendar.YEAR) - LunarCalendar.getMinYear()) * 12 +
				calendar.get(Calendar.MONTH);
	}

	public String getYearMonth(int position) {

		int year = LunarCalendar.getMinYear() + (position / 12);
		// Inverse of getMonthIndex. Position 1202 gives year min + 100 and month 3, since the +1
		// makes the label month one-based.
		int month = (position % 12) + 1;

		return year + "-" + Util.pad(month);
	}

	// 各种监听器
	public CalendarPagerFragment.OnCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}

	public void setOnCellClickListener(CalendarPagerFragment.OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

}
