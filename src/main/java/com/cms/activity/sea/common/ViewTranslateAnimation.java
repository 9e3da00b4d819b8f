/*
 * Plays a single translate animation on one view and forwards its start and end events to an
 * optional listener. Each call to animation builds a new 100 ms TranslateAnimation with a
 * decelerating curve. The listener field is read when each event fires, so a listener set after
 * the animation starts still receives onAnimationEnd.
 */
package com.cms.activity.sea.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewTranslateAnimation {

	private Context context;
	private View animView;
	
	/**
	 * Duration in milliseconds for every animation this object starts.
	 */
	private final int ANIM_DURATION = 100;
	private OnViewAnimationListener onViewAnimationListener;
	
	
	/**
	 * @return the onViewAnimationListener
	 */
	public OnViewAnimationListener getOnViewAnimationListener() {
		return onViewAnimationListener;
	}

	/**
	 * @param onViewAnimationListener the onViewAnimationListener to set
	 */
	public void setOnViewAnimationListener(OnViewAnimationListener onViewAnimationListener) {
		this.onViewAnimationListener = onViewAnimationListener;
	}

	public ViewTranslateAnimation(Context context, View animView) {
		super();
		this.context = context;
		this.animView = animView;
	}
	
	public interface OnViewAnimationListener {
		public void onAnimationStart();
		public void onAnimationEnd();
	}
	
	/**
	 * Deltas are pixel offsets from the view's laid-out position. fillAfter is not set, so the
	 * view is drawn back at its original place when the animation ends.
	 */
	public void animation (float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		TranslateAnimation animation =  new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (onViewAnimationListener != null) {
					onViewAnimationListener.onAnimationStart();
				}
				
			}
			
			// No repeat count is set, so the animation runs once and this callback has nothing to
			// forward.
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (onViewAnimationListener != null) {
					onViewAnimationListener.onAnimationEnd();
				}
				
			}
		});
		// Replaces any animation already running on the view.
		animView.startAnimation(animation);
	}
	
}
