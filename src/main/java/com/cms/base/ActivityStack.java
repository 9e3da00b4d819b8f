/*
 * Process-wide singleton that tracks open activities in the order they were added, with no
 * duplicates, plus the one currently in the foreground. Every method is synchronized on the
 * instance, so callers on several threads see one consistent list.
 */
package com.cms.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity列表，以及当前显示在前台的Activity
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private Activity currentActivity;

	private ActivityStack() {
	}

	public synchronized static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
		// Clears the foreground reference too, so getCurrentActivity does not keep returning an
		// activity that was removed.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public synchronized int getActivityCount() {
		return activities.size();
	}

	/**
	 * 前台的Activity，没有时为null
	 */
	public synchronized Activity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/**
	 * 当前Activity离开前台
	 */
	public synchronized void remoreCurrentActivity() {
		currentActivity = null;
	}

	/**
	 * 关闭所有的Activity
	 */
	public synchronized void finishAllActivity() {
		// Loops over a copy, so the list can change while the loop runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		currentActivity = null;
	}
}
