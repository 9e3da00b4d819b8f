/*
 * Calls PhoneStateChangeListener directly, first with a disconnect and then with a connect. After
 * each call the test idles the main looper so anything the listener posts runs, then reads the
 * next service start the application recorded. Only the connect leads to a start: an intent for
 * NotificationService with its action string.
 */
package com.cms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@Test
	public void aDataConnectionStartsTheNotificationServiceAgainThroughBootReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		// the listener NotificationService registers for the data connection state
		PhoneStateChangeListener listener = new PhoneStateChangeListener();
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
		ShadowLooper.idleMainLooper();
		// No service start may be recorded after a disconnect.
		assertNull(shadowOf(app).getNextStartedService());

		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		ShadowLooper.idleMainLooper();
		// getNextStartedService takes the start from the queue, so a second start would show up on
		// a later call.
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), restart.getComponent().getClassName());
		assertEquals("com.mos.service.NOTIFICATION_SERVICE", restart.getAction());
	}
}
