/*
 * Drives a SwipeMenuListView with synthetic touch events and checks which menu clicks reach the
 * listener. The menu creator gives every row a delete item except the row whose adapter item is
 * "locked". The click listener records "position:itemId" into calls. A swipe followed by a tap at
 * the right edge is tried first on the locked row and then on row "a", and only the second must
 * report a click.
 */
package com.cms.base.widget.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * Builds a MotionEvent whose down time and event time are equal, at list-local coordinates
	 * with meta state 0, and sends it through dispatchTouchEvent so the list handles it as it
	 * would a real finger.
	 */
	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void swipingARowUncoversItsMenuAndAClickReportsTheAdapterPosition() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		// as the screens build it: a delete button for the rows whose item allows it
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public <T> void create(SwipeMenu menu, T adapterItem) {
				// The creator receives the adapter item, so "locked" gets an empty menu and that
				// row has nothing to uncover.
				if (!"locked".equals(adapterItem)) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
					// Id 4 is what the listener records, so "[1:4]" means adapter position 1 and
					// this delete item.
					deleteItem.setId(4);
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
					deleteItem.setWidth(70);
					deleteItem.setTitle("删除");
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitleSize(13);
					menu.addMenuItem(deleteItem);
				}
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index picks the tapped item within that row's menu; its id is joined to the
				// position, for example "1:4".
				calls.add(position + ":" + menu.getMenuItems().get(index).getId());
				return true;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "locked", "a", "b" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// Child 1 is row "a", adapter position 1, and y is its vertical centre.
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// Five pixels inside the right edge, where the uncovered button lies once a row has slid
		// left.
		float right = list.getWidth() - 5;
		// a swipe on the locked row uncovers nothing
		View locked = list.getChildAt(0);
		float lockedY = locked.getTop() + locked.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, right, lockedY);
		// A 100 px move to the left, the same swipe that uncovers the menu on row "a" below.
		touch(list, MotionEvent.ACTION_MOVE, right - 100, lockedY);
		touch(list, MotionEvent.ACTION_UP, right - 100, lockedY);
		// This second down and up at the right edge is the tap that would hit a button if one had
		// been uncovered.
		touch(list, MotionEvent.ACTION_DOWN, right, lockedY);
		touch(list, MotionEvent.ACTION_UP, right, lockedY);
		shadowOf(Looper.getMainLooper()).idle();
		// No menu item was clicked on the locked row.
		assertEquals("[]", calls.toString());

		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// The swipe on row "a" moves left in two steps, 40 px and then 100 px, before the finger
		// lifts.
		touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 100, y);
		touch(list, MotionEvent.ACTION_UP, right - 100, y);
		// tap the uncovered button at the row's right end
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_UP, right, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1:4]", calls.toString());
	}
}
