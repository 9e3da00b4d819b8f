/*
 * A variant of the date picker dialog fragment with an optional all-day mode, in which only a date
 * is shown and the returned Calendar is moved 23 hours 59 minutes past the picked time. Both
 * getInstance and getInstanceAllDayTime pack the title and bounds into the arguments. Only
 * getInstanceAllDayTime sets isTimeAllDay, and it sets the field, not the Bundle. onCreateView
 * reads the flag twice: first to pick the picker layout, then to decide which rows show. onClick
 * passes the picker's Calendar through getTheAllDay before the listener sees it.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UIDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogSelectTimeAllDay extends DialogFragment implements OnClickListener {
	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT = "default";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private OnSubmitClickListener onSubmitClickListener;

	private Calendar calendarDefault;
	private Calendar calendarMax;
	private Calendar calendarMin;

	private String title; // 传入title
	/**
	 * Defaults to false, so instances from getInstance use the date-time layout and get their
	 * Calendar back unchanged from getTheAllDay.
	 */
	private boolean isTimeAllDay;//是否全天时间

	public interface OnSubmitClickListener {
		public void onSubmitClick(Calendar calendar);
	}

	public static DialogSelectTimeAllDay getInstance(String title, Calendar defaultCalendar, Calendar max, Calendar min,
			OnSubmitClickListener onClickListener) {
		DialogSelectTimeAllDay dg = new DialogSelectTimeAllDay();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT, defaultCalendar);
		args.putSerializable(CALENDAR_MAX, max);
		args.putSerializable(CALENDAR_MIN, min);
		dg.onSubmitClickListener = onClickListener;
		dg.setArguments(args);
		return dg;
	}

	public static DialogSelectTimeAllDay getInstanceAllDayTime(String title, Calendar defaultCalendar, Calendar max,
			Calendar min, OnSubmitClickListener onClickListener, boolean isTimeAllDay) {
		DialogSelectTimeAllDay dg = new DialogSelectTimeAllDay();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT, defaultCalendar);
		args.putSerializable(CALENDAR_MAX, max);
		args.putSerializable(CALENDAR_MIN, min);
		dg.onSubmitClickListener = onClickListener;
		dg.setArguments(args);
		dg.isTimeAllDay = isTimeAllDay;
		return dg;
	}

	/**
	 * The arguments are read without a null check, so instances must come from one of the two
	 * factories.
	 */
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		this.title = bundle.getString(TITLE);
		calendarDefault = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT);
		calendarMax = (Calendar) bundle.getSerializable(CALENDAR_MAX);
		calendarMin = (Calendar) bundle.getSerializable(CALENDAR_MIN);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is set first; the flag chooses between the date-only and the date-and-time
		// layout.
		UIDatePickerView isvDate = new UIDatePickerView(getActivity(), 1);
		if (isTimeAllDay) {
			isvDate.initDatePickerView(R.layout.view_spinnerwheel_picker_date);// 日期选择器
		} else {
			isvDate.initDatePickerView(R.layout.view_spinnerwheel_picker_datetime);// 日期时间选择器
		}
		
		isvDate.setCalendar(calendarDefault);
		isvDate.setCalendarRange(calendarMax, calendarMin);
		// This is the boolean overload. The int-visibility overload below sets the split line
		// again for each mode.
		isvDate.setShowSplitLine(false);
		isvDate.resetCurrent();

		View view = View.inflate(getActivity(), R.layout.view_dialog_date, null);
		ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
		date_time_container.addView(isvDate);
		// 标题
		TextView textview_alert_title = (TextView) view.findViewById(R.id.textview_alert_title);
		textview_alert_title.setText(title);
		// In all-day mode the time row, the split line and the hour and minute are hidden.
		// Otherwise the time row is VISIBLE, the split line is INVISIBLE, and the second hour and
		// minute setters are turned on.
		if (isTimeAllDay) {
			isvDate.setShowTimell(View.GONE);
			isvDate.setShowSplitLine(View.GONE);
			
			isvDate.setShowHour(false);
			isvDate.setShowMin(false);

		} else {
			isvDate.setShowTimell(View.VISIBLE);
			isvDate.setShowSplitLine(View.INVISIBLE);

			isvDate.setShowHour2(true);
			isvDate.setShowMin2(true);
		}

		// 取消按钮
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// 确定按钮
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(isvDate);

		return view;
	}

	@Override
	public void onResume() {
		int width = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width), LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:

			if (onSubmitClickListener != null) {
				// The listener receives the adjusted Calendar, so in all-day mode it gets the end
				// of the span rather than the picked start.
				onSubmitClickListener.onSubmitClick(getTheAllDay(((UIDatePickerView) v.getTag()).getCalendar()));
			}

			dismiss();
			break;
		}
	}

	/**
	 * 全天模式下，在所选时间上加23小时59分
	 */
	private Calendar getTheAllDay(Calendar calendar) {
		// Both adds change the given Calendar in place. A pick at 00:00 becomes 23:59 the same
		// day. Calendar.add carries into the larger fields, so a pick at 01:30 becomes 01:29 the
		// next day.
		if (isTimeAllDay) {
			calendar.add(Calendar.HOUR_OF_DAY, 23);
			calendar.add(Calendar.MINUTE, 59);
		}
		return calendar;
	}

}
