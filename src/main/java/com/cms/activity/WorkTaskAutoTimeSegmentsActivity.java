/*
 * Lets the user set a start and an end time, each on its own picker. The initial values come from
 * the "startDate" and "endDate" extras in yyyy-MM-dd form, and otherwise from the current time.
 * Each picker's upper bound is now, or the given date when that date is earlier. Confirm refuses a
 * start later than the end. Otherwise it returns both values reformatted as yyyy-MM-dd.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 自动重启-时间段设置
 */
public class WorkTaskAutoTimeSegmentsActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private LinearLayout date1_container;
	private LinearLayout date2_container;
	private String startDate;
	private String endDate;
	private UIArrayDatePickerView picker1;
	private UIArrayDatePickerView picker2;

	/**
	 * The pattern holds only the date, so the hour and minute shown in the pickers are not part of
	 * the returned strings.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_autorestart_segments);

		Intent i = getIntent();
		startDate = i.getStringExtra("startDate");
		endDate = i.getStringExtra("endDate");

		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		date1_container = (LinearLayout) findViewById(R.id.date1_container);
		date2_container = (LinearLayout) findViewById(R.id.date2_container);

		Date date = null;
		Calendar startNow = Calendar.getInstance();
		Calendar defaultStartCal = Calendar.getInstance();
		if (!Util.isNullOrEmpty(startDate)) {
			try {
				// If parsing fails, only the stack trace is printed and the picker keeps the
				// current time.
				date = sdf.parse(startDate);
				defaultStartCal.setTime(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// A given date earlier than now becomes the picker's upper bound instead of now.
			if (defaultStartCal.before(startNow))
				startNow.setTime(defaultStartCal.getTime());
		} else
			defaultStartCal.clear(Calendar.MINUTE);

		// Both pickers get this single allowed minute value.
		int[] minutes = { 0 };
		picker1 = new UIArrayDatePickerView(this, minutes);
		picker1.setShowHour(true);
		picker1.setShowMin(true);
		picker1.initDatePicker(R.layout.view_spinnerwheel_picker_date);
		picker1.setCalendar(defaultStartCal);
		// A null lower bound is passed, and the upper bound is startNow.
		picker1.setCalendarRange(null, startNow);
		// Called after the calendar and the range are both set.
		picker1.resetCurrent();
		date1_container.addView(picker1);

		Date enddate = null;
		Calendar endNow = Calendar.getInstance();
		Calendar defaultEndCal = Calendar.getInstance();
		if (!Util.isNullOrEmpty(endDate)) {
			try {
				enddate = sdf.parse(endDate);
				defaultEndCal.setTime(enddate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// The same rule applies to the end picker: an earlier given date replaces now as the
			// upper bound.
			if (defaultEndCal.before(endNow))
				endNow.setTime(defaultEndCal.getTime());
		} else
			defaultEndCal.clear(Calendar.MINUTE);

		picker2 = new UIArrayDatePickerView(this, minutes);
		picker2.setShowHour(true);
		picker2.setShowMin(true);
		picker2.initDatePicker(R.layout.view_spinnerwheel_picker_date);
		picker2.setCalendar(defaultEndCal);
		picker2.setCalendarRange(null, endNow);
		picker2.resetCurrent();
		date2_container.addView(picker2);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				confirm();
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}

	private void confirm() {

		Calendar start = picker1.getCalendar();
		Calendar end = picker2.getCalendar();

		// The comparison uses full times, including hours, before formatting drops everything
		// below the day.
		if (start.getTime().after(end.getTime())) {
			Toast.makeText(this, "开始时间不能大于结束时间！", Toast.LENGTH_SHORT).show();
		} else {
			start.clear(Calendar.MINUTE);
			end.clear(Calendar.MINUTE);

			String s = sdf.format(start.getTime());
			String e = sdf.format(end.getTime());

			Intent i = new Intent();
			i.putExtra("startDate", s);
			i.putExtra("endDate", e);
			this.setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
}
