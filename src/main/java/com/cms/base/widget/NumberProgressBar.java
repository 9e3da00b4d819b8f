/*
 * Draws the bar from max, progress and the reached colour, and each setter redraws. onDraw splits
 * the inner width between the reached line, the percent text with a gap on each side, and the grey
 * remainder.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal bar of a vote option's share: the reached part in its colour, then the percent as
 * text, then the rest of the bar in grey.
 */
public class NumberProgressBar extends View {
	private static final int UNREACHED_COLOR = Color.parseColor("#CCCCCC");

	private int max = 100;
	private int progress = 0;
	private int reachedBarColor = Color.parseColor("#2C7BE5");
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	private final float textGap;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barHeight = 2 * density;
		textGap = 3 * density;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public void setMax(int max) {
		// Zero and negative maxima are ignored, so the divisions by max in onDraw never divide by
		// zero.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public void setProgress(int progress) {
		// Clamped to 0..max against the max in force now.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	public void setReachedBarColor(int reachedBarColor) {
		this.reachedBarColor = reachedBarColor;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height fits the taller of one text line and the bar.
		int textHeight = (int) (textPaint.descent() - textPaint.ascent());
		int height = resolveSize(Math.max(textHeight, (int) barHeight) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer percent, rounded down: progress 1 of max 3 shows 33%.
		String text = (progress * 100 / max) + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The text and its two gaps are taken out of the span first, so at full progress the text
		// still fits. Example: inner width 200, text 20, gap 3 and half progress give reachedEnd
		// at left+87, text at left+90 and grey from left+113.
		float reachedEnd = left + (right - left - textWidth - 2 * textGap) * progress / max;
		barPaint.setStrokeWidth(barHeight);
		if (reachedEnd > left) {
			barPaint.setColor(reachedBarColor);
			canvas.drawLine(left, centerY, reachedEnd, centerY, barPaint);
		}
		// At zero progress reachedEnd equals left, so no reached line is drawn and the text starts
		// at the left edge.
		float textStart = progress > 0 ? reachedEnd + textGap : left;
		textPaint.setColor(reachedBarColor);
		// Shifting by half of descent plus ascent centres the text vertically on the bar.
		canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textGap;
		if (unreachedStart < right) {
			barPaint.setColor(UNREACHED_COLOR);
			canvas.drawLine(unreachedStart, centerY, right, centerY, barPaint);
		}
	}
}
