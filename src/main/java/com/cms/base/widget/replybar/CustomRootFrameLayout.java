/*
 * Root frame layout that infers soft-keyboard visibility and height from its own size changes and
 * passes them to the first PanelLayout in its view tree. onMeasure hides or shows the panel on
 * height changes, onLayout tracks the largest bottom to decide keyboard visibility, and
 * onGlobalLayout saves height deltas as keyboard height and refreshes the panel. All three skip
 * shifts equal to the status bar height; onMeasure skips only growth by that amount.
 */
package com.cms.base.widget.replybar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class CustomRootFrameLayout extends FrameLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {

	// 系统顶部状态栏
	private static final String STATUS_BAR_NAME = "status_bar_height";
	private static final String STATUS_BAR_DEF_PACKAGE = "android";
	private static final String STATUS_BAR_DEF_TYPE = "dimen";
	/**
	 * Fallback used when the status_bar_height dimension cannot be found.
	 */
	private int mStatusBarHeight = 50;
	private boolean mAlreadyGetStatusBarHeight = false;

	private static final String TAG = "JFrame.CustomRootLayout";

	public CustomRootFrameLayout(Context context) {
		super(context);
		init();
	}

	public CustomRootFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomRootFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private CustomRootLayout.OnCustomRootLayoutListener onCustomRootLayoutListener;

	public CustomRootLayout.OnCustomRootLayoutListener getOnCustomRootLayoutListener() {
		return onCustomRootLayoutListener;
	}

	public void setOnCustomRootLayoutListener(
			CustomRootLayout.OnCustomRootLayoutListener onCustomRootLayoutListener) {
		this.onCustomRootLayoutListener = onCustomRootLayoutListener;
	}

	/**
	 * -1 until the first measure, then the height of the last measure that counted as a change.
	 */
	private int mOldHeight = -1;
	private PanelLayout mPanelLayout;

	private void init() {
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		// getIdentifier returns 0 for a missing resource, leaving the default height and the flag
		// false.
		if (!mAlreadyGetStatusBarHeight) {
			int i = getResources().getIdentifier(STATUS_BAR_NAME,
					STATUS_BAR_DEF_TYPE, STATUS_BAR_DEF_PACKAGE);
			if (i > 0) {
				mStatusBarHeight = getResources().getDimensionPixelSize(i);
				mAlreadyGetStatusBarHeight = true;
				Log.d(TAG,
						String.format("Get status bar height %d",
								mStatusBarHeight));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		Log.d(TAG, "onMeasure, width: " + widthSize + " height: " + heightSize);

		if (heightSize >= 0) {
			// 首次测量时记录高度
			if (mOldHeight < 0) {
				mOldHeight = heightSize;
			}
			// 比较键盘高度
			else {
				// Positive f means the height shrank, e.g. 1920 to 1100 gives 820; negative means
				// it grew.
				int f = mOldHeight - heightSize;

				if (f == 0) {
					Log.d(TAG, f + " == 0 break;");
				}
				// 键盘高度与状态栏高度一致时。跳过此判定
				else if (f == -mStatusBarHeight) {
					Log.w(TAG, String.format(
							"offset just equal statusBar height %d", f));
				} else {
					// Only a real change becomes the new baseline; zero or status-bar-sized growth
					// leaves mOldHeight as it was.
					mOldHeight = heightSize;
					PanelLayout bottom = getChildPanelLayout(this);
					if (bottom == null) {
						Log.d(TAG, "bottom == null break;");
					} else if (f > 0) {
						bottom.setIsHide(true);
					} else {
						// Growth reopens the panel only while onLayout last reported the keyboard
						// as showing.
						if (mIsKeyboardShowing) {
							bottom.setIsShow(true);
						}
					}
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * With a listener set, the search starts from the listener's root view instead of this layout;
	 * the result is cached in mPanelLayout either way.
	 */
	private PanelLayout getChildPanelLayout(View parent) {
		View root = parent;
		if (onCustomRootLayoutListener != null) {
			if (mPanelLayout != null) {
				return mPanelLayout;
			}
			root = onCustomRootLayoutListener.getPanelLayoutRootView();
		}

		return getPanelLayout(root);
	}
	
	/**
	 * Depth-first search, root included, returning the first PanelLayout in child order; on null
	 * nothing is cached, so the next call searches again.
	 */
	private PanelLayout getPanelLayout(View root) {
		if (mPanelLayout != null) {
			return mPanelLayout;
		}

		if (root instanceof PanelLayout) {
			mPanelLayout = (PanelLayout) root;
			return mPanelLayout;
		}

		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				PanelLayout layout = getPanelLayout(((ViewGroup) root)
						.getChildAt(i));
				if (layout != null) {
					mPanelLayout = layout;
					return mPanelLayout;
				}
			}
		}

		return null;
	}

	@Override
	public void requestLayout() {
		// Resolves and caches the panel before each layout request.
		getChildPanelLayout(this);
		super.requestLayout();

	}

	private boolean mIsKeyboardShowing = false;
	
	/**
	 * Records visibility for onMeasure and forwards it to the panel when one exists.
	 */
	protected void onKeyboardShowing(boolean isShowing) {
		mIsKeyboardShowing = isShowing;
		PanelLayout bottom = getChildPanelLayout(this);
		if (bottom != null) {
			bottom.setIsKeyboardShowing(isShowing);
		}
	}

	/** 记录的最大Bottom */
	private int maxBottom = 0;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// 状态栏消失时
		if (Math.abs(maxBottom - bottom) == mStatusBarHeight) {
			Log.w(TAG,
					String.format(
							"customRootLayout on layout get max bottom value offset just equal statusBar height %d",
							mStatusBarHeight));
		} else {
			// maxBottom of 0 means no layout yet, so the first pass only records its bottom;
			// afterwards a bottom at or above the maximum means hiding, anything lower showing,
			// e.g. max 1920 and bottom 1100 gives showing.
			if (bottom >= maxBottom && maxBottom != 0) {
				Log.d(TAG, "keyboard hiding");
				onKeyboardShowing(false);
			}
			// adjustResize后softKeyboard弹出
			else if (maxBottom != 0) {
				Log.d(TAG, "keyboard showing");
				onKeyboardShowing(true);
			}

			// 记录最大的Bottom
			if (maxBottom < bottom) {
				maxBottom = bottom;
			}
		}
	}

	/**
	 * Zero until a nonzero height is seen, so zero heights never set a baseline.
	 */
	private int mLastHeight = 0;

	@Override
	public void onGlobalLayout() {
		int curHeight = getHeight();

		if (mLastHeight == 0) {
			mLastHeight = curHeight;
		} else if (mLastHeight != curHeight) {

			// Shrinking and growing both give a positive value, e.g. 1920 to 1100 or 1100 to 1920
			// gives 820.
			int keyboardHeight = Math.abs(mLastHeight - curHeight);
			if (keyboardHeight == mStatusBarHeight) {
				Log.w(TAG,
						String.format(
								"On global layout change get keyboard height just equal statusBar height %d",
								keyboardHeight));
				return;
			}

			// A status-bar-sized change returned above without moving the baseline.
			mLastHeight = curHeight;

			// 获取有效的键盘高度成功
			boolean isKeyboardHeightChanged = KeyboardUtil.saveKeyboardHeight(
					getContext(), keyboardHeight);
			// The panel is refreshed only when saveKeyboardHeight returned true and its current
			// height differs from getValidPanelHeight.
			PanelLayout panelLayout = getChildPanelLayout(this);
			if (isKeyboardHeightChanged && panelLayout != null) {
				// 刷新Panel高度
				int tempHeight = panelLayout.getHeight();
				int correctHeight = KeyboardUtil
						.getValidPanelHeight(getContext());
				if (tempHeight != correctHeight) {
					Log.d(TAG, "refresh panel height");
					panelLayout.refreshHeight();
				}
			}
		}
	}
}
