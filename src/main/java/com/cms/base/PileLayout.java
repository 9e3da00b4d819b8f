/*
 * A ViewGroup that measures and places its visible children from left to right, each one starting
 * two thirds of the previous child's width after that child's left edge; GONE children take no
 * space.
 */
package com.cms.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向叠放子View（如头像），后一个压住前一个的三分之一
 */
public class PileLayout extends ViewGroup {

	public PileLayout(Context context) {
		super(context);
	}

	public PileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PileLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The first child counts in full and each later one adds two thirds of its own width:
			// three 90-pixel avatars give 90 + 60 + 60 = 210.
			width += width == 0 ? w : w - w / 3;
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			child.layout(left, top, left + w, top + child.getMeasuredHeight());
			// Integer division rounds the overlap down, so a 100-pixel child moves the next one by
			// 67.
			left += w - w / 3;
		}
	}
}
