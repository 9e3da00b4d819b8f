/*
 * Draws the normal image first. When the flag is on, it then draws a translucent dark circle and a
 * white triangle pointing right, both sized from the view's shorter side.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail of a reply's attachment. For a video (setShowVideoIcon(true)) a round play sign is
 * drawn over the middle of the picture.
 */
public class ReplyImageView extends ImageView {
	private boolean showVideoIcon;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path triangle = new Path();

	public ReplyImageView(Context context) {
		super(context);
	}

	public ReplyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowVideoIcon(boolean showVideoIcon) {
		this.showVideoIcon = showVideoIcon;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showVideoIcon) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: 100 by 80 gives a radius of 16 around the centre.
		float radius = Math.min(getWidth(), getHeight()) / 5f;
		paint.setColor(0x88000000);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		// The one Path is reset and rebuilt on each draw instead of allocating a new one. Its tip
		// sits 0.55 radius right of centre, and its base sits 0.35 radius left of centre and is
		// one radius tall.
		triangle.reset();
		triangle.moveTo(cx - radius * 0.35f, cy - radius * 0.5f);
		triangle.lineTo(cx + radius * 0.55f, cy);
		triangle.lineTo(cx - radius * 0.35f, cy + radius * 0.5f);
		triangle.close();
		canvas.drawPath(triangle, paint);
	}
}
