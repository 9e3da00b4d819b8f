/*
 * Shows an unframed dialog with two time pickers and passes both chosen Calendars to a
 * caller-supplied listener when OK is tapped. One getInstance overload sets only the two starting
 * values; the other also sets a lower bound. onCreate reads these back from the arguments, and
 * onCreateView builds the pickers and hangs them on the OK button as tags. onClick reads those
 * tags to collect the result. Both buttons dismiss the dialog, and the listener is called only
 * when it is non-null.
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
import com.cms.base.widget.UIDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

/**
 * 时间选择
 *
 */
public class DialogSelectTwoTime extends DialogFragment implements View.OnClickListener {

	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT1 = "default1";
	public static final String CALENDAR_DEFAULT2 = "default2";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private String title;
	private Calendar calendarDefault1;
	private Calendar calendarDefault2;
	private Calendar calendarMin;
	private OnSubmitClickListener onSubmitClickListener;

	/**
	 * Without a min value the CALENDAR_MIN key is absent, so onCreate reads null and both pickers
	 * receive null for both ends of setCalendarRange.
	 */
	public static DialogSelectTwoTime getInstance(String title, Calendar default1, Calendar default2,
												  OnSubmitClickListener onSubmitClickListener) {
		DialogSelectTwoTime fragment = new DialogSelectTwoTime();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT1, default1);

		args.putSerializable(CALENDAR_DEFAULT2, default2);
		fragment.onSubmitClickListener = onSubmitClickListener;
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the overload above, plus a min Calendar that becomes the second argument of
	 * setCalendarRange for both pickers; the first argument stays null. In both overloads the
	 * listener is only a field, so it is lost if the fragment is recreated from its arguments.
	 */
	public static DialogSelectTwoTime getInstance(String title, Calendar default1, Calendar default2, Calendar min,
												  OnSubmitClickListener onSubmitClickListener) {
		DialogSelectTwoTime fragment = new DialogSelectTwoTime();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT1, default1);

		args.putSerializable(CALENDAR_DEFAULT2, default2);
		args.putSerializable(CALENDAR_MIN, min);
		fragment.onSubmitClickListener = onSubmitClickListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		calendarDefault1 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT1);

		calendarDefault2 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT2);
		calendarMin = (Calendar) bundle.getSerializable(CALENDAR_MIN);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each picker is set up before it is attached. It gets its starting Calendar, a range with
		// null as the first end, the split line off and setShowDatell set to View.GONE, then
		// resetCurrent once all values are in place.
		UIDatePickerView UIDatePicker1 = new UIDatePickerView(getActivity());
		UIDatePicker1.setCalendar(calendarDefault1);
		UIDatePicker1.setCalendarRange(null, calendarMin);
		UIDatePicker1.setShowSplitLine(false);
		UIDatePicker1.setShowDatell(View.GONE);
		UIDatePicker1.resetCurrent();

		UIDatePickerView UIDatePicker2 = new UIDatePickerView(getActivity());
		UIDatePicker2.setCalendar(calendarDefault2);
		UIDatePicker2.setCalendarRange(null, calendarMin);
		UIDatePicker2.setShowSplitLine(false);
		UIDatePicker2.setShowDatell(View.GONE);
		UIDatePicker2.resetCurrent();


		View contentView = inflater.inflate(R.layout.view_dialog_select_time, null);

		ViewGroup date_time_container = (ViewGroup) contentView.findViewById(R.id.dialog_date_time_container);
		date_time_container.addView(UIDatePicker1);
		ViewGroup date_time_container2 = (ViewGroup) contentView.findViewById(R.id.dialog_date_time2_container);
		date_time_container2.addView(UIDatePicker2);

		TextView titleTv = (TextView) contentView.findViewById(R.id.textview_alert_title);
		titleTv.setText(this.title);

		Button btn_cancel = (Button) contentView.findViewById(R.id.cancelBtn);
		Button btn_submit = (Button) contentView.findViewById(R.id.okBtn);
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// Both pickers are stored as tags on the OK button, keyed by their container ids, so
		// onClick can reach them from the clicked view without extra fields. These keys must match
		// the ones onClick reads.
		btn_submit.setTag(R.id.dialog_date_time_container, UIDatePicker1);
		btn_submit.setTag(R.id.dialog_date_time2_container, UIDatePicker2);
		return contentView;
	}

	@Override
	public void onResume() {
		// Same sizing as in the other dialogs: the dp width from resources is converted to pixels
		// and the height wraps the content. It needs the dialog window, which exists by onResume.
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
					// getCalendar is read at click time, so the listener gets the values the
					// pickers report when OK is pressed, not the starting Calendars.
					Calendar c1 = ((UIDatePickerView) arg0.getTag(R.id.dialog_date_time_container)).getCalendar();
					Calendar c2 = ((UIDatePickerView) arg0.getTag(R.id.dialog_date_time2_container)).getCalendar();
					onSubmitClickListener
							.onSubmitClick(c1, c2);
				}

				// The dialog is dismissed only after the callback returns, so the listener runs
				// while the dialog is still attached.
				dismiss();
				break;
		}
	}

	public interface OnSubmitClickListener {
		void onSubmitClick(Calendar c1, Calendar c2);
	}
}
