/*
 * Builds the dialog's content in code under the CustomDialog style: a vertical, centred panel on a
 * rounded, mostly opaque black background, with an indeterminate spinner above a white message
 * line. setMsg replaces the message text.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * The main screen's waiting dialog (connecting, loading): a spinner over a message. It does not
 * close on a touch outside.
 */
public class MainProgressDialog extends Dialog {
	private final TextView msgView;

	public MainProgressDialog(Context context) {
		super(context, R.style.CustomDialog);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		// Sizes are in dp scaled by density; at density 2 the padding of 20 becomes 40 px and the
		// corner radius becomes 16 px.
		int padding = (int) (20 * density);
		panel.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(background);
		panel.addView(new ProgressBar(context));
		msgView = new TextView(context);
		msgView.setTextColor(Color.WHITE);
		msgView.setPadding(0, (int) (10 * density), 0, 0);
		panel.addView(msgView);
		setContentView(panel);
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		msgView.setText(msg);
	}
}
