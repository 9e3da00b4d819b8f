/*
 * Makes a TouchXYRelativeLayout an activity's content at 300 by 60 pixels and taps it once, with a
 * down and an up at the same point. The test expects the click listener to be called once with the
 * touch coordinates. It also expects the background to still be the exact drawable instance set
 * before the tap.
 */
package com.cms.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchXYRelativeLayoutTest {

	@Test
	public void aTapReportsWhereTheRowWasTouchedAndKeepsItsBackground() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TouchXYRelativeLayout row = new TouchXYRelativeLayout(activity);
		ColorDrawable white = new ColorDrawable(0xFFFFFFFF);
		row.setBackgroundDrawable(white);
		// The explicit size gives the row real bounds, so the tap at (120, 40) lands inside it.
		activity.setContentView(row, new ViewGroup.LayoutParams(300, 60));
		shadowOf(Looper.getMainLooper()).idle();
		// Slot 0 counts calls, and slots 1 and 2 keep the last x and y. A final array lets the
		// anonymous listener write to them.
		final int[] clicked = new int[3];
		row.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
			@Override
			public void onViewClicked(ViewGroup v, int x, int y) {
				clicked[0]++;
				clicked[1] = x;
				clicked[2] = y;
			}
		});

		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 40, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 40, 0));
		// Idling after the up lets any click posted to the main looper run before the asserts read
		// the array.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, clicked[0]);
		assertEquals(120, clicked[1]);
		assertEquals(40, clicked[2]);
		assertSame(white, row.getBackground());
	}
}
