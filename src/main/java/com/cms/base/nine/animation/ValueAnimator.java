/*
 * Thin facade over the platform ValueAnimator, created only through ofFloat. Setters and start
 * pass straight through. Update callbacks are re-dispatched with this wrapper as the argument, so
 * listeners read values through it.
 */
package com.cms.base.nine.animation;

import android.animation.TimeInterpolator;

/**
 * 数值动画，由系统的 android.animation.ValueAnimator 执行
 */
public class ValueAnimator {

    private final android.animation.ValueAnimator animator;

    private ValueAnimator(android.animation.ValueAnimator animator) {
        this.animator = animator;
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    /**
     * Returns this for chaining, as in ofFloat(0f, 1f).setDuration(300).start().
     */
    public ValueAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator value) {
        animator.setInterpolator(value);
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                // Passes the wrapper, not the platform animation; getAnimatedValue on it reads the
                // same underlying current value.
                listener.onAnimationUpdate(ValueAnimator.this);
            }
        });
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void start() {
        animator.start();
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }
}
