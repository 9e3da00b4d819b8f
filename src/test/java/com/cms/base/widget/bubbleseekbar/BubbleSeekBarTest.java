/*
 * Checks how BubbleSeekBar clamps progress and turns a percentage into progress once custom
 * section labels are set. Before any labels exist, 450 is cut to the default maximum of 100. After
 * the labels, setConverProgress(150) must land at 450 and notify the listener.
 * setProgressNoProgressListener must move the bar without any callback.
 */
package com.cms.base.widget.bubbleseekbar;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {

	@Test
	public void labelsKeyedByProgressStretchTheBarToTheAppraisalScale() {
		BubbleSeekBar bar = new BubbleSeekBar(RuntimeEnvironment.getApplication());
		bar.setProgress(450);
		assertEquals(100, bar.getProgress()); // 0 to 100 by default

		// the appraisal screens label progress 0, 240, 400 and 600 as 0%, 60%, 100% and 300%
		bar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
			@Override
			public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
				array.put(0, "0%");
				array.put(240, "60%");
				array.put(400, "100%");
				array.put(600, "300%");
				return array;
			}

			@Override
			public SparseArray<String> onCustomizeColor(int sectionCount, SparseArray<String> array) {
				return array;
			}
		});
		// A one-slot array lets the listener keep the last progress it received.
		final int[] reported = new int[1];
		bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
			@Override
			public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
				reported[0] = progress;
			}
		});
		bar.setConverProgress(150); // 150% lies 50 steps past 100%
		// Between the 100% label at 400 and the 300% label at 600, 200 steps cover 200 percent,
		// which is one step per percent. So 150% gives 400 + 50 = 450.
		assertEquals(450, bar.getProgress());
		assertEquals(450, reported[0]);

		bar.setProgressNoProgressListener(240);
		assertEquals(240, bar.getProgress());
		// The value is still 450 from the earlier call, which shows the no-listener setter did not
		// fire the callback.
		assertEquals(450, reported[0]);
	}
}
