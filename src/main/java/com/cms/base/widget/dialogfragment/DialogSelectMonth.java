/*
 * Builds a month picker inside a DefaultCircleCornerDialog rather than a fragment, and hands the
 * picked Calendar to a listener of the single-Calendar type declared in DialogSelectTime.
 * getInstance stores the context, title, bounds and listener. Each call to show() creates a new
 * picker and a new dialog and keeps the dialog in appDialog2, which onClick then dismisses.
 */
package com.cms.base.widget.dialogfragment;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.base.widget.dialogfragment.DialogSelectTime.OnSubmitClickListener;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogSelectMonth implements OnClickListener
{

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DialogSelectMonth()
	{
	}

	/**
	 * Assigned in show(). onClick dismisses through it, so it refers to the dialog that was shown
	 * most recently.
	 */
	private DefaultCircleCornerDialog appDialog2;
	private Context context;
	private String title;
	private Calendar calendarDefault;
	private Calendar calendarMax;
	private Calendar calendarMin;

	private OnSubmitClickListener onSubmitClickListener;

	public static DialogSelectMonth getInstance(Context context, String title, Calendar defalut, Calendar max, Calendar min,
			OnSubmitClickListener onSubmitClickListener)
	{
		DialogSelectMonth dt = new DialogSelectMonth();
		dt.context = context;
		dt.title = title;
		dt.calendarDefault = defalut;
		dt.calendarMax = max;
		dt.calendarMin = min;
		dt.onSubmitClickListener = onSubmitClickListener;
		return dt;
	}

	public void show()
	{

		// Uses the same single-zero minute array as the date-time dialog, but loads the month
		// layout and never turns on hour or minute display.
		int[] minutes = { 0 };
		UIArrayDatePickerView isvDate = new UIArrayDatePickerView(context, minutes);
		isvDate.initDatePicker(R.layout.view_spinnerwheel_picker_month);
		isvDate.setCalendar(calendarDefault);
		isvDate.setCalendarRange(calendarMax, calendarMin);
		isvDate.resetCurrent();

		View view = View.inflate(context, R.layout.view_dialog_date, null);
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

		// A tap outside the dialog cancels it without calling the listener.
		appDialog2 = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog, view);
		appDialog2.setCanceledOnTouchOutside(true);
		appDialog2.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancelBtn:
				Util.hideSoftInputWindow(context, v);
				appDialog2.dismiss();
				break;
			case R.id.okBtn:

				if (onSubmitClickListener != null)
				{
					// The picker is read back from the tag that show() set on the OK button.
					onSubmitClickListener.onSubmitClick(((UIArrayDatePickerView) v.getTag()).getCalendar());
				}

				appDialog2.dismiss();
				break;
		}
	}
}
