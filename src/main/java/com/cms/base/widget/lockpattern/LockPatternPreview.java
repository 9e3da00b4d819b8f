/*
 * Draws a 3x3 dot grid that only displays a pattern. setPattern copies the given cells into the
 * view's own list and redraws. onDraw colours a dot blue when its cell is in that list and grey
 * otherwise. The order of the cells does not matter, and no lines are drawn between them.
 */
package com.cms.base.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Small 3x3 grid above the setup screen's LockPatternView that shows the cells of the first
 * drawn pattern while the user draws it again to confirm. It takes no touch.
 */
public class LockPatternPreview extends View {
	private static final int COLOR_NORMAL = Color.parseColor("#BDBDBD");
	private static final int COLOR_SELECTED = Color.parseColor("#2C7BE5");

	private final List<LockPatternView.Cell> mPattern = new ArrayList<LockPatternView.Cell>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternPreview(Context context) {
		super(context);
	}

	public LockPatternPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPattern(List<LockPatternView.Cell> pattern) {
		// The cells are copied, so later changes to the caller's list do not show; a null list
		// leaves every dot grey.
		mPattern.clear();
		if (pattern != null) {
			mPattern.addAll(pattern);
		}
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
		// The dot radius is 30% of the smaller cell side: a 90 by 60 view without padding has
		// cells of 30 by 20, which gives a radius of 6.
		float radius = Math.min(cellWidth, cellHeight) * 0.3f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Cell has no equals, so contains works only because Cell.of returns the same
				// shared instance for each position.
				boolean selected = mPattern.contains(LockPatternView.Cell.of(row, column));
				mPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
				canvas.drawCircle(getPaddingLeft() + (column + 0.5f) * cellWidth,
						getPaddingTop() + (row + 0.5f) * cellHeight, radius, mPaint);
			}
		}
	}
}
