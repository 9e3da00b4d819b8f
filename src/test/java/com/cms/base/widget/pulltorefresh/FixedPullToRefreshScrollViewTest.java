/*
 * Builds FixedPullToRefreshScrollView as inflation would and adds a tall child. The child must end
 * up inside the inner FixedScrollView and not on the wrapper. The test then pulls down 300 pixels
 * with only pulls from the start allowed, and expects just the pull-down callback. After
 * onRefreshComplete and idling, the wrapper must be scrolled back to 0.
 */
package com.cms.base.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.base.widget.FixedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FixedPullToRefreshScrollViewTest {

	@Test
	public void theLayoutsChildIsScrolledAndAPullDownRefreshes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// built as the inflater builds it: (Context, AttributeSet), then the layout's child added
		FixedPullToRefreshScrollView view = new FixedPullToRefreshScrollView(activity,
				Robolectric.buildAttributeSet().build());
		TextView content = new TextView(activity);
		// A 2000-pixel-tall child makes the content taller than the screen.
		view.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000));
		// addView must pass the child on to the refreshable view; a child left on the wrapper
		// would leave the scroll view empty.
		assertEquals(view.getRefreshableView(), content.getParent());

		final List<String> calls = new ArrayList<String>();
		// Only pulls from the start are allowed, so any stray pull-up would show up as "up" in the
		// list.
		view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				calls.add("up");
			}
		});
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		// Ten moves of 30 pixels drag the finger from y=20 to 320.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + 30 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 320, 0));
		assertEquals("[down]", calls.toString());
		view.onRefreshComplete();
		// Idling lets any posted scroll-back run before the scroll position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.getScrollY());
	}
}
