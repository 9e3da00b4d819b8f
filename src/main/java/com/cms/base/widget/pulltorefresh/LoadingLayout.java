package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * The header (or footer) shown while a PullToRefreshBase is pulled: a spinner, the state label and
 * the last-updated label under it. Built in code.
 */
public class LoadingLayout extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;
	private CharSequence mPullLabel;
	private final CharSequence mReleaseLabel;
	private final CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.INVISIBLE);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.DKGRAY);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(mLabel);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mSubLabel);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
		addView(texts, lp);
		mPullLabel = context.getString(footer ? R.string.ptr_pull_up_label : R.string.ptr_pull_down_label);
		mReleaseLabel = context.getString(R.string.ptr_release_label);
		mRefreshingLabel = context.getString(R.string.str_loading);
		reset();
	}

	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (mProgress.getVisibility() != View.VISIBLE) {
			mLabel.setText(pullLabel);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	CharSequence getLabel() {
		return mLabel.getText();
	}

	void pullToRefresh() {
		mLabel.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
	}

	void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}

	void reset() {
		mProgress.setVisibility(View.INVISIBLE);
		mLabel.setText(mPullLabel);
	}
}
