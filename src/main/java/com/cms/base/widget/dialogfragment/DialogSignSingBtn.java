/*
 * Shows the attendance choice. getInstance stores canSign in the arguments and keeps the listener
 * on the instance. onCreateView builds a titled DialogBody panel with no text, adds the sign-in
 * button only when canSign is true, and always adds the trace button. Both buttons request the
 * dismiss before calling the listener.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.activity.R;

/**
 * The attendance choice: "签到" (sign in, only on one's own attendance) and "查看轨迹" (the day's
 * trace). Each button closes the dialog and calls its listener method.
 */
public class DialogSignSingBtn extends DialogFragment {
	private static final String CAN_SIGN = "can_sign";

	private OnSignBtnClickListener onSignBtnClickListener;

	public static DialogSignSingBtn getInstance(OnSignBtnClickListener listener, boolean canSign) {
		DialogSignSingBtn dialog = new DialogSignSingBtn();
		Bundle args = new Bundle();
		args.putBoolean(CAN_SIGN, canSign);
		dialog.setArguments(args);
		dialog.onSignBtnClickListener = listener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout panel = DialogBody.create(getActivity(), "考勤", null);
		// When canSign is false, the trace button is alone in the row and, with weight 1, takes
		// its full width.
		if (getArguments().getBoolean(CAN_SIGN)) {
			DialogBody.addButton(panel, "签到", true).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss is requested before the listener runs, the reverse of the order
					// used by the alert and unbind dialogs.
					dismiss();
					if (onSignBtnClickListener != null) {
						onSignBtnClickListener.onSignAdd();
					}
				}
			});
		}
		DialogBody.addButton(panel, "查看轨迹", false).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A null listener leaves the tap with no effect other than closing the dialog.
				if (onSignBtnClickListener != null) {
					onSignBtnClickListener.onSignTrace();
				}
			}
		});
		return panel;
	}

	public interface OnSignBtnClickListener {
		void onSignAdd();

		void onSignTrace();
	}
}
