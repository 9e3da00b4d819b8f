/*
 * Repeats focus requests on one camera: the constructor starts the first, each onAutoFocus
 * callback posts the next two seconds later on the main-thread handler, and stop() ends the cycle.
 * The synchronized methods share the stopped and focusing flags.
 */
package com.cms.activity;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps an auto or macro focus camera in focus while recording: asks it to focus, and again
 * two seconds after each focus ends, until stop().
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {
	private static final String TAG = "AutoFocusManager";
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Camera camera;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set once by stop() and never cleared, so a stopped manager cannot be restarted.
	 */
	private boolean stopped;
	private boolean focusing;

	private final Runnable focusTask = new Runnable() {
		@Override
		public void run() {
			focus();
		}
	};

	public AutoFocusManager(Context context, Camera camera) {
		this.camera = camera;
		focus();
	}

	private synchronized void focus() {
		if (stopped || focusing) {
			return;
		}
		try {
			camera.autoFocus(this);
			// Set only after autoFocus returns without throwing; if it throws, the flag stays
			// false and a retry is posted instead.
			focusing = true;
		} catch (RuntimeException re) {
			Log.w(TAG, "Unexpected exception while focusing", re);
			handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		focusing = false;
		if (!stopped) {
			handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	public synchronized void stop() {
		stopped = true;
		handler.removeCallbacks(focusTask);
		try {
			camera.cancelAutoFocus();
		} catch (RuntimeException re) {
			Log.w(TAG, "Unexpected exception while cancelling focusing", re);
		}
	}
}
