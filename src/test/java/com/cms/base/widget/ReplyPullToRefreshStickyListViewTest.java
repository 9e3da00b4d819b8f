/*
 * Drives the reply list inside an activity to check two callbacks of its pull-to-refresh base.
 * Once it is laid out with an adapter, the first-item-visible listener fires. A downward drag from
 * the top then calls only the pull-down half of the two-way refresh listener. Every callback
 * appends to one shared calls list, so each asserted string fixes both which callbacks ran and
 * their order.
 */
package com.cms.base.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.stickylistview.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyPullToRefreshStickyListViewTest {

	@Test
	public void theReplyListReportsItsFirstRowAndRefreshesOnAPullDown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		ReplyPullToRefreshStickyListView replyListView = new ReplyPullToRefreshStickyListView(activity, null);
		// BOTH allows pulls in either direction, so the single "down" below comes from the drag's
		// direction and not from a restricted mode.
		replyListView.setMode(PullToRefreshBase.Mode.BOTH);
		replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				calls.add("up");
			}
		});
		replyListView.setOnFirstItemVisibleListener(new PullToRefreshBase.OnFirstItemVisibleListener() {
			@Override
			public void onFirstItemVisible() {
				calls.add("first");
			}
		});
		// Reuses the adapter defined in the sticky list's own test, so the list has real rows to
		// lay out.
		replyListView.setAdapter(new com.cms.base.widget.stickylistview.StickyListHeadersListViewTest.LetterAdapter());
		activity.setContentView(replyListView);
		// Idling the main looper runs the pending layout and posted work. By then the first-item
		// callback must have fired exactly once and nothing else.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[first]", calls.toString());

		// Ten moves of 30 pixels take the finger from y=20 down to 320, a 300-pixel pull that
		// starts at the top of the list.
		long t = SystemClock.uptimeMillis();
		replyListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 10; i++) {
			replyListView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + 30 * i, 0));
		}
		replyListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 320, 0));
		// The earlier "first" stays at the head, and the drag adds exactly one "down" with no
		// "up".
		assertEquals("[first, down]", calls.toString());
	}
}
