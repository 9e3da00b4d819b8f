/*
 * Checks under Robolectric that a BaseOptionSlidingMenu, set as the right-hand menu of a
 * SlidingMenu, lays out beside the content when toggled open, and that tapping one of its options
 * reports the option's id and closes the menu. One shared list records the open, item and close
 * callbacks in the order they fire. A single string comparison at the end then checks both that
 * each callback happened and their sequence.
 */
package com.cms.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.base.widget.slidemenu.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseOptionSlidingMenuTest {

	@Test
	public void anOptionClosesTheMenuAndIsPassedOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		final SlidingMenu slidingMenu = new SlidingMenu(activity);
		final BaseOptionSlidingMenu menu = new BaseOptionSlidingMenu(activity, slidingMenu) {
			@Override
			public void onCreateMenuView(Context context, final BaseOptionSlidingMenu self) {
				Button option = new Button(context);
				// This id is what the item listener receives, so it reappears as "item 7" in the
				// expected call list.
				option.setId(7);
				option.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The option's click goes through onMenuItemClicked, which is what reaches
						// the registered listener and, as the final assertions require, closes the
						// menu.
						self.onMenuItemClicked(v);
					}
				});
				self.addView(option);
			}
		};
		menu.addOnMenuItemClickListener(new BaseOptionSlidingMenu.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int id, View view) {
				calls.add("item " + id);
			}
		});
		// as the detail screens set it up: a right-hand button menu over the content
		slidingMenu.setMenu(menu);
		slidingMenu.setContent(new TextView(activity));
		slidingMenu.setBehindOffset(100);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				calls.add("open");
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				// Recording isOpen here checks that the menu already counts as closed by the time
				// the close listener runs ("close false").
				calls.add("close " + slidingMenu.isOpen());
			}
		});
		activity.setContentView(slidingMenu);
		// Running the queued main-looper work first lets the first layout pass finish before the
		// menu is toggled.
		shadowOf(Looper.getMainLooper()).idle();

		slidingMenu.toggle();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(slidingMenu.isMenuShowing());
		// the menu lies on the right, as wide as the screen less the behind offset
		assertEquals(slidingMenu.getWidth() - 100, menu.getWidth());
		assertEquals(100, menu.getLeft());
		// The second child is moved left by exactly the menu's width. With a 480-pixel-wide
		// SlidingMenu, for example, the menu is 380 wide, starts at x 100, and the content shifts
		// by -380.
		assertEquals(-(slidingMenu.getWidth() - 100), slidingMenu.getChildAt(1).getTranslationX(), 0.5f);

		menu.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(slidingMenu.isMenuShowing());
		// The item entry comes before the close entry, so the listener is told of the option
		// before the menu finishes closing.
		assertEquals("[open, item 7, close false]", calls.toString());
	}
}
