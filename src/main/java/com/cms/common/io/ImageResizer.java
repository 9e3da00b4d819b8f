package com.cms.common.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cms.common.ImageScale;

import java.io.FileDescriptor;

/**
 * An {@link ImageWorker} for a target image size: decodes sampled down to the size, then scales
 * by the request's logic.
 */
public abstract class ImageResizer extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	/**
	 * The image behind the descriptor, decoded no larger than needed for reqWidth x reqHeight and,
	 * when a logic is given, scaled to that size by it.
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight,
			ImageScale.ScalingLogic logic, ImageCache cache) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = ImageScale.sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight,
				logic == null ? ImageScale.ScalingLogic.CROP : logic);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		if (bitmap == null || logic == null) {
			return bitmap;
		}
		Bitmap scaled = ImageScale.scale(bitmap, reqWidth, reqHeight, logic);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
