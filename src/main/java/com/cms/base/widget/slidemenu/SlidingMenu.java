/*
 * Lays a content view over a menu view and slides the content sideways with translationX to
 * uncover the menu. One offset, 0 when closed and getMenuWidth() when open, is moved by slideTo
 * (at once or through a ValueAnimator) and by drags; applyOffset copies it to the content, and
 * dispatchDraw uses it for the fade and the shadow. onLayout fits the menu to the width minus the
 * behind offset and, unless an animation runs, snaps the offset to the open or closed state.
 * onInterceptTouchEvent decides which touches become drags, and onTouchEvent settles a drag open
 * or closed on release.
 */
package com.cms.base.widget.slidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A content view lying over a menu view. Opening the menu slides the content aside (to the right
 * for a LEFT menu, to the left for a RIGHT one) until only the behind offset of it still shows;
 * a swipe on the content or toggle() opens and closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** A swipe opens the menu only from the content's edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int MARGIN_DP = 48;
	private static final int ANIMATION_MS = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private boolean mSlidingEnabled = true;
	private boolean mOpen;
	/** How far the content is slid aside, 0 (closed) to the menu's width (open). */
	private int mOffset;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;
	private ValueAnimator mAnimator;
	private OnOpenListener mOnOpenListener;
	private OnOpenedListener mOnOpenedListener;
	private OnCloseListener mOnCloseListener;

	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX, mDownY;
	private boolean mCandidate, mDragging;
	private int mDragStartOffset;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Width of the edge strip used by TOUCHMODE_MARGIN, e.g. 48 dp at density 3 gives 144 px.
		mMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// Index 0 puts the menu below the content, since a FrameLayout draws its children in
		// order.
		addView(menu, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Gives a newly set content the current offset at once.
		applyOffset();
	}

	/** LEFT or RIGHT: the side the menu lies on. */
	public void setMode(int mode) {
		mMode = mode;
		// onLayout places the menu on the mode's side, so the layout must run again.
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** The width of content still showing while the menu is open, in pixels. */
	public void setBehindOffset(int behindOffset) {
		mBehindOffset = behindOffset;
		// The menu's width depends on this value, so the layout must run again.
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** How much the menu darkens as it hides, 0 to 1. */
	public void setFadeDegree(float fadeDegree) {
		// Read only at the next draw; nothing is invalidated here.
		mFadeDegree = fadeDegree;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (mOnOpenListener != null) {
			// Called before the slide starts, even when the menu is already open.
			mOnOpenListener.onOpen();
		}
		mOpen = true;
		// Before the first layout the width is 0, so the offset jumps to 0; onLayout then opens it
		// fully because mOpen is already true.
		slideTo(getMenuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mOpen = false;
		slideTo(0, animate);
	}

	private int getMenuWidth() {
		// Example: width 1080 with behind offset 200 gives 880; never below 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(int offset, boolean animate) {
		if (mAnimator != null) {
			// A cancelled animation sets its own mCancelled flag, so its end callback does not
			// report a finish.
			mAnimator.cancel();
		}
		// The instant path still calls onSlideFinished, so listeners fire even when the offset
		// does not change.
		if (!animate || getWidth() == 0 || offset == mOffset) {
			mOffset = offset;
			applyOffset();
			onSlideFinished();
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, offset);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Integer) animation.getAnimatedValue();
				applyOffset();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Kept per animator because onAnimationEnd also follows a cancel.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					onSlideFinished();
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * Chooses the listener from mOpen at finish time, not from the direction of the slide.
	 */
	private void onSlideFinished() {
		if (mOpen) {
			if (mOnOpenedListener != null) {
				mOnOpenedListener.onOpened();
			}
		} else if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}

	private void applyOffset() {
		if (mContent != null) {
			// In RIGHT mode a negative translation moves the content left, uncovering the menu on
			// the right.
			mContent.setTranslationX(mMode == RIGHT ? -mOffset : mOffset);
		}
		invalidate();
	}

	/** Fills the room its parent offers, as the library's menu does, whatever its own layout params. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST becomes EXACTLY so that wrap_content still fills the parent; UNSPECIFIED is left
		// as it is.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The menu takes the width the open content leaves, on its own side.
		if (mMenu != null) {
			int menuWidth = getMenuWidth();
			int height = bottom - top;
			// Measured again because onMeasure gave the menu the full width; here it gets the menu
			// width, e.g. width 1080 and menu 880 in RIGHT mode put its left edge at 200.
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int menuLeft = mMode == RIGHT ? right - left - menuWidth : 0;
			mMenu.layout(menuLeft, 0, menuLeft + menuWidth, height);
		}
		if (mAnimator == null || !mAnimator.isRunning()) {
			// While an animation runs its own updates set the offset; otherwise a layout snaps it
			// to the open or closed end.
			mOffset = mOpen ? getMenuWidth() : 0;
			applyOffset();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int menuWidth = getMenuWidth();
		if (mMenu != null && mFadeDegree > 0 && menuWidth > 0 && mOffset < menuWidth) {
			// Darkens the uncovered menu strip, lightening as it opens: fade 0.5 at offset 440 of
			// 880 gives 255 × 0.5 × 0.5, cut to 63.
			int alpha = (int) (255 * mFadeDegree * (1f - (float) mOffset / menuWidth));
			int edge = mMode == RIGHT ? getWidth() - mOffset : mOffset;
			canvas.save();
			if (mMode == RIGHT) {
				canvas.clipRect(edge, 0, getWidth(), getHeight());
			} else {
				canvas.clipRect(0, 0, edge, getHeight());
			}
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0) {
			int edge = mMode == RIGHT ? getWidth() - mOffset : mOffset;
			if (mMode == RIGHT) {
				mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			} else {
				// The shadow lies just outside the content's edge, over the menu's side.
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
	}

	/** True when x lies on the part of the content that a swipe may move. */
	private boolean isOnContent(float x) {
		int edge = mMode == RIGHT ? getWidth() - mOffset : mOffset;
		if (mOpen) {
			// While open, only the strip of content still showing counts.
			return mMode == RIGHT ? x < edge : x > edge;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		// While closed in margin mode, only a strip mMargin pixels wide on the menu's side counts.
		return mMode == RIGHT ? x > getWidth() - mMargin : x < mMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mCandidate = isOnContent(mDownX);
			// While open, a touch on the showing content belongs to the menu (a tap closes it).
			return mOpen && mCandidate;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag starts when the horizontal move passes the touch slop and exceeds the
			// vertical move; mDownX is reset so the drag counts from this point.
			if (mCandidate && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mDragStartOffset = mOffset;
				mDownX = ev.getX();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures that did not start on a swipeable part are not consumed here.
		if (!mSlidingEnabled || !mCandidate) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
				mDragStartOffset = mOffset;
				mDownX = ev.getX();
				// Zeroed so the slop distance is not added as a jump.
				dx = 0;
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				int moved = (int) (mMode == RIGHT ? -dx : dx);
				// Clamped to the menu's range, e.g. start 0 plus a move of 1000 with menu 880
				// gives 880.
				mOffset = Math.max(0, Math.min(getMenuWidth(), mDragStartOffset + moved));
				applyOffset();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Half the menu width decides: with 880, an offset of 500 opens and 300 closes.
				if (mOffset > getMenuWidth() / 2) {
					if (!mOpen) {
						showMenu();
					} else {
						// Already open, so it slides back without calling onOpen again.
						slideTo(getMenuWidth(), true);
					}
				} else {
					showContent();
				}
			} else if (mOpen) {
				showContent();
			}
			// Cleared so events that arrive without a new DOWN are ignored.
			mCandidate = false;
			return true;
		default:
			return true;
		}
	}
}
