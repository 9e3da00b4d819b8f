package com.cms.activity.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity's window: enabled, it takes the tint colour; disabled, it
 * is transparent.
 */
public class SystemBarTintManager {

	private final Window window;
	private boolean statusBarTintEnabled = true;
	private int statusBarColor = Color.TRANSPARENT;

	public SystemBarTintManager(Activity activity) {
		this.window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		apply();
	}

	public void setStatusBarTintResource(int res) {
		statusBarColor = window.getContext().getResources().getColor(res);
		apply();
	}

	private void apply() {
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(statusBarTintEnabled ? statusBarColor : Color.TRANSPARENT);
	}
}
