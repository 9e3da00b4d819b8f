/*
 * Builds a small bold, white-on-red rounded label and pins it to a corner of another view. If the
 * target already has a ViewGroup parent, a new FrameLayout takes its place at the same index with
 * the same layout params. The target fills that frame, and the badge is added after it so it draws
 * on top. applyLayoutParams turns position and margins into FrameLayout gravity and margins, and
 * every setter re-runs it.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge (white text on a red rounded background) pinned to a corner of a target view.
 * The target is moved into a FrameLayout that takes its place in its parent, and the badge sits
 * above it. The badge starts hidden; show and hide toggle it.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#E11A1B");

	/**
	 * One of the POSITION_ constants; any other value falls back to top-right in
	 * applyLayoutParams.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * Margins in pixels, 5 dip each by default; POSITION_CENTER ignores them.
	 */
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		badgeMarginV = badgeMarginH;
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int padH = dipToPixels(5);
		int padV = dipToPixels(1);
		setPadding(padH, padV, padH, padV);
		GradientDrawable background = new GradientDrawable();
		background.setColor(DEFAULT_BADGE_COLOR);
		background.setCornerRadius(dipToPixels(8));
		setBackgroundDrawable(background);
		// Hidden until show() is called.
		setVisibility(View.GONE);
		if (target != null) {
			attachTo(target);
		}
	}

	private void attachTo(View target) {
		ViewParent parent = target.getParent();
		// A target not yet placed in a ViewGroup leaves the badge unattached, so it never appears.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		// Reusing the target's index and layout params puts the frame exactly where the target
		// was.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so it draws above it.
		container.addView(this);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	/** Sets the horizontal and vertical distance from the target's corner, in pixels. */
	public void setBadgeMargin(int margin) {
		this.badgeMarginH = margin;
		this.badgeMarginV = margin;
		applyLayoutParams();
	}

	/** Sets the horizontal distance from the target's corner, in pixels. */
	public void setBadgeMarginH(int margin) {
		this.badgeMarginH = margin;
		applyLayoutParams();
	}

	public int dipToPixels(int dip) {
		// Truncates the result: at density 1.5, 5 dip is 7.5 px and becomes 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
