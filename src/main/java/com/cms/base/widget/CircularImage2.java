/*
 * Supplies MaskedImage with an oval mask the size of the view, so the image shows inside a circle
 * when the view is square and inside an ellipse otherwise.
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

public class CircularImage2 extends MaskedImage {

	public CircularImage2(Context context) {
		super(context);
	}

	public CircularImage2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		final int width = getWidth();
		final int height = getHeight();

		final Bitmap.Config config = Bitmap.Config.ARGB_8888;
		// An ARGB_8888 bitmap starts fully transparent, so only the drawn oval is opaque. Width
		// and height must be positive, or createBitmap throws IllegalArgumentException.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		final Canvas canvas = new Canvas(bitmap);

		// Anti-aliasing smooths the mask edge, and the white fill is fully opaque.
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		final RectF rect = new RectF(0, 0, width, height);
		canvas.drawOval(rect, paint);

		return bitmap;
	}
}
