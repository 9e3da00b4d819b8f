/*
 * Builds dialog content in code instead of from a layout. create returns a vertical panel holding
 * an optional title, an optional text and, as its last child, an empty horizontal row. addButton
 * finds that row as the panel's last child and appends an equal-width button to it. Callers must
 * add no other view to the panel after create, or addButton would cast the wrong child.
 */
package com.cms.base.widget.dialogfragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain body the dialogs of this package build in code: a white rounded panel with a title,
 * a text and a row of buttons.
 */
final class DialogBody {
	private static final int COLOR_TITLE = Color.parseColor("#333333");
	private static final int COLOR_CONTENT = Color.parseColor("#666666");
	private static final int COLOR_PRIMARY = Color.parseColor("#2C7BE5");

	private DialogBody() {
	}

	/** The panel with its title and text; add buttons to getButtonRow(panel). */
	static LinearLayout create(Context context, String title, CharSequence content) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// The padding is 16dp; on a density-2 screen that is 32px on every side, and the same
		// value is used below as the text's top and bottom gap.
		int padding = (int) (16 * density);
		panel.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(8 * density);
		panel.setBackgroundDrawable(background);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(17);
			titleView.setTextColor(COLOR_TITLE);
			titleView.setGravity(Gravity.CENTER);
			panel.addView(titleView);
		}
		if (content != null) {
			TextView contentView = new TextView(context);
			contentView.setText(content);
			contentView.setTextSize(15);
			contentView.setTextColor(COLOR_CONTENT);
			// Long text is held to 15 lines and scrolls inside its own view through the movement
			// method.
			contentView.setMaxLines(15);
			contentView.setMovementMethod(new ScrollingMovementMethod());
			contentView.setPadding(0, padding, 0, padding);
			panel.addView(contentView);
		}
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		panel.addView(row);
		return panel;
	}

	/** Adds a button to the panel's button row; the primary one is filled blue. */
	static Button addButton(LinearLayout panel, String text, boolean primary) {
		Context context = panel.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// This relies on create having added the button row last.
		LinearLayout row = (LinearLayout) panel.getChildAt(panel.getChildCount() - 1);
		Button button = new Button(context);
		button.setText(text);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(4 * density);
		background.setColor(primary ? COLOR_PRIMARY : Color.parseColor("#EEEEEE"));
		button.setBackgroundDrawable(background);
		button.setTextColor(primary ? Color.WHITE : COLOR_TITLE);
		// Width 0 with weight 1 gives each button an equal share of the row: two buttons each take
		// half, less their 6dp margins on both sides.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (40 * density), 1f);
		int margin = (int) (6 * density);
		lp.setMargins(margin, 0, margin, 0);
		row.addView(button, lp);
		return button;
	}
}
