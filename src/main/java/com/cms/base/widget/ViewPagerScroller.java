package com.cms.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that slows a ViewPager's page change to SCROLL_DURATION ms, so switching tabs slides
 * visibly. attachTo puts it into the pager in place of its own scroller.
 */
public class ViewPagerScroller extends Scroller {
	private static final String TAG = "ViewPagerScroller";
	private static final int SCROLL_DURATION = 500;

	private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public ViewPagerScroller(Context context) {
		super(context, sInterpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}

	public static void attachTo(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new ViewPagerScroller(viewPager.getContext()));
		} catch (Exception e) {
			Log.e(TAG, "attachTo failed", e);
		}
	}
}
