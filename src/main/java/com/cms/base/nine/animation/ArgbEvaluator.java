/*
 * Blends two packed ARGB colour ints by splitting each into its four 8-bit channels, interpolating
 * each channel linearly with the same fraction, and packing the results back into one int.
 */
package com.cms.base.nine.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator<Integer> {

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // 获取开始颜色的Alpha、R、G、B值
        final int startA = (startValue >> 24) & 0xff;
        final int startR = (startValue >> 16) & 0xff;
        final int startG = (startValue >> 8) & 0xff;
        final int startB = startValue & 0xff;

        // 获取结束颜色的Alpha、R、G、B值
        final int endA = (endValue >> 24) & 0xff;
        final int endR = (endValue >> 16) & 0xff;
        final int endG = (endValue >> 8) & 0xff;
        final int endB = endValue & 0xff;

        // 计算差别，并且进行color的合成
        return ((startA + (int) ((endA - startA) * fraction)) << 24) |
                ((startR + (int) ((endR - startR) * fraction)) << 16) |
                ((startG + (int) ((endG - startG) * fraction)) << 8) |
                ((startB + (int) ((endB - startB) * fraction)));
    }
}
