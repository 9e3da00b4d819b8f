/*
 * Provides a small boxed progress indicator. The three-argument constructor inflates
 * view_dialog_progress into this LinearLayout and then looks up its text view and progress bar. It
 * gives the box a minimum width, a popup background, wrap-content params and a vertical
 * orientation. The two setters pass text and visibility straight to those looked-up children.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Android 进度view
 * 
 */
public class UIProgressView extends LinearLayout {
	
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	public UIProgressView(Context context) {
		// Both shorter constructors chain to the three-argument one, so inflation and setup always
		// happen.
		this(context, null);
	}

	public UIProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UIProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflation must come first, because initContext looks the children up by id in the
		// inflated content.
		inflate(context, R.layout.view_dialog_progress, this);
		initContext(context);
	}

	private void initContext(Context context) {
		mProgressText = (TextView) findViewById(R.id.textview_progress_text);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		// The minimum width is computed with Util.dp2px for 100 on the given context.
		setMinimumWidth(Util.dp2px(context, 100));
		setBackgroundResource(R.drawable.abc_popupwindow_background);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
	}

	public void setProgressText(CharSequence text) {
		mProgressText.setText(text);
	}
	public void setProgressVisibility(int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE, and affects only the bar; the text keeps its
		// visibility.
		mProgressBar.setVisibility(visibility);
	}

}
