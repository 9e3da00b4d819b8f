/*
 * Linear integer interpolation truncated toward zero: fraction 0.5 from 10 to 20 gives 15, while
 * 0.33 from 0 to 10 gives 3.
 */
package com.cms.base.nine.animation;

/**
 * 整数值的插值：start + 比例 * (end - start)
 */
public class IntEvaluator implements TypeEvaluator<Integer> {

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int) (startInt + fraction * (endValue - startInt));
    }
}
