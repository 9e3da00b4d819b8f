/*
 * A ViewPager meant to sit inside a scrolling parent. It keeps a swipe from the parent while the
 * user moves between its own pages. Only at its first or last page, when the finger moves past
 * that edge, does it hand the swipe back. Touch handling can be switched off entirely; the pager
 * then neither intercepts nor consumes touches.
 */
package com.cms.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildrenViewPager extends ViewPager {

	/**
	 * When false, both touch methods return false, so events pass on to other views.
	 */
	private boolean enableMotionEvent = true;
		private float lastX;
		/**
		 * Once set during a gesture, these keep the pager in control for the rest of that gesture;
		 * ACTION_UP clears them.
		 */
		private boolean slidingLeft;
		private boolean slidingRight;
	public ChildrenViewPager(Context context) {
		super(context);
	}

	public ChildrenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableMotionEvent) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableMotionEvent) {
			return false;
		} else {
			switch (event.getAction()) {
			// 按下时禁止父控件拦截事件
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// 当手指真正放开时，才允许拦截事件
				getParent().requestDisallowInterceptTouchEvent(false);
				lastX = event.getX();
				// 放开时，重置所有的控制参数
				slidingLeft = false;
				slidingRight = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 第0个item：向右滑动时把事件交给父控件，否则自己处理
				if (getCurrentItem() == 0) {
					// lastX greater than the current x means the finger is moving left, towards
					// page 1, e.g. 300 then 280. lastX moves forward only in this branch, so later
					// moves compare against the last position the pager kept.
					if (lastX > event.getX() || slidingRight) {
						// 已由自己处理滑动，禁止父控件拦截
						slidingRight = true;
						lastX = event.getX();
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						// 向右滑动，允许父控件拦截
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					// 最后一个item：向左滑动时把事件交给父控件，否则自己处理
				} else if (getCurrentItem() == getAdapter().getCount() - 1) {
					// Mirrors the first-page rule: a finger moving right, towards the previous
					// page, keeps control. getAdapter() must be set for this check.
					if (lastX < event.getX() || slidingLeft) {
						// 已由自己处理滑动，禁止父控件拦截
						slidingLeft = true;
						lastX = event.getX();
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						// 向左滑动，允许父控件拦截
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			}
			// 直接抛给父类处理
			super.onTouchEvent(event);
			// While enabled, the event is always reported as consumed.
			return true;
		}
	}
	 
	public boolean isEnableMotionEvent() {
		return enableMotionEvent;
	}

	public void setEnableMotionEvent(boolean enableMotionEvent) {
		this.enableMotionEvent = enableMotionEvent;
	}
}
