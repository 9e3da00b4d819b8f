/*
 * Drives LockPatternView with synthetic strokes on a 300 by 300 view and checks what it reports.
 * It must report the cells in drawing order, including the dots the stroke passes over, and
 * nothing while input is disabled. The test also checks the SHA-1 text of a pattern: it repeats
 * for the same order and differs for the reversed one. setUp builds and lays out a fresh view
 * before each test, and the listener stores the latest pattern in a field that stays null when
 * nothing is reported.
 */
package com.cms.base.widget.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
	private LockPatternView view;
	/**
	 * The last pattern handed to the listener. JUnit makes a new instance for each test, so this
	 * starts as null every time.
	 */
	private List<LockPatternView.Cell> detected;

	@Before
	public void setUp() {
		view = new LockPatternView(RuntimeEnvironment.getApplication());
		// Measuring and laying out at 300 by 300 gives the view the size that the stroke
		// coordinates assume.
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		view.setOnPatternListener(new LockPatternView.DefaultOnPatternListener() {
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				detected = pattern;
			}
		});
	}

	/** Draws one stroke through the given points (the dots' centres are 50, 150 and 250). */
	private void draw(float[]... points) {
		// All events share one down time and are 100 ms apart. The first point is ACTION_DOWN, the
		// rest are moves, and the last point is sent again as ACTION_UP to end the stroke.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(down, down + i * 100, action, points[i][0], points[i][1], 0));
		}
		float[] last = points[points.length - 1];
		view.onTouchEvent(MotionEvent.obtain(down, down + points.length * 100, MotionEvent.ACTION_UP, last[0], last[1], 0));
	}

	/**
	 * Writes each cell as its row digit then its column digit, space-separated; for example, the
	 * top-right dot becomes "02".
	 */
	private static String cells(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow()).append(cell.getColumn()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void reportsTheDrawnCellsInOrderWithTheDotsPassedOver() {
		// top left, across to top right (over the top middle), down to bottom right (over the right middle)
		draw(new float[] { 50, 50 }, new float[] { 250, 50 }, new float[] { 250, 250 });
		// The stroke from 00 to 02 passes 01, and the stroke from 02 to 22 passes 12. So five
		// cells come back although only three points were touched.
		assertEquals("00 01 02 12 22", cells(detected));
	}

	@Test
	public void disabledInputReportsNothing() {
		view.disableInput();
		draw(new float[] { 50, 50 }, new float[] { 150, 150 });
		// With input disabled, the listener is never called, so the field keeps its initial null.
		assertNull(detected);
	}

	@Test
	public void aSavedPatternMatchesOnlyTheSamePatternDrawnAgain() {
		// The cells are 00, 11, 22, then 12: a diagonal ending with a step up the right column.
		draw(new float[] { 50, 50 }, new float[] { 150, 150 }, new float[] { 250, 250 }, new float[] { 250, 150 });
		String saved = LockPatternUtils.patternToSha1(detected);

		draw(new float[] { 50, 50 }, new float[] { 150, 150 }, new float[] { 250, 250 }, new float[] { 250, 150 });
		assertEquals(saved, LockPatternUtils.patternToSha1(detected));

		// the same dots in another order are another pattern
		draw(new float[] { 250, 150 }, new float[] { 250, 250 }, new float[] { 150, 150 }, new float[] { 50, 50 });
		assertFalse(saved.equals(LockPatternUtils.patternToSha1(detected)));
		// Forty characters is a 160-bit SHA-1 digest written as hex.
		assertEquals(40, saved.length());
	}
}
