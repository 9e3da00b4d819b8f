/*
 * Checks TitlePopup's item handling on its own. Two ActionItems are added to a popup anchored on a
 * bare FrameLayout in an empty activity, and the second row of its LinearLayout content is
 * clicked. The registered listener must receive exactly that item with its index, and the popup
 * must close itself.
 */
package com.cms.activity.sea.titleMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TitlePopupTest {

	@Test
	public void aTapClosesTheMenuAndReportsTheActionAtItsAddedPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout header = new FrameLayout(activity);
		activity.setContentView(header);
		final List<Object[]> clicks = new ArrayList<Object[]>();
		TitlePopup popup = new TitlePopup(activity, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				clicks.add(new Object[] { item, position });
			}
		});
		ActionItem phone = new ActionItem(activity, "手机联系人");
		ActionItem others = new ActionItem(activity, "其他微令用户");
		popup.addAction(phone);
		popup.addAction(others);
		// Showing the popup makes its content rows available to click. The rows follow the order
		// of the addAction calls, so child 1 is "others".
		popup.show(header);

		((LinearLayout) popup.getContentView()).getChildAt(1).performClick();

		assertEquals(1, clicks.size());
		assertSame(others, clicks.get(0)[0]);
		// Position 1 is the zero-based index of the second action added.
		assertEquals(1, clicks.get(0)[1]);
		assertFalse(popup.isShowing());
	}
}
