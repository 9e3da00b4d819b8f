package com.cms.base.widget.replybar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The reply bar's bottom panel (faces, attachments). It takes the keyboard's height, steps aside
 * while the soft keyboard is up (CustomRootLayout tells it so), and comes back when the keyboard
 * goes if it was open before.
 */
public class PanelLayout extends FrameLayout {
	private boolean mIsHide = false;
	private boolean mIsKeyboardShowing = false;

	public PanelLayout(Context context) {
		super(context);
		refreshHeight();
	}

	public PanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight();
	}

	public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshHeight();
	}

	/** Sizes the panel to the last keyboard height KeyboardUtil saved. */
	public void refreshHeight() {
		int height = KeyboardUtil.getValidPanelHeight(getContext());
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		if (lp.height != height) {
			lp.height = height;
			requestLayout();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshHeight();
	}

	public void setIsKeyboardShowing(boolean isKeyboardShowing) {
		mIsKeyboardShowing = isKeyboardShowing;
	}

	/** The root shrank for the keyboard: the panel gives up its place. */
	public void setIsHide(boolean isHide) {
		if (isHide && getVisibility() == View.VISIBLE) {
			mIsHide = true;
			super.setVisibility(View.GONE);
		}
	}

	/** The root grew back: the panel returns if it stepped aside for the keyboard. */
	public void setIsShow(boolean isShow) {
		if (isShow && mIsHide) {
			mIsHide = false;
			super.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Opening the panel by hand while the keyboard is up waits until the keyboard goes.
		if (visibility == View.VISIBLE && mIsKeyboardShowing) {
			mIsHide = true;
			return;
		}
		if (visibility != View.VISIBLE) {
			mIsHide = false;
		}
		super.setVisibility(visibility);
	}
}
