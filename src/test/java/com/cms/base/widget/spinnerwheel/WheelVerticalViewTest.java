/*
 * Covers three parts of the spinner wheel: dragging a WheelVerticalView over an ArrayWheelAdapter,
 * the month range of MonthAdapter, and the hour wheel of UIArrayDatePickerView. The wheel test
 * drags by whole item heights and expects the current item and the changing listener to follow,
 * stopping at the last item when dragged too far. The month test changes the year on the shared
 * current calendar after building the adapter and expects the count to follow without a rebuild.
 * The picker test selects the last hour and expects it to read as midnight of the following day.
 */
package com.cms.base.widget.spinnerwheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.cms.activity.R;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.base.widget.datepicker.MonthAdapter;
import com.cms.base.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelVerticalViewTest {

	@Test
	public void draggingUpScrollsToLaterItemsAndTellsTheListener() {
		Context context = RuntimeEnvironment.getApplication();
		final WheelVerticalView wheel = new WheelVerticalView(context);
		final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
				new String[] { "1天", "2天", "3天", "4天", "5天" });
		final List<String> chosen = new ArrayList<String>();
		// A changing listener may be called more than once during a drag, so only its last entry
		// is checked.
		wheel.addOnWheelChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel w, int oldValue, int newValue) {
				chosen.add(String.valueOf(adapter.getItemText(newValue)));
			}
		});
		wheel.setViewAdapter(adapter);
		// Unspecified height lets the wheel size itself, and the layout then uses that measured
		// height.
		wheel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 200, wheel.getMeasuredHeight());

		// The item height in pixels, read after layout, so each drag below is an exact multiple of
		// it.
		int item = wheel.getItemDimension();
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		// Moving up two item heights from item 0 should leave the wheel on item 2.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 150 - 2 * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 150 - 2 * item, 0));

		assertEquals(2, wheel.getCurrentItem());
		assertEquals("3天", chosen.get(chosen.size() - 1));

		// past the last item a wheel that is not cyclic stops at the end
		t += 3000;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		// Ten item heights from item 2 would reach 12, far beyond the last index, 4.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 150 - 10 * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 150 - 10 * item, 0));
		assertEquals(4, wheel.getCurrentItem());
		assertEquals("5天", wheel.getItem(wheel.getCurrentItem()));
	}

	@Test
	public void monthsFollowTheRangeInItsFirstAndLastYear() {
		Calendar min = Calendar.getInstance();
		min.set(2020, Calendar.MAY, 10);
		Calendar max = Calendar.getInstance();
		max.set(2021, Calendar.MARCH, 1);
		Calendar current = Calendar.getInstance();
		current.set(2020, Calendar.JULY, 1);
		// The arguments go in the order current, max, min.
		MonthAdapter months = new MonthAdapter(RuntimeEnvironment.getApplication(), current, max, min);

		// The minimum month is May in the first year, so 12 - 5 + 1 = 8 items, and item 0 is month
		// 5 counted from 1.
		assertEquals(8, months.getItemsCount()); // May to December
		assertEquals(Integer.valueOf(5), months.getItem(0));
		// Month 7 is index 2, after May at 0 and June at 1.
		assertEquals(2, months.getPosition(7));

		// Only the year of the shared calendar changes, and the adapter picks it up without being
		// rebuilt.
		current.set(Calendar.YEAR, 2021);
		assertEquals(3, months.getItemsCount()); // January to March
		// December would be index 11, past the last index of 2, so the result is held at 2.
		assertEquals(2, months.getPosition(12)); // kept within the items
	}

	@Test
	public void hour24OfTheChosenDayGivesTheMidnightThatEndsIt() {
		UIArrayDatePickerView picker = new UIArrayDatePickerView(RuntimeEnvironment.getApplication(), new int[] { 0 });
		picker.setShowHour(true);
		picker.setShowMin(true);
		picker.setHourMax24(true);
		picker.initDatePicker(R.layout.view_task_spinnerwheel_picker_date);
		Calendar chosen = Calendar.getInstance();
		chosen.set(2030, Calendar.MAY, 6, 10, 0);
		Calendar min = Calendar.getInstance();
		min.set(2030, Calendar.MAY, 5, 9, 0);
		picker.setCalendar(chosen);
		// Only one range bound is given, and the other is null.
		picker.setCalendarRange(null, min);
		picker.resetCurrent();

		WheelVerticalView hours = (WheelVerticalView) picker.findViewById(R.id.spinner_wheel_hour);
		// Selects the last entry of the hour wheel, which the next line expects to be 24 with the
		// 24-hour maximum on.
		hours.setCurrentItem(hours.getItemsCount() - 1);

		assertEquals(24, hours.getItem(hours.getCurrentItem()));
		Calendar picked = picker.getCalendar();
		assertEquals(7, picked.get(Calendar.DAY_OF_MONTH)); // May 6, 24:00
		// Hour 24 is stored as hour 0 of the next day, so the day of the month moves from 6 to 7.
		assertEquals(0, picked.get(Calendar.HOUR_OF_DAY));
	}
}
