/*
 * Checks PullToRefreshListView the way the screens use it. setUp puts a three-row list over a
 * whole activity, with a two-way refresh listener and a last-item listener. Both listeners write
 * to one calls list, which is cleared after the first layout. The drag helper sends a down, ten
 * equal moves and an up, then idles the looper. The tests compare the recorded calls for each pull
 * direction and each mode, for a short pull, for setRefreshing with a one-way listener, and for
 * click positions and the last-item report.
 */
package com.cms.base.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView listView;
	private ArrayAdapter<String> adapter;
	/**
	 * Shared by every listener, so the order of entries is the order the callbacks ran; final
	 * because the anonymous listeners capture it.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new PullToRefreshListView(activity, null);
		// The adapter is backed by a new ArrayList because the test later calls clear and add. A
		// list from Arrays.asList alone has a fixed size.
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(java.util.Arrays.asList("a", "b", "c")));
		listView.setAdapter(adapter);
		// as the screens set it up: a two-way listener and a next-page listener
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				calls.add("last");
			}
		});
		// Match parent gives the list the whole screen, so its three rows fit with room to spare
		// and both ends are visible at once.
		activity.setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Drops callbacks caused by the first layout, so each test sees only the calls it causes
		// itself.
		calls.clear();
	}

	/**
	 * Sends a down at fromY, ten moves in equal steps, and an up at toY; drag(20, 320) moves 30
	 * pixels per step. Idling afterwards runs any callbacks the release posted.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownRefreshesUntilCompleteThenPullsAgain() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		drag(20, 320);
		assertEquals("[down]", calls.toString());
		// The refresh stays on until onRefreshComplete is called.
		assertTrue(listView.isRefreshing());

		// no second refresh while one runs
		drag(20, 320);
		listView.setRefreshing();
		// Neither a second drag nor setRefreshing during a running refresh adds another "down".
		assertEquals("[down]", calls.toString());

		listView.onRefreshComplete();
		assertFalse(listView.isRefreshing());
		drag(20, 320);
		// Once the refresh is complete, the same drag triggers a new pull-down.
		assertEquals("[down, down]", calls.toString());
	}

	@Test
	public void pullingUpAtTheEndCallsTheEndListener() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Dragging 300 pixels upward triggers the end pull because the short list already shows
		// its last row.
		drag(320, 20);
		assertEquals("[up]", calls.toString());
	}

	@Test
	public void modesDisableTheirDirections() {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// In pull-from-start mode, an upward drag must not refresh.
		drag(320, 20);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// In DISABLED mode, neither direction refreshes and no refresh is left running.
		drag(20, 320);
		// (a drag that comes to rest on the end of the fitting rows reports the last item)
		calls.remove("last");
		assertEquals("[]", calls.toString());
		assertFalse(listView.isRefreshing());

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// In pull-from-end mode, the downward drag is ignored and only the upward one adds "up".
		drag(20, 320);
		drag(320, 20);
		calls.remove("last");
		assertEquals("[up]", calls.toString());
	}

	@Test
	public void aShortPullOnlyResets() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// A 60-pixel drag is too short to refresh; the list only returns, with no callback and a
		// scroll of 0.
		drag(20, 80);
		assertEquals("[]", calls.toString());
		assertFalse(listView.isRefreshing());
		assertEquals(0, listView.getScrollY());
	}

	@Test
	public void setRefreshingCallsTheSingleListenerOnce() {
		// OrganizationFragment sets the one-way listener and calls setRefreshing on its lists
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("refresh");
				refreshView.setRefreshing();
			}
		});
		listView.setRefreshing();
		// the listener runs after the screen's own code, as after the scroll
		assertEquals("[]", calls.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[refresh]", calls.toString());
		assertTrue(listView.isRefreshing());
		// with no scroll (LoadMessageDataTask as its load starts) it is called at once, while that load runs
		listView.onRefreshComplete();
		// The false argument makes the call synchronous here, so the next line asserts without
		// idling.
		listView.setRefreshing(false);
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void clickPositionsRunOneAheadOfTheAdapterAndTheLastItemIsReported() {
		final List<Object> clicked = new ArrayList<Object>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the screens read their adapter at position - 1
				clicked.add(adapter.getItem(position - 1));
			}
		});
		ListView list = listView.getRefreshableView();
		// Clicking position 2 on the inner list yields "b", which is adapter index 1, because the
		// listener subtracts one.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("[b]", clicked.toString());

		// a list laid out or refilled is not reported; a scroll coming to rest on its end is
		adapter.clear();
		shadowOf(Looper.getMainLooper()).idle();
		adapter.add("d");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", calls.toString());
		// Reporting the idle scroll state while the single row is on screen must add exactly one
		// "last".
		listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("[last]", calls.toString());
	}
}
