/*
 * Builds one button through ButtonOldStyle from a ButtonItem. The item's number must become the
 * view id and its text the label, drawn in white. The background must be a state list whose
 * current GradientDrawable changes colour when the pressed state is set. Its normal colour must
 * differ from white so the label stays visible.
 */
package com.cms.activity.utils.detailtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonOldStyleTest {

	@Test
	public void buttonShowsItsNameInWhiteOnABackgroundThatShowsPressing() {
		Button btn = new ButtonOldStyle(RuntimeEnvironment.getApplication()).getButton(new ButtonItem(7, "同意"));

		assertEquals(7, btn.getId());
		assertEquals("同意", btn.getText().toString());
		assertEquals(Color.WHITE, btn.getCurrentTextColor());
		Drawable bg = btn.getBackground();
		assertTrue(bg instanceof StateListDrawable);
		int normal = ((GradientDrawable) bg.getCurrent()).getColor().getDefaultColor();
		bg.setState(new int[] { android.R.attr.state_pressed });
		int pressed = ((GradientDrawable) bg.getCurrent()).getColor().getDefaultColor();
		assertNotEquals(normal, pressed);
		assertNotEquals(Color.WHITE, normal);
	}
}
