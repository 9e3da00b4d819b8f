/*
 * Presents a date picker inside a dialog fragment and returns the picked Calendar to a listener.
 * getInstance puts the title and the default, upper and lower Calendars into the fragment
 * arguments, and onCreate reads them back. The listener stays a plain field. onCreateView places
 * the picker into the shared date dialog layout and tags the OK button with it, and onResume fixes
 * the window width. onClick either dismisses, or reports the picker's Calendar and then dismisses.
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

public class DialogSelectTime extends DialogFragment implements OnClickListener {
	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT = "default";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private OnSubmitClickListener onSubmitClickListener;

	private Calendar calendarDefault;
	private Calendar calendarMax;
	private Calendar calendarMin;

	private String title;

	public interface OnSubmitClickListener {
		public void onSubmitClick(Calendar calendar);
	}

	/**
	 * A fragment rebuilt by the system gets its arguments back but not this listener field, which
	 * is why onClick checks the listener for null.
	 */
	public static DialogSelectTime getInstance(String title,Calendar defaultCalendar, Calendar max, Calendar min, OnSubmitClickListener onClickListener) {
		DialogSelectTime dg = new DialogSelectTime();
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
	 * Relies on the arguments set by getInstance, because the Bundle is not null-checked.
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
		// Uses the plain UIDatePickerView constructor with no layout call, unlike the all-day
		// variant.
		UIDatePickerView isvDate = new UIDatePickerView(getActivity());
		isvDate.setCalendar(calendarDefault);
		// The range arguments are passed maximum first, then minimum.
		isvDate.setCalendarRange(calendarMax, calendarMin);
		isvDate.setShowSplitLine(false);
		isvDate.resetCurrent();

		// Inflated with no parent, so the root's layout params are not applied; onResume sets the
		// window size instead.
		View view = inflater.inflate(R.layout.view_dialog_date, null);
		ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
		date_time_container.addView(isvDate);
		// 标题
		TextView textview_alert_title = (TextView) view.findViewById(R.id.textview_alert_title);
		textview_alert_title.setText(title);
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
		// The width comes from an integer dp resource converted to pixels, and the height wraps
		// the content.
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

			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick(((UIDatePickerView) v.getTag()).getCalendar());
			}

			// OK dismisses whether or not a listener is present.
			dismiss();
			break;
		}
	}
}
