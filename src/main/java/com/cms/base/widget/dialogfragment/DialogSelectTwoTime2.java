/*
 * Shows an unframed dialog with two hour wheels and reports the chosen hours to a listener as two
 * Calendars. Only the title travels through the arguments. onCreateView binds both wheels, kept in
 * fields, to one numeric adapter, and onClick turns each wheel position into the hour of a
 * Calendar based on the current time.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;
import com.cms.base.widget.spinnerwheel.adapters.NumericWheelAdapter;
import com.cms.common.Util;

import java.util.Calendar;

/**
 * 时间选择
 *
 */
public class DialogSelectTwoTime2 extends DialogFragment implements View.OnClickListener {

	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT1 = "default1";
	public static final String CALENDAR_DEFAULT2 = "default2";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private String title;
	private Calendar calendarDefault1;
	private Calendar calendarDefault2;
	private OnSubmitClickListener onSubmitClickListener;
	/**
	 * These are fields because onClick reads their current positions; they stay null until
	 * onCreateView has run.
	 */
	WheelVerticalView spinner_wheel_hour, spinner_wheel_hour2;

	public static DialogSelectTwoTime2 getInstance(String title,
												   OnSubmitClickListener onSubmitClickListener) {
		DialogSelectTwoTime2 dialog = new DialogSelectTwoTime2();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.view_dialog_select_time3, null);
		TextView  title_tv = (TextView) contentView.findViewById(R.id.textview_alert_title);
		title_tv.setText(title);
		spinner_wheel_hour = (WheelVerticalView) contentView.findViewById(R.id.spinner_wheel_hour);
		spinner_wheel_hour2 = (WheelVerticalView) contentView.findViewById(R.id.spinner_wheel_hour2);
		// One adapter instance, built with 1, 24 and the format "%02d", feeds both wheels. The +1
		// in onClick matches the starting value 1 given here, so changing that bound means
		// changing onClick too.
		NumericWheelAdapter hadapter = new NumericWheelAdapter(getActivity(), 1, 24, "%02d");
		spinner_wheel_hour.setViewAdapter(hadapter);
		spinner_wheel_hour2.setViewAdapter(hadapter);
		contentView.findViewById(R.id.okBtn).setOnClickListener(this);
		contentView.findViewById(R.id.cancelBtn).setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onResume() {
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
					// Each Calendar starts from the current date and time, and only HOUR_OF_DAY is
					// replaced, so date, minutes and seconds keep their values at the moment of
					// the click. Item 0 gives hour 1 and item 23 gives hour 24, which a lenient
					// Calendar (the default) rolls over to 00 of the next day.
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.HOUR_OF_DAY, spinner_wheel_hour.getCurrentItem() + 1);
					Calendar c2 = Calendar.getInstance();
					c2.set(Calendar.HOUR_OF_DAY, spinner_wheel_hour2.getCurrentItem() + 1);
					onSubmitClickListener
							.onSubmitClick(c1, c2);
				}

				dismiss();
				break;
		}
	}

	public interface OnSubmitClickListener {
		void onSubmitClick(Calendar c1, Calendar c2);
	}
}
