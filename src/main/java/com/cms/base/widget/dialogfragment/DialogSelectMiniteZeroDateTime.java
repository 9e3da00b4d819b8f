/*
 * Shows a date-and-time picker in a dialog fragment and reports the chosen Calendar together with
 * a text form of it. getInstance packs the title and the default, upper and lower Calendars into
 * the fragment arguments, and keeps the listener in a field. onCreate unpacks the arguments,
 * onCreateView builds the picker and the buttons, and onResume sizes the window. The OK button
 * carries the picker as its tag, so onClick reads the selection from that tag, formats it, calls
 * the listener if one is set and then dismisses.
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
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogSelectMiniteZeroDateTime extends DialogFragment implements OnClickListener {
	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT = "default";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private OnSubmitClickListener onSubmitClickListener;

	private Calendar calendarDefault;
	private Calendar calendarMax;
	private Calendar calendarMin;

	private String title;

	private UIArrayDatePickerView picker;

	public interface OnSubmitClickListener {
		public void onSubmitClick(Calendar calendar,String txt);
	}

	/**
	 * The Calendars travel through the Bundle as Serializable values, but the listener does not,
	 * so it exists only on the instance returned here.
	 */
	public static DialogSelectMiniteZeroDateTime getInstance(String title,Calendar defaultCalendar, Calendar max, Calendar min, OnSubmitClickListener onClickListener) {
		DialogSelectMiniteZeroDateTime dg = new DialogSelectMiniteZeroDateTime();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT, defaultCalendar);
		args.putSerializable(CALENDAR_MAX, max);
		args.putSerializable(CALENDAR_MIN, min);
		dg.onSubmitClickListener = onClickListener;
		dg.setArguments(args);
		return dg;
	}

	/**
	 * getArguments() is read without a null check, so the fragment must be built through
	 * getInstance. The fields are filled before super.onCreate runs.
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
		// The picker is constructed with a single minute value, 0.
		int[] minutes={0};
		picker = new UIArrayDatePickerView(getActivity(),minutes);
		picker.setShowHour(true);
		picker.setShowMin(true);
		picker.setHourMax24(true);
		picker.initDatePicker(R.layout.view_task_spinnerwheel_picker_date);
		// The default is set before the range. setCalendarRange takes the maximum first and the
		// minimum second, the same order getInstance uses.
		picker.setCalendar(calendarDefault);
		picker.setCalendarRange(calendarMax, calendarMin);
		picker.resetCurrent();

		View view = View.inflate(getActivity(), R.layout.view_dialog_date, null);
		ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
		date_time_container.addView(picker);
		// 标题
		TextView textview_alert_title = (TextView) view.findViewById(R.id.textview_alert_title);
		textview_alert_title.setText(title);
		// 取消按钮
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// 确定按钮
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		// Tagging OK with the picker lets onClick fetch it from the clicked view instead of a
		// field.
		okBtn.setTag(picker);

		return view;
	}

	@Override
	public void onResume() {
		// The width resource is in dp and is converted to pixels, and the height wraps the
		// content. This runs in onResume, when the dialog window is available.
		int width = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(	Util.dp2px(getActivity(), width),LayoutParams.WRAP_CONTENT);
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
			UIArrayDatePickerView uidp = (UIArrayDatePickerView)v.getTag();
			Calendar cal=uidp.getCalendar();
			
			Adapter00HourTo24Hour adp = Adapter00HourTo24Hour.getInstance();
			// The text given to the listener comes from Adapter00HourTo24Hour.getDateTime applied
			// to the Calendar, not from the picker.
			String str=adp.getDateTime(cal);
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick(cal,str);
			}
			// OK dismisses whether or not a listener is present.
			dismiss();
			break;
		}
	}
}
