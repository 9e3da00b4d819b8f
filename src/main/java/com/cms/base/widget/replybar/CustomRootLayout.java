/*
 * Follows the soft keyboard through changes in its own size and drives the first PanelLayout found
 * below it. onMeasure compares each height with the last one it accepted, hiding the panel on a
 * shrink and showing it on a growth while the keyboard flag is set. onLayout sets that flag by
 * comparing the bottom edge with the largest bottom seen so far. onGlobalLayout takes a height
 * change as the keyboard height, stores it through KeyboardUtil and resizes the panel when a new
 * value was stored.
 */
package com.cms.base.widget.replybar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root of the detail screens with a reply bar: the RelativeLayout form of CustomRootFrameLayout.
 * It infers the soft keyboard's show and hide from changes in its own height, saves the keyboard
 * height, and tells the PanelLayout under it (searched from the listener's root view, if any) to
 * step aside or come back.
 */
public class CustomRootLayout extends RelativeLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {
	private static final String TAG = "CustomRootLayout";

	/**
	 * Fallback of 50 pixels, replaced in init by the platform's status_bar_height dimension when
	 * getIdentifier finds it (a result of 0 means not found).
	 */
	private int mStatusBarHeight = 50;
	private int mOldHeight = -1;
	private int mLastHeight = 0;
	/**
	 * Largest bottom edge seen; 0 until the first layout, so that pass only records it.
	 */
	private int maxBottom = 0;
	private boolean mIsKeyboardShowing = false;
	private PanelLayout mPanelLayout;
	private OnCustomRootLayoutListener onCustomRootLayoutListener;

	public CustomRootLayout(Context context) {
		super(context);
		init();
	}

	public CustomRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			mStatusBarHeight = getResources().getDimensionPixelSize(id);
		}
	}

	public void setOnCustomRootLayoutListener(OnCustomRootLayoutListener onCustomRootLayoutListener) {
		this.onCustomRootLayoutListener = onCustomRootLayoutListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (mOldHeight < 0) {
			mOldHeight = heightSize;
		} else {
			// Shrinking means the keyboard came up; growing means it went away.
			int offset = mOldHeight - heightSize;
			// Example: 1920 to 1200 gives offset 720, so the panel hides. A growth of exactly the
			// status bar height leaves mOldHeight as it was, so later passes still compare against
			// the older height.
			if (offset != 0 && offset != -mStatusBarHeight) {
				mOldHeight = heightSize;
				PanelLayout panel = getPanelLayout();
				if (panel != null) {
					if (offset > 0) {
						panel.setIsHide(true);
					} else if (mIsKeyboardShowing) {
						panel.setIsShow(true);
					}
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (Math.abs(maxBottom - b) == mStatusBarHeight) {
			return;
		}
		if (maxBottom != 0) {
			// Example: maxBottom 1920 and b 1200 mean the keyboard is up; b back at 1920 clears
			// the flag.
			mIsKeyboardShowing = b < maxBottom;
			PanelLayout panel = getPanelLayout();
			if (panel != null) {
				panel.setIsKeyboardShowing(mIsKeyboardShowing);
			}
		}
		maxBottom = Math.max(maxBottom, b);
	}

	@Override
	public void onGlobalLayout() {
		int curHeight = getHeight();
		if (mLastHeight == 0) {
			mLastHeight = curHeight;
			return;
		}
		if (mLastHeight == curHeight) {
			return;
		}
		int keyboardHeight = Math.abs(mLastHeight - curHeight);
		if (keyboardHeight == mStatusBarHeight) {
			return;
		}
		mLastHeight = curHeight;
		PanelLayout panel = getPanelLayout();
		// saveKeyboardHeight returns false for a height already stored, so the panel is resized
		// only when a new height was saved and its height differs from the clamped panel height.
		if (KeyboardUtil.saveKeyboardHeight(getContext(), keyboardHeight) && panel != null
				&& panel.getHeight() != KeyboardUtil.getValidPanelHeight(getContext())) {
			Log.d(TAG, "refresh panel height");
			panel.refreshHeight();
		}
	}

	private PanelLayout getPanelLayout() {
		// A null result is not kept, so the search repeats on later calls until a PanelLayout
		// turns up; once found it stays cached even if the listener changes.
		if (mPanelLayout == null) {
			View root = onCustomRootLayoutListener != null
					? onCustomRootLayoutListener.getPanelLayoutRootView() : this;
			mPanelLayout = findPanelLayout(root);
		}
		return mPanelLayout;
	}

	/**
	 * Depth-first in child order, returning the first match, which may be the view itself.
	 */
	private static PanelLayout findPanelLayout(View view) {
		if (view instanceof PanelLayout) {
			return (PanelLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				PanelLayout panel = findPanelLayout(group.getChildAt(i));
				if (panel != null) {
					return panel;
				}
			}
		}
		return null;
	}

	public interface OnCustomRootLayoutListener {
		/** The view under which the reply bar's PanelLayout is searched. */
		View getPanelLayoutRootView();
	}
}
