/*
 * Keeps one Calendar in step with five wheels (year, month, day, hour, minute) and keeps it inside
 * a min/max range. initDatePicker inflates the layout, finds the wheels, builds adapters and
 * attaches listeners. Until it runs, the range, calendar and reset methods cannot be used. Every
 * adapter holds the same calendar, max and min objects, so any change made here is seen by all of
 * them. Each wheel listener writes its field, clamps to the range, refreshes the minute list and
 * moves the smaller wheels. In 24-hour mode, midnight is shown as hour 24.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.ArrayWheelAdapter;
import com.cms.base.widget.calendar.WeekSpecialCalendar;
import com.cms.base.widget.datepicker.DateTimeFieldAdapter;
import com.cms.base.widget.datepicker.DayAdapter;
import com.cms.base.widget.datepicker.Hour24Adapter;
import com.cms.base.widget.datepicker.HourAdapter;
import com.cms.base.widget.datepicker.MonthAdapter;
import com.cms.base.widget.datepicker.YearAdapter;
import com.cms.base.widget.spinnerwheel.AbstractWheel;
import com.cms.base.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;

import java.util.Calendar;

public class UIArrayDatePickerView extends LinearLayout {

	private final Context context;

	private WheelVerticalView mWheelYear;
	private WheelVerticalView mWheelMonth;
	private WheelVerticalView mWheelDay;
	private WheelVerticalView mWheelHour;
	private WheelVerticalView mWheelMinute;
	private YearAdapter mAdapterYear;
	private MonthAdapter mAdapterMonth;
	private DayAdapter mAdapterDay;
	private DateTimeFieldAdapter mAdapterHour;
	private ArrayWheelAdapter mAdapterMinute;
	private Calendar calendar;
	private Calendar maxCalendar;
	private Calendar minCalendar;
	/**
	 * The only minute values the minute wheel offers. Positions from mAdapterMinute.getPosition
	 * index into this array, so its order must match the adapter's items.
	 */
	private int[] minutes = { 0 };
	/**
	 * showHour, showMin and showSplitLine are read only in initContext, so set them before
	 * initDatePicker.
	 */
	private boolean showHour = false;
	private boolean showMin = false;
	private int showSplitLine = GONE;
	private ImageView splitLineIv;
	private TextView hmColonTv;
	/**
	 * Read in initData to pick the hour adapter and cast to Hour24Adapter later, so it must be set
	 * before initDatePicker and not changed after it.
	 */
	private boolean isHourMax24;
	/**
	 * Last hour picked on the hour wheel in 24-hour mode; getCalendar uses it to tell 24 apart
	 * from 0.
	 */
	private int selectedHour;

	public boolean isHourMax24() {
		return isHourMax24;
	}

	public void setHourMax24(boolean isHourMax24) {
		this.isHourMax24 = isHourMax24;
	}

	/**
	 * Does not build the picker; call initDatePicker with a layout before using the other methods.
	 */
	public UIArrayDatePickerView(Context context) {
		super(context);
		this.context = context;
	}

	public UIArrayDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDatePicker(R.layout.view_spinnerwheel_picker_date);
	}

	public UIArrayDatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDatePicker(R.layout.view_spinnerwheel_picker_date);
	}

	/**
	 * Like the one-argument constructor, but swaps in a caller's minute array before
	 * initDatePicker.
	 */
	public UIArrayDatePickerView(Context context, int[] minutes) {
		super(context);
		this.minutes = minutes;
		this.context = context;
	}

	/**
	 * removeAllViews lets a second call replace the old inflated views instead of stacking them.
	 * The order matters: initContext finds the wheels, initData sets their adapters, and
	 * initEvents reads the minute adapter back from its wheel.
	 */
	public void initDatePicker(int layout) {
		removeAllViews();
		inflate(this.context, layout, this);
		// Starts at the present time with minutes zeroed, before the range is built from copies of
		// it.
		this.calendar = Calendar.getInstance();
		this.calendar.set(Calendar.MINUTE, 0);
		this.maxCalendar = (Calendar) calendar.clone();
		this.maxCalendar.set(Calendar.YEAR, 9999);
		this.maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
		// MONTH is set first, so the day maximum is taken for that last month rather than for the
		// current month.
		this.maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		maxCalendar.set(Calendar.MINUTE, 0);// 设置默认值
		this.minCalendar = (Calendar) calendar.clone();
		minCalendar.set(Calendar.YEAR, this.calendar.getActualMinimum(Calendar.YEAR));
		minCalendar.set(Calendar.MONTH, minCalendar.getActualMinimum(Calendar.MONTH));
		minCalendar.set(Calendar.DAY_OF_MONTH, minCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		minCalendar.set(Calendar.HOUR_OF_DAY, minCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		minCalendar.set(Calendar.MINUTE, minCalendar.getActualMinimum(Calendar.MINUTE));

		initContext();
		initData();
		initEvents();
	}

	/**
	 * Returns a copy, so callers cannot move the picker's state. With hour 24 chosen, the internal
	 * calendar sits at 00:00 of the shown day. Setting HOUR_OF_DAY to 24 on the lenient copy rolls
	 * it forward, so day 5 becomes day 6 at 00:00.
	 */
	public Calendar getCalendar() {
		Calendar cal = (Calendar) calendar.clone();
		if (isHourMax24 && selectedHour == 24) {
			cal.set(Calendar.HOUR_OF_DAY, selectedHour);
		}
		clearSeconds(cal);
		return cal;
	}

	/**
	 * A null bound leaves that bound unchanged. Each bound's minute is snapped through the minute
	 * adapter to an entry of minutes. Afterwards the current calendar is pulled inside the range,
	 * but the wheels move only on a later resetCurrent.
	 */
	public void setCalendarRange(Calendar max, Calendar min) {
		if (max != null) {
			maxCalendar.setTime(max.getTime());
			int position = mAdapterMinute.getPosition(max.get(Calendar.MINUTE));
			maxCalendar.set(Calendar.MINUTE, minutes[position]);
		}
		if (min != null) {
			// In 24-hour mode a minimum at 00:00 is moved to the day before, and the hour
			// adapter's minimum becomes 24. So a minimum of day 6 at 00:00 is offered as day 5,
			// hour 24.
			if (isHourMax24) {
				int hour = min.get(Calendar.HOUR_OF_DAY);
				if (hour == 0) {
					Calendar cMin = (Calendar) min.clone();
					cMin.add(Calendar.DATE, -1);
					minCalendar.setTime(cMin.getTime());
					minCalendar.clear(Calendar.HOUR_OF_DAY);
					((Hour24Adapter) mAdapterHour).setDefaultMinHour(24);
				} else {
					minCalendar.setTime(min.getTime());
				}
			} else {
				minCalendar.setTime(min.getTime());
			}
			int position = mAdapterMinute.getPosition(min.get(Calendar.MINUTE));
			minCalendar.set(Calendar.MINUTE, minutes[position]);
			System.out.println("this.minCalendar defaultMinite: " + minutes[position]);
		}
		// Bounds are compared at minute precision, so leftover seconds cannot push a valid time
		// outside them.
		this.clearSeconds(maxCalendar);
		this.clearSeconds(minCalendar);
		if (calendar.after(maxCalendar)) {
			calendar.setTime(maxCalendar.getTime());
		} else if (calendar.before(minCalendar)) {
			calendar.setTime(minCalendar.getTime());
		}

	}

	/**
	 * A null argument is ignored. The time is copied in, seconds are cleared and the minute is
	 * snapped to the minutes array. It is not clamped here, and the wheels show it only after
	 * resetCurrent.
	 */
	public void setCalendar(Calendar calendar) {
		if (calendar != null) {
			this.calendar.setTime(calendar.getTime());
			clearSeconds(this.calendar);
			int position = mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE));
			this.calendar.set(Calendar.MINUTE, minutes[position]);
			LogDate(calendar);
		}
	}

	public void resetCurrent() {
		// The layouts are invalidated first, so the adapters redraw against the current range
		// before each wheel is positioned.
		invalidatedLayout();
		mWheelYear.setCurrentItem(mAdapterYear.getPosition(calendar.get(Calendar.YEAR)));
		// Calendar.MONTH runs from 0 to 11, while the month wheel holds 1 to 12.
		mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));
		if (isHourMax24) {
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Midnight is shown as hour 24 on the same date.
			if (hour == 0) {
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
			} else {
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
			}
		} else {
			mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
			mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
		}

		mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(Integer.valueOf(calendar.get(Calendar.MINUTE))));
	}

	private void invalidatedLayout() {
		mWheelYear.invalidateItemsLayout(true);
		mWheelMonth.invalidateItemsLayout(true);
		mWheelDay.invalidateItemsLayout(true);
		mWheelHour.invalidateItemsLayout(true);
		mWheelMinute.invalidateItemsLayout(true);
	}

	/**
	 * Clears seconds and milliseconds so before/after checks compare whole minutes.
	 */
	private void clearSeconds(Calendar calendar) {
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
	}

	private void initContext() {
		mWheelYear = (WheelVerticalView) findViewById(R.id.spinner_wheel_year);
		mWheelMonth = (WheelVerticalView) findViewById(R.id.spinner_wheel_month);
		mWheelDay = (WheelVerticalView) findViewById(R.id.spinner_wheel_day);
		splitLineIv = (ImageView) findViewById(R.id.splitLineIv);
		hmColonTv = (TextView) findViewById(R.id.hmColon_tv);
		mWheelHour = (WheelVerticalView) findViewById(R.id.spinner_wheel_hour);
		mWheelMinute = (WheelVerticalView) findViewById(R.id.spinner_wheel_minute);

		mWheelYear.setCyclic(false);
		mWheelMonth.setCyclic(false);
		mWheelDay.setCyclic(false);
		mWheelHour.setCyclic(false);
		mWheelMinute.setCyclic(false);

		// The colon is set here and then set again by the showMin branch, so in the end its
		// visibility follows showMin alone.
		if (!showHour) {
			mWheelHour.setVisibility(GONE);
			hmColonTv.setVisibility(GONE);
		} else {
			mWheelHour.setVisibility(VISIBLE);
			hmColonTv.setVisibility(VISIBLE);
		}
		if (!showMin) {
			mWheelMinute.setVisibility(GONE);
			hmColonTv.setVisibility(GONE);
		} else {
			mWheelMinute.setVisibility(VISIBLE);
			hmColonTv.setVisibility(VISIBLE);
		}
		splitLineIv.setVisibility(showSplitLine);
	}

	public boolean isShowHour() {
		return showHour;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public boolean isShowMin() {
		return showMin;
	}

	public void setShowMin(boolean showMin) {
		this.showMin = showMin;
	}

	/**
	 * Returns the View visibility value that initContext applies to splitLineIv.
	 */
	public int isShowSplitLine() {
		return showSplitLine;
	}

	public void setShowSplitLine(int showSplitLine) {
		this.showSplitLine = showSplitLine;
	}

	/**
	 * Every adapter gets the same calendar and bound instances, so changes from the listeners and
	 * setCalendarRange reach them without rebuilding.
	 */
	private void initData() {
		mAdapterYear = new YearAdapter(context, calendar, maxCalendar, minCalendar);
		mAdapterMonth = new MonthAdapter(context, calendar, maxCalendar, minCalendar);
		mAdapterDay = new DayAdapter(context, calendar, maxCalendar, minCalendar);
		if (isHourMax24) {
			mAdapterHour = new Hour24Adapter(context, calendar, 0, maxCalendar, minCalendar);
		} else {
			mAdapterHour = new HourAdapter(context, calendar, maxCalendar, minCalendar);
		}

		mWheelYear.setViewAdapter(mAdapterYear);
		mWheelMonth.setViewAdapter(mAdapterMonth);
		mWheelDay.setViewAdapter(mAdapterDay);
		mWheelHour.setViewAdapter(mAdapterHour);

		mAdapterMinute = new ArrayWheelAdapter(this.context, this.minutes, calendar, maxCalendar, minCalendar);
		mWheelMinute.setViewAdapter(mAdapterMinute);

		// Moves each wheel to the calendar's starting value once all adapters are attached.
		resetCurrent();
	}

	private void initEvents() {
		mWheelYear.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Feb 29 2024 turned to 2023 gives days 28 < 29, so the date drops to 28 before
				// the year is set. Without this, the lenient calendar would roll to Mar 1.
				int year = (Integer) wheel.getItem(newValue);
				WeekSpecialCalendar specialCal = new WeekSpecialCalendar();
				int days = specialCal.getDaysOfMonth(specialCal.isLeapYear(year), calendar.get(Calendar.MONTH) + 1);
				if (days < calendar.get(Calendar.DATE)) {
					calendar.set(Calendar.DATE, days);
				}
				calendar.set(Calendar.YEAR, year);
				if (calendar.before(minCalendar)) {
					calendar.setTime(minCalendar.getTime());
				} else if (calendar.after(maxCalendar)) {
					calendar.setTime(maxCalendar.getTime());
				}
				// The allowed minutes can change with the date near a bound, so the minute list is
				// refreshed before the minute wheel is positioned.
				mAdapterMinute.updateMinutes();
				mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				// Hour 0 maps to item 24 in 24-hour mode, as in resetCurrent.
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(isHourMax24 && hourOfDay == 0 ? 24 : hourOfDay));
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(Integer.valueOf(calendar.get(Calendar.MINUTE))));
				mWheelMonth.invalidateItemsLayout(true);
				mWheelDay.invalidateItemsLayout(true);
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				LogDate(calendar);
			}
		});

		mWheelMonth.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The day is read before the month changes. When the new month is shorter, the day
				// is reset to 1, not to the month's last day: Jan 31 to February gives days 28 <
				// 31, so the result is Feb 1 rather than a rollover into March.
				int srcDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				int month = (Integer) wheel.getItem(newValue);
				WeekSpecialCalendar specialCal = new WeekSpecialCalendar();
				int days = specialCal.getDaysOfMonth(specialCal.isLeapYear(calendar.get(Calendar.YEAR)), month);
				if (days < srcDayOfMonth) {
					calendar.set(Calendar.DAY_OF_MONTH, 1);
				}
				calendar.set(Calendar.MONTH, month - 1);
				if (calendar.before(minCalendar)) {
					calendar.setTime(minCalendar.getTime());
				} else if (calendar.after(maxCalendar)) {
					calendar.setTime(maxCalendar.getTime());
				}
				mAdapterMinute.updateMinutes();
				if (isHourMax24) {
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if (hour == 0) {
						mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
					} else {
						mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
					}
				} else {
					mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DATE)));
					mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
				}
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(Integer.valueOf(calendar.get(Calendar.MINUTE))));
				mWheelMonth.invalidateItemsLayout(true);
				mWheelDay.invalidateItemsLayout(true);
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				LogDate(calendar);
			}
		});

		mWheelDay.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Sets the day, then clamps. If the result falls outside the range, the whole time
				// is replaced by the bound it passed, so the hour and minute wheels are moved to
				// match.
				calendar.set(Calendar.DATE, (Integer) wheel.getItem(newValue));
				if (calendar.before(minCalendar)) {
					calendar.setTime(minCalendar.getTime());
				} else if (calendar.after(maxCalendar)) {
					calendar.setTime(maxCalendar.getTime());
				}
				mAdapterMinute.updateMinutes();
				if (isHourMax24) {
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if (hour == 0) {
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
					} else {
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
					}
				} else {
					mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
				}
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(Integer.valueOf(calendar.get(Calendar.MINUTE))));
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				LogDate(calendar);
			}
		});

		mWheelHour.addOnWheelChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				int h = (Integer) wheel.getItem(newValue);
				if (isHourMax24) {
					// Only the 24-hour adapter tracks the chosen hour; selectedHour keeps 24 so
					// getCalendar can tell it from 0.
					selectedHour = h;
					((Hour24Adapter) mAdapterHour).setHour(h);
				}
				// Hour 24 keeps the shown day at 00:00; getCalendar moves it on to the next day.
				calendar.set(Calendar.HOUR_OF_DAY, isHourMax24 && h == 24 ? 0 : h);
				if (calendar.before(minCalendar)) {
					calendar.setTime(minCalendar.getTime());
				} else if (calendar.after(maxCalendar)) {
					calendar.setTime(maxCalendar.getTime());
				}
				mAdapterMinute.updateMinutes();
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(Integer.valueOf(calendar.get(Calendar.MINUTE))));
				mWheelMinute.invalidateItemsLayout(true);
				LogDate(calendar);
			}
		});

		// The adapter is captured once, so the listener below keeps reading this one even if the
		// wheel's adapter is replaced later.
		final ArrayWheelAdapter wheelTextAdapter = (ArrayWheelAdapter) mWheelMinute.getViewAdapter();

		mWheelMinute.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The item text is parsed as the minute, so every entry must print as a plain
				// integer or parseInt throws NumberFormatException. This listener sets only MINUTE
				// and does not clamp to the range.
				String currentText = String.valueOf(wheelTextAdapter.getItemText(newValue));
				int nn2 = Integer.parseInt(currentText);
				calendar.set(Calendar.MINUTE, nn2);
				LogDate(calendar);
			}
		});
	}

	private void LogDate(Calendar calendar) {
	}
}
