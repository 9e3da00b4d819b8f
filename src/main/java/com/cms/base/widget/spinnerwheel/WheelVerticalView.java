/*
 * Draws the vertical picker for AbstractWheel, which does the scrolling itself. The view hands the
 * base class Y positions and Y fling velocities, and asks for five fixed-height rows in onMeasure.
 * In onDraw it paints the rows around the current item, shifted by scrollingOffset and faded by
 * their distance from the center. It then draws the two lines around the center row.
 */
package com.cms.base.widget.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Vertical wheel: VISIBLE_ITEMS rows with the current item in the middle row, between two
 * lines, in dark text; the rows above and below fade out. Dragging up moves to later items.
 */
public class WheelVerticalView extends AbstractWheel {
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_COLOR_CURRENT = Color.parseColor("#333333");
	private static final int TEXT_COLOR_OTHER = Color.parseColor("#999999");
	private static final int LINE_COLOR = Color.parseColor("#2C7BE5");

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// 36dp in pixels; at density 2 this is 72, so onMeasure asks for 5 × 72 = 360 px plus
		// padding.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
	}

	@Override
	protected int getItemDimension() {
		return itemHeight;
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected float getFlingVelocity(VelocityTracker tracker) {
		return tracker.getYVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getItemsCount() == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// ascent is negative and descent positive, so subtracting their mean centers the glyphs on
		// y instead of putting the baseline there.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
		// For five rows half is 3, so seven slots are tried, one past each edge, and a row
		// scrolling in is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int distance = -half; distance <= half; distance++) {
			int index = itemIndexAt(distance);
			if (index < 0) {
				continue;
			}
			CharSequence text = getViewAdapter().getItemText(index);
			if (text == null) {
				continue;
			}
			float y = centerY + distance * itemHeight + scrollingOffset;
			// setColor resets the alpha to the color's own, so it must come before setAlpha.
			textPaint.setColor(distance == 0 ? TEXT_COLOR_CURRENT : TEXT_COLOR_OTHER);
			// Alpha falls with pixel distance from the center and never drops below 55. With
			// itemHeight 72 and half 3 the divisor is 216. A row one step off at rest lies 72 px
			// away, so 72 × 200 / 216 = 66 and alpha is 189.
			int alpha = 255 - Math.min(200, Math.abs((int) (y - centerY)) * 200 / (itemHeight * half));
			textPaint.setAlpha(alpha);
			canvas.drawText(text.toString(), centerX, y - textOffset, textPaint);
		}
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
