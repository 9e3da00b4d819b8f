package com.cms.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes image files scaled to a target size.
 */
public class ImageScale {

	/** FIT: the whole image inside the target, aspect kept. CROP: the target filled, the middle kept. */
	public static enum ScalingLogic {
		CROP, FIT
	}

	/** The file decoded and scaled to dstWidth x dstHeight by the logic; null when it is no image. */
	public static Bitmap scale(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, logic);
		options.inJustDecodeBounds = false;
		Bitmap unscaled = BitmapFactory.decodeFile(path, options);
		if (unscaled == null) {
			return null;
		}
		Bitmap scaled = scale(unscaled, dstWidth, dstHeight, logic);
		if (scaled != unscaled) {
			unscaled.recycle();
		}
		return scaled;
	}

	/** The bitmap scaled to dstWidth x dstHeight by the logic; the same bitmap when it fits already. */
	public static Bitmap scale(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (dstWidth <= 0 || dstHeight <= 0) {
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Rect srcRect = new Rect(0, 0, w, h);
		int outW;
		int outH;
		if (logic == ScalingLogic.CROP) {
			float srcAspect = (float) w / h;
			float dstAspect = (float) dstWidth / dstHeight;
			if (srcAspect > dstAspect) {
				int cropW = (int) (h * dstAspect);
				srcRect = new Rect((w - cropW) / 2, 0, (w - cropW) / 2 + cropW, h);
			} else {
				int cropH = (int) (w / dstAspect);
				srcRect = new Rect(0, (h - cropH) / 2, w, (h - cropH) / 2 + cropH);
			}
			outW = dstWidth;
			outH = dstHeight;
		} else {
			if (w <= dstWidth && h <= dstHeight) {
				return src;
			}
			float ratio = Math.min((float) dstWidth / w, (float) dstHeight / h);
			outW = Math.max(1, Math.round(w * ratio));
			outH = Math.max(1, Math.round(h * ratio));
		}
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, srcRect, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * The file decoded at the largest power-of-two reduction that still covers width x height, for
	 * sending pictures small; null when it is no image.
	 */
	public static Bitmap getimage(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, (int) width, (int) height, ScalingLogic.CROP);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps the decoded image at least as large as needed: for FIT
	 * one side reaching the target is enough, for CROP both sides must.
	 */
	public static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
		int sample = 1;
		if (dstWidth <= 0 || dstHeight <= 0) {
			return sample;
		}
		while (true) {
			int w = srcWidth / (sample * 2);
			int h = srcHeight / (sample * 2);
			boolean enough = logic == ScalingLogic.FIT ? (w >= dstWidth || h >= dstHeight) : (w >= dstWidth && h >= dstHeight);
			if (!enough) {
				return sample;
			}
			sample *= 2;
		}
	}
}
