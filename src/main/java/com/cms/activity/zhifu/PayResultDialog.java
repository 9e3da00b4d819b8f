/*
 * Lets a caller show a recharge result and hear when it closes. getInstance keeps the outcome,
 * both texts and the listener in plain fields. onCreateView finds the views and onViewCreated
 * fills them from those fields, so the fields must be set before the dialog is shown. onStart
 * sizes the window. Both the button and the back key close the dialog through onDismiss, which is
 * where the listener is called.
 */
package com.cms.activity.zhifu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Shows whether a recharge was paid: the success picture and tip only when isSuccess, the failure
 * ones otherwise. Every dismissal, by the button or by back, tells the listener.
 */
public class PayResultDialog extends DialogFragment implements View.OnClickListener {
	ImageView result_iv;
	private TextView result_tv;
	private TextView result_msg_tip_tv;
	Button left_btn;
	boolean isSuccess;
	String tip;
	String msg;
	private OnDialogDismissListener onDialogDismissListener;

	public interface OnDialogDismissListener {
		void onDismiss();
	}

	/**
	 * A null listener is allowed because onDismiss checks for it. A null or empty tip falls back
	 * to the default text for the outcome.
	 */
	public static PayResultDialog getInstance(boolean isSuccess, String tip, String msg, OnDialogDismissListener onDialogDismissListener) {
		PayResultDialog dialog = new PayResultDialog();
		dialog.isSuccess = isSuccess;
		dialog.tip = tip;
		dialog.msg = msg;
		dialog.onDialogDismissListener = onDialogDismissListener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Being cancelable lets back close the dialog, and that path still reaches onDismiss and
		// the listener.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is used as an embedded view, so the sizing is
		// skipped then. The width is 80% of the screen with the fraction cut off: a 1080 px screen
		// gives 864.
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the root's layout params, so the window size comes
		// only from onStart.
		View dialogView = inflater.inflate(R.layout.view_pay_result_dialog, null);
		result_iv = (ImageView) dialogView.findViewById(R.id.result_iv);
		result_tv = (TextView) dialogView.findViewById(R.id.result_tv);
		result_msg_tip_tv = (TextView) dialogView.findViewById(R.id.result_msg_tip_tv);
		left_btn = (Button) dialogView.findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		return dialogView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isSuccess) {
			result_iv.setImageResource(R.drawable.dashangchengong);
			result_tv.setText(Util.isNullOrEmpty(tip) ? "付款成功" : tip);
		} else {
			result_iv.setImageResource(R.drawable.dashangshibai);
			result_tv.setText(Util.isNullOrEmpty(tip) ? "付款失败" : tip);
		}
		// When msg is null or empty the second line is GONE and takes no space.
		if (Util.isNullOrEmpty(msg)) {
			result_msg_tip_tv.setVisibility(View.GONE);
		} else {
			result_msg_tip_tv.setVisibility(View.VISIBLE);
			result_msg_tip_tv.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super.onDismiss runs before the listener, so the dialog is already dismissed when the
		// listener runs.
		super.onDismiss(dialog);
		if (onDialogDismissListener != null) {
			onDialogDismissListener.onDismiss();
		}
	}
}
