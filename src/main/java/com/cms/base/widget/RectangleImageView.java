/*
 * Supplies MaskedImage with a mask the size of the view: opaque white inside a rounded rectangle
 * and transparent at the cut corners.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cms.base.MaskedImage;

/**
 * Image cut to a rectangle with rounded corners (a tenth of the shorter side).
 */
public class RectangleImageView extends MaskedImage {

	public RectangleImageView(Context context) {
		super(context);
	}

	public RectangleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		final int width = getWidth();
		final int height = getHeight();
		// The view must be laid out first, because Bitmap.createBitmap rejects a zero width or
		// height.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Example: 200 by 100 gives a radius of 10.
		final float radius = Math.min(width, height) / 10f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return bitmap;
	}
}
