/*
 * Linearly interpolates between any two Number values as floats, following the start + fraction *
 * (end - start) rule of TypeEvaluator.
 */
package com.cms.base.nine.animation;

/**
 * float类型的数值计算器
 * Interpolator : 将float类型的数值根据fraction和插值方式进行换算！得到一个新的float类型的数值
 * FloatEvaluator : 将开始与结束之间的数值，根据fraction的比例和Interpolator得到的数值计算出返回的数值
 */
public class FloatEvaluator implements TypeEvaluator<Number> {
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        //start + 总值 * 比例
        float startFloat = startValue.floatValue();
        // With start 10, end 20 and fraction 0.25, the result is 10 + 0.25 * 10 = 12.5.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
