/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves and whose ijk
 * decoder is native code: only the members the app calls. It turns the activity between portrait and
 * landscape when the full-screen button is pressed; it does not follow the device's sensor.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {

	private Activity activity;
	private GSYVideoPlayer videoPlayer;
	private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
		this.activity = activity;
		this.videoPlayer = videoPlayer;
	}

	public int getScreenType() {
		return screenType;
	}

	public void resolveByClick() {
		if (activity == null) {
			return;
		}
		if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		activity.setRequestedOrientation(screenType);
	}

	public void releaseListener() {
		activity = null;
		videoPlayer = null;
	}
}
