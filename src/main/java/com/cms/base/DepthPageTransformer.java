/*
 * The pager calls transformPage for each page while scrolling; position 0 is the centred page, -1
 * is one page to the left and 1 is one page to the right.
 */
package com.cms.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：左移的页照常移出，右边的页在原处淡出并缩小，看上去像下一页从后面露出
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			// 抵消默认的滑动，使页停在原处
			page.setTranslationX(page.getWidth() * -position);
			// Example: at position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875 and the alpha is
			// 0.5.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
