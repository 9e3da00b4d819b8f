/*
 * Checks that a badge attached to a view in a row takes that view's place. The test expects the
 * row's child at the target's index to become a FrameLayout that holds the target first and the
 * badge second. The badge starts GONE, is VISIBLE with its text after show, and is GONE again
 * after hide.
 */
package com.cms.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

	@Test
	public void pinsItsCountOverTheTargetInTheTargetsPlace() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout row = new LinearLayout(context);
		// A leading sibling puts the target at index 1, so the lookup below shows the wrapper took
		// the target's index rather than the start or end of the row.
		row.addView(new TextView(context));
		TextView target = new TextView(context);
		row.addView(target);

		BadgeView badge = new BadgeView(context, target);
		assertEquals(View.GONE, badge.getVisibility());
		badge.setText("99+");
		badge.show();

		FrameLayout container = (FrameLayout) row.getChildAt(1);
		assertSame(target, container.getChildAt(0));
		assertSame(badge, container.getChildAt(1));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("99+", badge.getText().toString());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
