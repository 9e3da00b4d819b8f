package com.cms.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos taken or picked for upload: their EXIF rotation, and making them small.
 */
public class BitmapUtils {

	private static final int MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	/** The rotation in degrees that the photo's EXIF asks for; 0 when it has none. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** The file path of a "file://" URI; other text as it is. */
	public static String getPicPath(String path) {
		return path != null && path.startsWith("file://") ? path.substring("file://".length()) : path;
	}

	/**
	 * Rewrites the photo in place as a JPEG of at most 1280 pixels a side, upright by its EXIF
	 * rotation; a file that is no image is left as it is.
	 */
	public static void compressImage(String path) {
		int degree = readPictureDegree(path);
		Bitmap bitmap = ImageScale.scale(path, MAX_SIDE, MAX_SIDE, ImageScale.ScalingLogic.FIT);
		if (bitmap == null) {
			return;
		}
		bitmap = rotate(bitmap, degree);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
