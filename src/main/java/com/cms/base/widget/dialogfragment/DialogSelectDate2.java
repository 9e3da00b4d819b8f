/*
 * Shows the same range-limited date picker inside a DefaultCircleCornerDialog, as a plain object
 * rather than a fragment, and passes the picked Calendar to a
 * DialogSelectTime.OnSubmitClickListener. getInstance copies the context, title, default date,
 * range and listener into fields. show() then builds the picker, the layout and the dialog.
 * appDialog2 is assigned only in show(), so the button handler works only after show() has run.
 */
package com.cms.base.widget.dialogfragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogSelectDate2 implements View.OnClickListener {

	private String title;
	private Calendar calendarDefault;
	private Calendar calendarMax;
	private Calendar calendarMin;
	private DialogSelectTime.OnSubmitClickListener onSubmitClickListener;
	
	private Context context;
	private DefaultCircleCornerDialog appDialog2;

	/**
	 * 获取实例
	 */
	private DialogSelectDate2(){}
	/**
	 * With the constructor private, getInstance is the only way to create an instance. Its
	 * arguments are stored as given, with no checks.
	 */
	public static DialogSelectDate2 getInstance(Context context,String title, Calendar calendarDefault, Calendar calendarMax, Calendar calendarMin,
			DialogSelectTime.OnSubmitClickListener onSubmitClickListener) {
		DialogSelectDate2 dt = new DialogSelectDate2();
		dt.context = context;
		dt.title = title;
		dt.calendarDefault = calendarDefault;
		dt.calendarMax = calendarMax;
		dt.calendarMin = calendarMin;
		dt.onSubmitClickListener = onSubmitClickListener;
		return dt;
	}
	
	public void show() {
		int[] minutes = { 0 };
		final UIArrayDatePickerView picker = new UIArrayDatePickerView(context, minutes);
		picker.initDatePicker(R.layout.view_spinnerwheel_picker_date);
		// The default and the range, maximum first, are applied before resetCurrent.
		picker.setCalendar(calendarDefault);
		picker.setCalendarRange(calendarMax, calendarMin);
		picker.resetCurrent();

		View view = View.inflate(context, R.layout.view_dialog_date, null);
		ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
		date_time_container.addView(picker);

		TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
		titleView.setText(title);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		// The tag lets onClick read the picker's Calendar without a field.
		okBtn.setTag(picker);
		
		// Kept in a field so that either button can dismiss it. A touch outside also closes it
		// without calling the listener.
		appDialog2 = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog, view);
		appDialog2.setCanceledOnTouchOutside(true);
		appDialog2.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(context, v);
			appDialog2.dismiss();
			break;
		case R.id.okBtn:
			if(onSubmitClickListener != null){
				// The picker is taken from the OK button's tag, which show() set.
				onSubmitClickListener.onSubmitClick(((UIArrayDatePickerView) v.getTag()).getCalendar());
			}
			appDialog2.dismiss();
			break;
		}
	}
}
