package com.cms.common;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera orientation and size choices of the photo and video screens.
 */
public class CameraUtil {

	/** The rotation that shows the camera's picture upright on the activity's screen. */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** The preview size whose aspect is nearest the screen's (portrait), the larger on a tie. */
	public static Point findBestPreviewResolution(Activity activity, Camera.Parameters parameters) {
		return closestToScreen(activity, parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
	}

	/** The picture size whose aspect is nearest the screen's, the larger on a tie. */
	public static Point findBestPictureResolution(Activity activity, Camera.Parameters parameters) {
		return closestToScreen(activity, parameters.getSupportedPictureSizes(), parameters.getPictureSize());
	}

	/** The video size of at most 640 wide (landscape) nearest the screen's aspect. */
	public static Point findLandscapeBestVideoSizeResolution(Activity activity, Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		if (sizes == null) {
			sizes = parameters.getSupportedPreviewSizes();
		}
		Point best = null;
		double bestDiff = Double.MAX_VALUE;
		double screen = screenAspect(activity);
		for (Camera.Size s : sizes) {
			if (s.width > 640) {
				continue;
			}
			double diff = Math.abs((double) s.width / s.height - screen);
			if (best == null || diff < bestDiff || (diff == bestDiff && s.width > best.x)) {
				best = new Point(s.width, s.height);
				bestDiff = diff;
			}
		}
		if (best == null) {
			Camera.Size s = parameters.getPreviewSize();
			best = new Point(s.width, s.height);
		}
		return best;
	}

	/** Writes a taken JPEG to savePath. */
	public static void saveTakePicture(byte[] data, String savePath) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savePath);
			out.write(data);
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

	/** The long side of the screen over its short side: camera sizes are landscape. */
	private static double screenAspect(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return (double) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
	}

	private static Point closestToScreen(Activity activity, List<Camera.Size> sizes, Camera.Size fallback) {
		Point best = new Point(fallback.width, fallback.height);
		if (sizes == null) {
			return best;
		}
		double screen = screenAspect(activity);
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size s : sizes) {
			double diff = Math.abs((double) s.width / s.height - screen);
			if (diff < bestDiff || (diff == bestDiff && s.width * s.height > best.x * best.y)) {
				best = new Point(s.width, s.height);
				bestDiff = diff;
			}
		}
		return best;
	}
}
