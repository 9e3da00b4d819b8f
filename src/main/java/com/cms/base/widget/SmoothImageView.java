package com.cms.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-screen picture that grows out of the thumbnail it was opened from (transformIn) and
 * shrinks back into it (transformOut). setOriginalInfo gives the thumbnail's size and place on
 * the screen. Without setAnimate(true) a transform is done at once. The listener is told the mode
 * (STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT) when a transform ends.
 */
public class SmoothImageView extends ImageView {
	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;
	private static final long DURATION = 300;

	private int originalWidth;
	private int originalHeight;
	private int originalLocationX;
	private int originalLocationY;
	private boolean animate;
	private TransformListener transformListener;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		originalLocationX = locationX;
		originalLocationY = locationY;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public void setOnTransformListener(TransformListener listener) {
		this.transformListener = listener;
	}

	public void transformIn() {
		transform(STATE_TRANSFORM_IN);
	}

	public void transformOut() {
		transform(STATE_TRANSFORM_OUT);
	}

	private void transform(final int mode) {
		if (!animate || getWidth() == 0 || getHeight() == 0 || originalWidth == 0 || originalHeight == 0) {
			setAt(mode == STATE_TRANSFORM_IN ? 1f : 0f);
			if (transformListener != null) {
				transformListener.onTransformComplete(mode);
			}
			return;
		}
		ValueAnimator animator = mode == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(0f, 1f)
				: ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAt((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (transformListener != null) {
					transformListener.onTransformComplete(mode);
				}
			}
		});
		animator.start();
	}

	/** Places the view between the thumbnail (0) and its full place (1). */
	private void setAt(float fraction) {
		if (getWidth() == 0 || getHeight() == 0 || originalWidth == 0 || originalHeight == 0) {
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		float startScale = Math.max(originalWidth / (float) getWidth(), originalHeight / (float) getHeight());
		float scale = startScale + (1f - startScale) * fraction;
		float dx = originalLocationX + originalWidth / 2f - (location[0] - getTranslationX() + getWidth() / 2f);
		float dy = originalLocationY + originalHeight / 2f - (location[1] - getTranslationY() + getHeight() / 2f);
		setScaleX(scale);
		setScaleY(scale);
		setTranslationX(dx * (1f - fraction));
		setTranslationY(dy * (1f - fraction));
	}

	public interface TransformListener {
		/** @param mode STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT */
		void onTransformComplete(int mode);
	}
}
