/*
 * Shows an alert dialog for a delay request. The dialog holds the given title, a completion-time
 * picker starting at now and bounded above by now, and an editable text prefilled with the given
 * content. OK passes the picked Calendar and the text to the listener as an Object array, and
 * Cancel dismisses the dialog and notifies it. The listener is read only when a button is clicked,
 * so it can be set before or after show.
 */
package com.cms.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIArrayDatePickerView;

import java.util.Calendar;

public class WorkTaskDelayDialog {

	private TextView dlg_title_tv;
	private UIArrayDatePickerView completeTime_uv;
	private EditText delay_content_et;
	private Button cancelBtn;
	private Button okBtn;
	private DialogUtils.OnDialogListener<Object[]> onDialogListener;

	private Context context;
	private String dlgTitle;
	private String content;

	public WorkTaskDelayDialog(Context context, String dlgTitle, String content) {
		this.context = context;

		this.dlgTitle = dlgTitle;
		this.content = content;
	}

	public void show() {
		View view = View.inflate(context, R.layout.worktask_show_optionmenu_delay, null);

		dlg_title_tv = (TextView) view.findViewById(R.id.delay_title);
		completeTime_uv = (UIArrayDatePickerView) view.findViewById(R.id.worktask_new_require_complete_time);

		delay_content_et = (EditText) view.findViewById(R.id.worktask_request_delay_content);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		okBtn = (Button) view.findViewById(R.id.okBtn);

		dlg_title_tv.setText(dlgTitle);
		delay_content_et.setText(content);
		completeTime_uv.setCalendar(Calendar.getInstance());
		completeTime_uv.setCalendarRange(null, Calendar.getInstance());
		completeTime_uv.resetCurrent();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		// builder.show creates and displays the dialog; the buttons are wired after it so that
		// they can dismiss this instance.
		final AlertDialog alertDialog = builder.show();

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (onDialogListener != null) {
					onDialogListener.onDialogCancel();
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar ccal = completeTime_uv.getCalendar();
				// With no picked time, a toast is shown and the dialog stays open.
				if (ccal == null) {
					Toast.makeText(context, "请选择完成时间！", Toast.LENGTH_SHORT).show();
					return;
				}

				alertDialog.dismiss();
				if (onDialogListener != null) {
					// Element 0 is the Calendar and element 1 is the text as typed.
					Object[] os = { ccal, delay_content_et.getText().toString() };
					onDialogListener.onDialogSubmit(os);
				}
			}
		});

	}

	public DialogUtils.OnDialogListener<Object[]> getOnDialogListener() {
		return onDialogListener;
	}

	/**
	 * Returns this so that it can be chained with the constructor and show.
	 */
	public WorkTaskDelayDialog setOnDialogListener(DialogUtils.OnDialogListener<Object[]> onDialogListener) {
		this.onDialogListener = onDialogListener;
		return this;
	}

}
