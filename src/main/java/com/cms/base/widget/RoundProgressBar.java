/*
 * setProgress pins the value into 0 to MAX and schedules a redraw, and onDraw derives the stroke,
 * radius and text size from the view's shorter side, so the ring stays round in any box.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a download's progress (0 to 100): a grey ring, the done part in blue from the
 * top clockwise, and the percent in the middle.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private static final int RING_COLOR = Color.parseColor("#DDDDDD");
	private static final int PROGRESS_COLOR = Color.parseColor("#2C7BE5");

	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getProgress() {
		return progress;
	}

	/** May be called from any thread. */
	public void setProgress(int progress) {
		// Out-of-range input is pinned, e.g. 130 becomes 100 and -5 becomes 0, so the arc never
		// sweeps past a full circle.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12f;
		// For a 120 by 200 view: size 120, stroke 10, radius 50. Taking off a whole stroke keeps
		// the stroke, which is centred on the radius, inside the view.
		float radius = size / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(PROGRESS_COLOR);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, which is 12 o'clock, so a progress of 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of descent plus ascent centres the glyphs on cy instead of putting the
		// baseline there.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
