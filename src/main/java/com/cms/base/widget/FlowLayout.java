/*
 * Measures and places children in rows. onMeasure walks the visible children and starts a new row
 * whenever the next child's margin box would pass the inner width, summing the row heights.
 * onLayout repeats the same walk on the final width to find each row, then places that row's
 * children left to right. Both passes skip GONE children and cast to this class's LayoutParams,
 * which checkLayoutParams makes sure of.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when the next child does not fit
 * the width (tags, chips, praise names). Within a line a child is placed at the top unless its
 * LayoutParams.gravity asks for the vertical centre or bottom.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width no row ever wraps, so all children share one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Children get the parent's own width spec less their margins, so a MATCH_PARENT child
			// takes a whole row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps the first child of a row on it even when that child
			// alone is too wide. Example: inner width 100 and children 40, 40, 30 give rows of 80
			// and 30.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// Closes the last row, which the loop never wraps; with no visible children both stay 0.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;
		// EXACTLY keeps the given width; AT_MOST takes the widest row plus padding, capped at the
		// limit; UNSPECIFIED takes the widest row plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int count = getChildCount();
		int lineStart = 0;
		int top = getPaddingTop();
		// Each pass places one row. The break below needs a child already on the row, so every
		// pass advances lineStart and the loop ends.
		while (lineStart < count) {
			// Find the children of this line and its height, then place them.
			int lineWidth = getPaddingLeft();
			int lineHeight = 0;
			int lineEnd = lineStart;
			for (; lineEnd < count; lineEnd++) {
				View child = getChildAt(lineEnd);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				// lineWidth starts at the left padding and maxRight subtracts the right padding,
				// so this is the same wrap test as onMeasure, run on the final width.
				if (lineWidth > getPaddingLeft() && lineWidth + childWidth > maxRight) {
					break;
				}
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			int left = getPaddingLeft();
			for (int i = lineStart; i < lineEnd; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childTop = top + lp.topMargin;
				// Free height of the row beside this child. Example: a row 60 high and a child 40
				// high with no margins give 20, so CENTER_VERTICAL moves it down 10 and BOTTOM
				// moves it down 20.
				int space = lineHeight - child.getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
				int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
				if (vertical == Gravity.CENTER_VERTICAL) {
					childTop += space / 2;
				} else if (vertical == Gravity.BOTTOM) {
					childTop += space;
				}
				int childLeft = left + lp.leftMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
						childTop + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			top += lineHeight;
			lineStart = lineEnd;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Any other params are replaced through generateLayoutParams when a child is added, which
		// keeps the LayoutParams casts in onMeasure and onLayout valid.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Margins survive only when the source already had them; plain params keep just width and
		// height, with zero margins.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {
		/** Vertical place of the child within its line (Gravity.TOP, CENTER_VERTICAL, BOTTOM). */
		public int gravity = Gravity.TOP;

		/**
		 * Reads size and margins from XML; gravity stays TOP here and can be set only in code.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
