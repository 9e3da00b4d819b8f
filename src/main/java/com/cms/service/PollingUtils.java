/*
 * Schedules and cancels a repeating alarm that starts a service. Start and stop both build the
 * alarm's PendingIntent from the same class and action, so stop cancels what start set only when
 * it is given that same pair.
 */
package com.cms.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 轮询服务: starts a service with the given action now and then every interval, by alarm.
 */
public class PollingUtils {

	/**
	 * @param seconds
	 *            the interval
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME with the current elapsed time as trigger fires at once and then every
		// seconds * 1000 ms (60 gives 60000). The long multiply keeps large intervals from
		// overflowing int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
				getPendingIntent(context, cls, action));
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is found through an equal PendingIntent, so a different class or action
		// cancels nothing.
		manager.cancel(getPendingIntent(context, cls, action));
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// With request code 0 and FLAG_UPDATE_CURRENT, every call for one class and action yields
		// the same PendingIntent, so a second start replaces the earlier alarm instead of adding
		// one.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
