/*
 * Exercises UIConstellationPopwindow's wheel and buttons. The drag helper feeds a down, move and
 * up touch sequence to a view. The first test presets a sign and lays the wheel out at a fixed
 * width so a row height can be derived. It then drags one row up, confirms, and checks that the
 * listener got the next sign and the window closed. The second test taps cancel on a popup that
 * was never shown and expects no confirmation.
 */
package com.cms.activity.sea.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cms.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeaWheelPopupTest {

	/**
	 * All three events share one down time, with event times 10 ms apart and x fixed at 10. Only y
	 * changes, from fromY to toY, so a smaller toY drags upward.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void confirmReportsTheConstellationTheWheelShows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout anchor = new FrameLayout(activity);
		activity.setContentView(anchor);
		final List<String> confirmed = new ArrayList<String>();
		UIConstellationPopwindow pop = new UIConstellationPopwindow(activity);
		pop.setOnConstellationConfirmListener(new UIConstellationPopwindow.OnConstellationConfirmListener() {
			@Override
			public void onClick(String constellation) {
				confirmed.add(constellation);
			}

			@Override
			public void onChanged(String constellation) {
			}
		});
		pop.setDefault("天蝎座");
		pop.showAtLocation(anchor, 0, 0, 0);
		WheelView wheel = (WheelView) pop.getContentView().findViewById(R.id.id_province);
		// An exact width of 480 with an unspecified height lets the wheel report its own height.
		// Measuring and laying out here gives it a size for the touches and the row height.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		// Dividing by 7 treats the wheel as seven rows high. For example, with a measured height
		// of 700 each row is 100, and the drag below runs from y 200 to y 100.
		int rowHeight = wheel.getMeasuredHeight() / 7;

		// Dragging up by one row turns the wheel to the next sign.
		drag(wheel, 200, 200 - rowHeight);
		pop.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();

		assertEquals(1, confirmed.size());
		// Starting from 天蝎座, turning one row forward lands on 射手座, the sign that follows it.
		assertEquals("射手座", confirmed.get(0));
		assertFalse(pop.isShowing());
	}

	@Test
	public void cancelReportsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> confirmed = new ArrayList<String>();
		UIConstellationPopwindow pop = new UIConstellationPopwindow(activity);
		pop.setOnConstellationConfirmListener(new UIConstellationPopwindow.OnConstellationConfirmListener() {
			@Override
			public void onClick(String constellation) {
				confirmed.add(constellation);
			}

			@Override
			public void onChanged(String constellation) {
			}
		});
		// Cancel is clicked on a popup that was never shown, and the listener must not be called.
		pop.getContentView().findViewById(R.id.btn_myinfo_cancel).performClick();
		assertEquals(0, confirmed.size());
	}
}
