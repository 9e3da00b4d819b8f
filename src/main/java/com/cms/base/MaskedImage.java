/*
 * Subclasses supply the mask shape. onDraw draws the normal image into an offscreen layer, then
 * paints the mask over it so only the mask's opaque pixels remain. The mask is cached and rebuilt
 * only when the view's size changes.
 */
package com.cms.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按createMask()给出的形状裁剪显示的图片，掩码不透明的部分才显示
 */
public abstract class MaskedImage extends ImageView {

	/**
	 * DST_IN keeps the drawn image only where the mask has alpha, scaled by that alpha.
	 */
	private static final PorterDuffXfermode MASK_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Bitmap mask;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 与控件同样大小的掩码
	 */
	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
			mask = createMask();
		}
		// The layer isolates the blend, so the mask cuts only this image and not what lies behind
		// the view.
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		paint.setXfermode(MASK_MODE);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(layer);
	}
}
