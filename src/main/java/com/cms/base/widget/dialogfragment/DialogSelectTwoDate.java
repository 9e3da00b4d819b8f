/*
 * Lets the user pick a start date and an end date in one dialog fragment and returns both
 * Calendars and their texts. Each of the two EditTexts opens a nested DialogSelectDate through the
 * child fragment manager. The picked Calendar is stored as that field's tag, and its yyyy-MM-dd
 * text is written into the field. The tags also serve as bounds: the end tag caps the start
 * picker, and the start tag is the floor for the end picker. The OK button reads both tags and
 * both texts and passes them to the listener before dismissing.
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
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 使用对话框选择开始结束时间 */
public class DialogSelectTwoDate extends DialogFragment implements OnClickListener {
	public static final String TITLE = "title";
	public static final String CALENDAR_DEFAULT1 = "default1";
	public static final String CALENDAR_DEFAULT2 = "default2";
	public static final String CALENDAR_MAX = "max";
	public static final String CALENDAR_MIN = "min";

	private OnSubmitClickListener onSubmitClickListener;

	private Calendar calendarDefault1;
	private Calendar calendarDefault2;

	private String title;
	private EditText createtime_start_tv; // 选择开始时间
	private EditText createtime_end_tv; // 选择结束时间

	public interface OnSubmitClickListener {
		public void onSubmitClick(Calendar calendar1, Calendar calendar2, String startTime, String endTime);
	}

	/**
	 * Only the title and the two default Calendars go into the arguments; the listener is kept on
	 * the instance.
	 */
	public static DialogSelectTwoDate getInstance(String title, Calendar defaultCalendar1, Calendar defaultCalendar2,
			OnSubmitClickListener onClickListener) {
		DialogSelectTwoDate dg = new DialogSelectTwoDate();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(CALENDAR_DEFAULT1, defaultCalendar1);
		args.putSerializable(CALENDAR_DEFAULT2, defaultCalendar2);
		dg.onSubmitClickListener = onClickListener;
		dg.setArguments(args);
		return dg;
	}

	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		this.title = bundle.getString(TITLE);
		calendarDefault1 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT1);
		calendarDefault2 = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT2);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_dialog_select_time2, null);

		// The EditTexts use the container ids from the layout, and showStartDateDailog checks this
		// id to recognise the start field.
		createtime_start_tv = (EditText) view.findViewById(R.id.dialog_date_time_container);

		createtime_start_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a field opens its picker dialog rather than editing text.
				showStartDateDailog((EditText) v);
			}
		});
		createtime_end_tv = (EditText) view.findViewById(R.id.dialog_date_time2_container);
		createtime_end_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start field is passed in so the end picker can use its tag as the lower
				// bound.
				showEndDateDailog(createtime_start_tv, (EditText) v);
			}
		});

		// 标题
		TextView textview_alert_title = (TextView) view.findViewById(R.id.textview_alert_title);
		textview_alert_title.setText(title);
		// 取消按钮
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// 确定按钮
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		return view;
	}

	// 选择开始时间
	private void showStartDateDailog(final EditText v) {
		// If no end date has been picked, the end tag is null and the start picker gets no upper
		// bound.
		Calendar max=null;
		if(v.getId() == R.id.dialog_date_time_container){
			max=(Calendar) createtime_end_tv.getTag();
		}
		// The field's own tag is the picker's default, so reopening starts at the last choice. The
		// lower bound here is always null.
		DialogSelectDate dg = DialogSelectDate.getInstance("选择开始时间", (Calendar) v.getTag(),max, null,
				new DialogSelectDate.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal) {
						v.setTag(cal);
						v.setText(sdf.format(cal.getTime()));
					}
				});
		// Shown through the child fragment manager, so the nested picker belongs to this dialog.
		dg.show(getChildFragmentManager(), "UISearchTimeView");
	}

	// 选择结束时间
	private void showEndDateDailog(final EditText minTv, final EditText endTv) {
		// The upper bound is null. The lower bound is the start field's tag, which stays null
		// until a start date is picked.
		DialogSelectDate dg = DialogSelectDate.getInstance("选择结束时间", (Calendar) endTv.getTag(), null,(Calendar) minTv.getTag(),
				new DialogSelectDate.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar cal) {
						endTv.setTag(cal);
						endTv.setText(sdf.format(cal.getTime()));
					}
				});
		dg.show(getChildFragmentManager(), "UISearchTimeView");
	}

	/**
	 * The pattern pads month and day, so month 3, day 5 appears as 03-05 after the year. The
	 * formatter is created with the instance, before any picker callback can use it.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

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
				// A tag is null if that date was never picked, and the matching text is then
				// whatever the field held from the layout.
				Calendar c1 = (Calendar) createtime_start_tv.getTag();
				Calendar c2 = (Calendar) createtime_end_tv.getTag();

				onSubmitClickListener.onSubmitClick(c1, c2, createtime_start_tv.getText().toString(), createtime_end_tv.getText().toString());
			}
			// OK dismisses even when no listener is set.
			dismiss();
			break;
		}
	}

}
