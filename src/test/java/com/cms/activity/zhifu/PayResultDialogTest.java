/*
 * Shows PayResultDialog for an unpaid result inside a bare FragmentActivity and checks its failure
 * text and image. It then verifies that the left button dismisses it and calls the caller's
 * listener exactly once.
 */
package com.cms.activity.zhifu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultDialogTest {

	@Test
	public void anUnpaidAnswerShowsNotPaidAndTheCallerHearsOfTheDismissal() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final int[] dismissed = new int[1];
		// As MyPayActivity shows it for an SDK answer other than "9000".
		PayResultDialog dialog = PayResultDialog.getInstance(false, null, null,
				new PayResultDialog.OnDialogDismissListener() {
					@Override
					public void onDismiss() {
						dismissed[0]++;
					}
				});
		dialog.show(activity.getSupportFragmentManager(), "handleMessageFail");
		// Executing the pending transaction makes the show take effect now, so getView below is
		// not null.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		TextView result_tv = (TextView) dialog.getView().findViewById(R.id.result_tv);
		ImageView result_iv = (ImageView) dialog.getView().findViewById(R.id.result_iv);
		assertEquals("付款失败", result_tv.getText().toString());
		// getCreatedFromResId compares the resource the image was loaded from, not its pixels.
		assertEquals(R.drawable.dashangshibai, shadowOf(result_iv.getDrawable()).getCreatedFromResId());

		dialog.getView().findViewById(R.id.left_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A count of exactly 1 means the dismissal reached the listener once, not twice.
		assertEquals(1, dismissed[0]);
	}
}
