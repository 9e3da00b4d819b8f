/*
 * Registers a listener through LockAppReceiver on a real activity, sends the lock broadcast, and
 * checks that exactly one callback arrives with the type carried in the intent.
 */
package com.cms.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockAppReceiverTest {

	@Test
	public void theLockBroadcastHandsItsTypeToTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> types = new ArrayList<Integer>();
		LockAppReceiver.regist(activity, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int type) {
				types.add(type);
			}
		});
		// as UIReplyBarView and ContentFragment send it before opening the camera
		Intent intent = new Intent("com.mos.base.action.LOCKAPP");
		// The type 2 is stored under the action string itself, used as the extra's key.
		intent.putExtra(intent.getAction(), 2);
		activity.sendBroadcast(intent);
		// Broadcasts are delivered through the main looper, so the looper has to run before the
		// list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, types.size());
		assertEquals(2, types.get(0).intValue());
	}
}
