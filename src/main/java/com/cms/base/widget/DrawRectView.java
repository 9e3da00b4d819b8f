/*
 * Draws a filled, rounded bar whose width reflects a progress ratio. setProgress stores the goal
 * and the current value, measureWidth turns them into a width during measuring, and onDraw paints
 * across that measured width, so setProgress has to run before a measure pass to show. The height
 * reported to layout is a fixed 15 pixels, while the painted bar's height comes from a dimension
 * resource.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cms.activity.R;
import com.cms.common.Util;

public class DrawRectView extends View {
    private final int HEIGHT = 15;
    private final int margin = 10;
    private float viewWidth;
    private float drawHeight = 20;
    private int all;
    private float progress;
    private Context context;

    public DrawRectView(Context context) {
        super(context);
        this.context = context;
        initDrawHeight(context);
    }

    public DrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawHeight(context);
    }

    /**
     * Replaces the 20-pixel default with the drawView_height dimension, already converted to
     * pixels.
     */
    private void initDrawHeight(Context context) {

        drawHeight = context.getResources().getDimension(R.dimen.drawView_height);
    }

    public void setProgress(int targetRun, int progress) {
        all = targetRun;
        this.progress = progress;
    }

    protected void onDraw(Canvas canvas) {
        viewWidth = this.getMeasuredWidth();
        float rightx = viewWidth;
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.common_blue_button_normal_bg));
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        RectF rect = new RectF();
        // The bar spans the whole measured width, so all progress scaling happens in measureWidth
        // rather than here.
        rect.bottom = drawHeight;
        rect.top = 0;
        rect.left = 0;
        rect.right = rightx;

        canvas.drawRoundRect(rect, 10, 10, p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return HEIGHT;
    }

    // Width is the progress share of half the window width
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int viewWith = Util.getWindowSize(context)[0] / 2;
        // For example, a 1080-pixel window gives 540, and progress 30 of 120 gives 0.25 * 540 =
        // 135 pixels; a goal of 0 yields 0 instead of dividing by zero.
        return all != 0 ? (int) (progress / (float) all * viewWith) : 0;
    }
}
