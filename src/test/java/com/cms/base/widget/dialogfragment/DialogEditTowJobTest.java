/*
 * Shows the DialogEditTow fragment in a plain FragmentActivity, types into its two EditTexts and
 * clicks OK. The submit listener must receive the first field's text as content1 and the second
 * field's text as content2, unchanged. The looper is idled after showing and after clicking, so
 * the fragment's view exists and any posted work has run before each check.
 */
package com.cms.base.widget.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cms.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two-field dialog a ticket's appeal opens (MyTicketDetailActivity: "罚单申诉", the reason and
 * the points asked back): it opens with its fields and hands both on.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogEditTowJobTest {

	/**
	 * The timeout fails the test instead of letting it hang if showing the dialog or idling the
	 * looper never returns.
	 */
	@Test(timeout = 60000)
	public void anAppealIsWrittenAndHandedOn() {
		FragmentActivity ticket = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final String[] submitted = new String[2];
		// Only the listener passed last is checked afterwards; the other arguments just open the
		// dialog.
		DialogEditTow dialog = DialogEditTow.getInstance("罚单申诉", null, "0", new DialogEditTow.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(String content1, String content2) {
				submitted[0] = content1;
				submitted[1] = content2;
			}
		});
		dialog.show(ticket.getSupportFragmentManager(), "appeal");
		// Idling runs the pending fragment transaction, so getDialog and getView are not null on
		// the next lines.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.getDialog().isShowing());
		((EditText) dialog.getView().findViewById(R.id.add_content_et)).setText("I was on leave that day");
		((EditText) dialog.getView().findViewById(R.id.add_percents)).setText("2");
		dialog.getView().findViewById(R.id.okBtn).performClick();
		// The click may post work to the main looper; idling first ensures it has run before the
		// array is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("I was on leave that day", submitted[0]);
		assertEquals("2", submitted[1]);
	}
}
