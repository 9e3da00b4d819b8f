/*
 * Base dialog for bottom-sheet pickers. Subclasses pass up to six labels, and the constructor
 * stacks white 48dp buttons over a light gray panel, then adds a separate cancel button. The
 * window is docked at the bottom at full width with a transparent window background.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cms.activity.R;

/**
 * A menu that slides up from the bottom of the screen: one button per choice, with the ids
 * R.id.btn1, btn2… in order, and "取消" below. A choice closes the menu and is handed to the
 * listener as the clicked button (its id tells which).
 */
abstract class BottomMenu extends Dialog {
	/**
	 * Caps the number of choices at six; a seventh label would index past this array and throw.
	 */
	private static final int[] BUTTON_IDS = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6 };

	protected BottomMenu(Context context, final View.OnClickListener listener, String[] choices) {
		super(context, R.style.CustomDialog);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// 48dp in pixels, e.g. 96 px at density 2.
		int height = (int) (48 * density);
		for (int i = 0; i < choices.length; i++) {
			Button button = makeButton(context, choices[i]);
			button.setId(BUTTON_IDS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is dismissed first, so it is already closed when the listener
					// receives the button.
					dismiss();
					listener.onClick(v);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			// A one-pixel gap lets the gray panel show through as a divider between buttons.
			lp.bottomMargin = 1;
			panel.addView(button, lp);
		}
		Button cancel = makeButton(context, "取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// A 6dp gap sets cancel apart from the choices.
		lp.topMargin = (int) (6 * density);
		panel.addView(cancel, lp);
		setContentView(panel);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Transparent, so only the panel itself is visible around the buttons.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWindowAnimations(R.style.AnimationsPopMenuFromBottom);
	}

	private static Button makeButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(Color.parseColor("#333333"));
		button.setBackgroundColor(Color.WHITE);
		return button;
	}
}
