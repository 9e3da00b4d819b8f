/*
 * Measures and lays out UIGroupViews with bare child views to check its grid. The column count and
 * gap come from XML attributes, or from defaults when there are none. Each cell is the width left
 * after the gaps, divided by the column count, and children fill each row left to right before
 * starting the next one.
 */
package com.cms.base.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.cms.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIGroupViewsTest {

	@Test
	public void readsColumnsAndMarginFromItsAttributes() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.groupColumns, "3")
				.addAttribute(R.attr.groupMargin, "4")
				.build();
		// Three columns with a gap of 4 are read from the built attribute set.
		UIGroupViews group = new UIGroupViews(RuntimeEnvironment.getApplication(), attrs);
		for (int i = 0; i < 4; i++) {
			group.addView(new View(RuntimeEnvironment.getApplication()));
		}
		// An exact width of 308 fixes the cell arithmetic. Unspecified height lets the group
		// choose its own height from its rows, and the layout call then uses that height.
		group.measure(MeasureSpec.makeMeasureSpec(308, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		group.layout(0, 0, 308, group.getMeasuredHeight());

		assertEquals(3, group.getColums());
		// cells of (308 - 2 * 4) / 3 = 100, 4 apart; the fourth child starts the second row
		assertEquals(104, group.getChildAt(1).getLeft());
		assertEquals(100, group.getChildAt(1).getWidth());
		assertEquals(0, group.getChildAt(3).getLeft());
		// The expected top is 4 + 100 + 4 = 108 rather than 104, so the test counts a gap above
		// the first row as well as one between rows.
		assertEquals(4 + 100 + 4, group.getChildAt(3).getTop());
	}

	@Test
	public void takesTheWidthItsParentGives() {
		// No attribute set is given, so the defaults apply; the arithmetic below implies two
		// columns with a gap of 2.
		UIGroupViews group = new UIGroupViews(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			group.addView(new View(RuntimeEnvironment.getApplication()));
		}
		group.measure(MeasureSpec.makeMeasureSpec(302, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// two columns of (302 - 2) / 2 = 150, two rows (it was as narrow as its widest child: 0)
		assertEquals(302, group.getMeasuredWidth());
		// Two rows of 150 give 300 with no gaps added, so each cell is as tall as it is wide.
		assertEquals(300, group.getMeasuredHeight());
	}
}
