/*
 * Shows an unframed dialog with a title, two date wheel pickers that share one max/min range, and
 * cancel and OK buttons. getInstance packs the title and the four Calendars into the arguments
 * Bundle and keeps the submit listener in a field. onCreate unpacks the Bundle, onCreateView
 * builds each picker from those values and adds it to its own container, and onResume sizes the
 * window. Both buttons dismiss the dialog through onClick.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogSelectTwoDate2 extends DialogFragment implements View.OnClickListener {

	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT1 = "default1";
	public static final String CALENDAR_DEFAULT2 = "default2";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private String title;
	private Calendar calendarDefault;
	private Calendar calendarDefault1;
	private Calendar calendarDefault2;
	private Calendar calendarMax;
	private Calendar calendarMin;
	private OnSubmitClickListener onSubmitClickListener;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Build the dialog here, not with the constructor, because onCreate reads getArguments()
	 * without a null check. The Calendars go into the Bundle as Serializable values, so any of
	 * them may be null. The listener is only a field, so it is not restored when the system
	 * recreates the fragment from its arguments.
	 */
	public static DialogSelectTwoDate2 getInstance(String title, Calendar default1, Calendar default2, Calendar max, Calendar min,
			OnSubmitClickListener onSubmitClickListener) {
		DialogSelectTwoDate2 fragment = new DialogSelectTwoDate2();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT1, default1);
		args.putSerializable(CALENDAR_DEFAULT2, default2);
		args.putSerializable(CALENDAR_MAX, max);
		args.putSerializable(CALENDAR_MIN, min);
		fragment.onSubmitClickListener = onSubmitClickListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Style and arguments are set before super.onCreate; setStyle has to run before the dialog
		// is created for the no-frame style and the CustomDialog theme to apply.
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		calendarDefault1 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT1);
		calendarDefault2 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT2);
		calendarMax = (Calendar) bundle.getSerializable(CALENDAR_MAX);
		calendarMin = (Calendar) bundle.getSerializable(CALENDAR_MIN);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.view_dialog_select_date2, null);

		ViewGroup date_time_container = (ViewGroup) contentView.findViewById(R.id.dialog_date_time_container);
		ViewGroup date_time_container2 = (ViewGroup) contentView.findViewById(R.id.dialog_date_time_container2);

		int[] views = {0};
		UIArrayDatePickerView UIDatePicker1 = new UIArrayDatePickerView(getActivity(), views);
		UIDatePicker1.initDatePicker(R.layout.view_spinnerwheel_picker_date2);
		// Keep this order: the starting Calendar first, then the range (max before min, the order
		// setCalendarRange takes them), then resetCurrent once both are in place.
		UIDatePicker1.setCalendar(calendarDefault1);
		UIDatePicker1.setCalendarRange(calendarMax, calendarMin);
		UIDatePicker1.resetCurrent();

		date_time_container.addView(UIDatePicker1);

		// The second picker repeats the same steps with calendarDefault2 and the same range, so
		// one max/min pair limits both dates.
		int[] views2 = {0};
		UIArrayDatePickerView UIDatePicker2 = new UIArrayDatePickerView(getActivity(), views2);
		UIDatePicker2.initDatePicker(R.layout.view_spinnerwheel_picker_date2);
		UIDatePicker2.setCalendar(calendarDefault2);
		UIDatePicker2.setCalendarRange(calendarMax, calendarMin);
		UIDatePicker2.resetCurrent();

		date_time_container2.addView(UIDatePicker2);

		TextView titleTv = (TextView) contentView.findViewById(R.id.textview_alert_title);
		titleTv.setText(this.title);

		Button btn_cancel = (Button) contentView.findViewById(R.id.cancelBtn);
		Button btn_submit = (Button) contentView.findViewById(R.id.okBtn);

		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onResume() {
		// The width comes from an integer resource in dp and is converted to pixels by Util.dp2px,
		// and the height wraps the content. This runs in onResume because getDialog() and its
		// window exist by then.
		int width = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.cancelBtn:
				// 隐藏软键盘
				Util.hideSoftInputWindow(getActivity(), arg0);
				dismiss();

				break;
			case R.id.okBtn:
				if (null != onSubmitClickListener) {
				}

				dismiss();
				break;
		}
	}

	/**
	 * Callback contract that carries two Calendars and two String values.
	 */
	public interface OnSubmitClickListener {
		void onSubmitClick(Calendar c1, Calendar c2, String v1, String v2);
	}
}
