/*
 * Builds three WheelViews in a horizontal row and adds them to the inflated layout's root, which
 * must be a ViewGroup. The day wheel's rows depend on the year and month wheels: whenever either
 * changes, updateDays rebuilds the day list for that month and keeps the chosen day in range.
 * Every change on any wheel, including those caused by setDate, passes the three current texts to
 * the birthday listener. The string arrays are indexed by the wheels' current items, so days must
 * stay the array behind the day wheel.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A birthday picker placed inside a screen: the layout is inflated into the given frame and its
 * root holds three wheels, year ("1990年", from 1900 to this year), month ("1月") and day ("1日",
 * as many as the month has). Each change reports the three texts, suffix included.
 */
public class UIChangeWheelDateInline implements OnWheelChangedListener {
	private static final int START_YEAR = 1900;

	private Context context;
	private WheelView mViewYear;
	private WheelView mViewMonth;
	private WheelView mViewDay;
	private String[] years;
	private String[] months = new String[12];
	private String[] days;
	private OnBirthListener birthdayListener;

	public UIChangeWheelDateInline(Context context, FrameLayout container, int layoutId) {
		this.context = context;
		View view = View.inflate(context, layoutId, null);
		container.addView(view);
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		((ViewGroup) view).addView(wheels, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mViewYear = addWheel(wheels);
		mViewMonth = addWheel(wheels);
		mViewDay = addWheel(wheels);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Index 0 is 1900, so a year's index is year - 1900; for example, index 90 is 1990.
		years = new String[thisYear - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (START_YEAR + i) + "年";
		}
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(context, years));
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
		// This runs before the listeners are added, so the first day list, 31 days for January
		// 1900, is built without any report.
		updateDays();
		mViewYear.addChangingListener(this);
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
	}

	private WheelView addWheel(LinearLayout parent) {
		WheelView wheel = new WheelView(context);
		wheel.setVisibleItems(5);
		// Zero width with weight 1 splits the row's width equally among the three wheels.
		parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based like the month wheel's index, and the day is fixed at 1
		// so that only year and month decide the length.
		cal.set(START_YEAR + mViewYear.getCurrentItem(), mViewMonth.getCurrentItem(), 1);
		int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = (i + 1) + "日";
		}
		// The chosen day is kept when the new month has it: day 31 (index 30) moved to February
		// 1990 becomes index 27, the 28th. setViewAdapter has already clamped the index silently,
		// so this setCurrentItem notifies no one.
		int current = Math.min(mViewDay.getCurrentItem(), count - 1);
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
		mViewDay.setCurrentItem(current);
	}

	public void setBirthdayListener(OnBirthListener birthdayListener) {
		this.birthdayListener = birthdayListener;
	}

	/**
	 * Turns the wheels to the date given as numbers, e.g. ("1990", "5", "20").
	 */
	public void setDate(String year, String month, String day) {
		try {
			// Each setCurrentItem that moves a wheel fires onChanged, which rebuilds the days and
			// calls the birthday listener, so the listener can hear intermediate dates.
			mViewYear.setCurrentItem(Integer.parseInt(year) - START_YEAR);
			mViewMonth.setCurrentItem(Integer.parseInt(month) - 1);
			// The day is chosen only after the day list fits the new month, so day 29 of a
			// leap-year February is in range. An out-of-range day is ignored, and unparsable text
			// stops here with the earlier steps already applied.
			updateDays();
			mViewDay.setCurrentItem(Integer.parseInt(day) - 1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A day change cannot alter the month's length, so only year and month changes rebuild the
		// day list.
		if (wheel != mViewDay) {
			updateDays();
		}
		if (birthdayListener != null) {
			birthdayListener.onWheelDate(years[mViewYear.getCurrentItem()], months[mViewMonth.getCurrentItem()],
					days[mViewDay.getCurrentItem()]);
		}
	}

	public interface OnBirthListener {
		void onWheelDate(String year, String month, String day);
	}
}
