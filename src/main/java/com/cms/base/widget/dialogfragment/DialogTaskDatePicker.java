/*
 * Shows a titled dialog combining a wheel date picker with a free-text field. getInstance places
 * only the title in the arguments; the default date, the upper and lower bounds and the listener
 * go straight into fields. onCreateView builds the picker from those fields and places it in a
 * container of the inflated layout. onResume fixes the window size and opens the keyboard, and OK
 * hands the picked calendar and the typed text to the listener before dismissing.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.UIArrayDatePickerView;
import com.cms.common.Util;

import java.util.Calendar;

public class DialogTaskDatePicker extends DialogFragment implements View.OnClickListener {

	/**
	 * Set by getInstance and read once in onCreateView to configure the picker.
	 */
	private Calendar maxCalendar, minCalendar, defaultCalendar;
	private UIArrayDatePickerView picker;

	/**
	 * Argument key for the title; onCreate reads it back with the same key.
	 */
	public static final String TITLE = "title";

	private String title;

	private EditText etContent;

	private OnSubmitClickListener onSubmitClickListener;

	public DialogTaskDatePicker() {
	}

	/**
	 * @param title    日期选择名称
	 * @param defaultCalendar    默认显示的日期
	 * @param maxCalendar   最大显示日期
	 * @param minCalendar    最小显示日期
	 */
	public static DialogTaskDatePicker getInstance(String title, Calendar defaultCalendar, Calendar maxCalendar, Calendar minCalendar
		 ,OnSubmitClickListener onSubmitClickListener) {
		DialogTaskDatePicker dialogFragment = new DialogTaskDatePicker();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		
		//传这些变量是为了设置显示效果
		dialogFragment.maxCalendar = maxCalendar ;
		dialogFragment.minCalendar = minCalendar ;
		dialogFragment.defaultCalendar = defaultCalendar ;
		dialogFragment.onSubmitClickListener=onSubmitClickListener;
		
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

		// 初始化参数
		Bundle argumentsBundle = getArguments();
		this.title = argumentsBundle.getString(TITLE);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int[] minuteArr = {0};
		picker = new UIArrayDatePickerView(getActivity(), minuteArr);
		picker.initDatePicker(R.layout.view_spinnerwheel_picker_date);
		// Order matters here: the default date is applied first, then the range (max before min,
		// matching the parameter order), and only then resetCurrent.
		picker.setCalendar(defaultCalendar);
		picker.setCalendarRange(maxCalendar, minCalendar);
		picker.resetCurrent();

		View view = View.inflate(getActivity(),
				R.layout.view_dialog_date_fragment, null);
	
		// Container that receives the picker, which is built in code rather than declared in the
		// layout.
		ViewGroup date_time_container = (ViewGroup) view.findViewById(R.id.dialog_date_time_container);
		//将日期时间选择器添加到视图中
		date_time_container.addView(picker);
		
		TextView titleView = (TextView) view
				.findViewById(R.id.textview_alert_title);
		titleView.setText(title);
		
		etContent = (EditText) view.findViewById(R.id.etContent);
		
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
	
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// 340 by 330 dp is converted to pixels for the current screen density; the window size is
		// set here because getDialog() has a window by this point.
		int width = Util.dp2px(getActivity(), 340);
		int height = Util.dp2px(getActivity(), 330);
		getDialog().getWindow().setLayout(width, height);
		Util.showSoftInputWindow(getActivity(),etContent);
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
			if(onSubmitClickListener != null) {
				// Reports the picker's current calendar, whatever the user scrolled to, together
				// with the typed text, which may be empty.
				onSubmitClickListener.onSubmitClick(picker.getCalendar(),etContent.getText().toString());
			}
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 点击确定按钮选择日期
	 */
	public interface OnSubmitClickListener {
		public void onSubmitClick(Calendar calendar,String text);
	}
}
