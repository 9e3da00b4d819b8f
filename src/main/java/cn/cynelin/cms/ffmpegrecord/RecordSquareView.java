/*
 * Sizes and places a camera-preview overlay, then shades everything outside a centered window.
 * onMeasure shrinks the measured size to the cropped width:height weights. layout swaps the
 * parent's bounds for a box of the preview's aspect ratio centered in them, and draw covers the
 * margins around a window of the square size's aspect ratio. Landscape keeps the height and
 * derives the width, and portrait does the reverse. Each setter stores its pair and calls
 * requestLayout; zero weights or zero preview sizes leave the size unchanged.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

class RecordSquareView extends View {

    private static final String TAG = "RecordSquareView";

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Only the ratio matters when drawing, so the defaults give a 4:3 window.
     */
    private int mSquareWidth = 800;
    private int mSquareHeight = 600;

    private int mCroppedWidthWeight;
    private int mCroppedHeightWeight;

    public RecordSquareView(Context context) {
        super(context);
        init();
    }

    public RecordSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecordSquareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int realWidth = getMeasuredWidth();
        int realHeight = getMeasuredHeight();

        if (realWidth == 0 || realHeight == 0) {
            return;
        }

        // Fit the cropped aspect ratio inside the measured bounds
        int newWidth = realWidth;
        int newHeight = realHeight;
        // Example in portrait with weights 4:3 and a measured 1080x1920: height becomes 3*1080/4 =
        // 810, which fits, so the view measures 1080x810; if the derived side overflows the
        // bounds, the other side is fixed instead.
        if (mCroppedHeightWeight != 0 && mCroppedWidthWeight != 0) {
            if (MiscUtils.isOrientationLandscape(getContext())) {
                newHeight = realHeight;
                newWidth = this.heightToWidth(newHeight);
                if (newWidth > realWidth) {
                    newWidth = realWidth;
                    newHeight = this.widthToHeight(newWidth);
                }
            } else {
                newWidth = realWidth;
                newHeight = this.widthToHeight(newWidth);
                if (newHeight > realHeight) {
                    newHeight = realHeight;
                    newWidth = this.heightToWidth(newHeight);
                }
            }
        }


        setMeasuredDimension(newWidth, newHeight);
    }

    private int widthToHeight(int realWidth) {
        // Multiplies before dividing so the integer result truncates only once; callers have
        // already checked that both weights are non-zero.
        return mCroppedHeightWeight * realWidth / mCroppedWidthWeight;
    }

    private int heightToWidth(int realHeight) {
        return mCroppedWidthWeight * realHeight / mCroppedHeightWeight;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        int left = l;
        int top = t;
        int right = r;
        int bottom = b;
        final int realPreviewWidth;
        final int realPreviewHeight;
        // Center the view with the preview's aspect ratio inside the given bounds
        if (mPreviewHeight != 0 && mPreviewWidth != 0) {
            if (MiscUtils.isOrientationLandscape(getContext())) {
                realPreviewHeight = bottom - top;
                realPreviewWidth = mPreviewWidth * realPreviewHeight / mPreviewHeight;
                left = l + (right - left - realPreviewWidth) / 2;
            } else {
                realPreviewWidth = right - left;
                // Example: bounds 0,0,1080,1920 with a 1080x1440 preview give height
                // 1440*1080/1080 = 1440 and top = (1920-1440)/2 = 240, so the view spans 240 to
                // 1680.
                realPreviewHeight = mPreviewHeight * realPreviewWidth / mPreviewWidth;
                top = t + (bottom - top - realPreviewHeight) / 2;
            }
        } else {
            realPreviewWidth = right - left;
            realPreviewHeight = bottom - top;
        }

        Log.d(TAG, String.format("left: %d, top: %d, width: %d, height: %d", left, top, left + realPreviewWidth, top + realPreviewHeight));
        super.layout(left, top, left + realPreviewWidth, top + realPreviewHeight);
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        requestLayout();
    }

    public void setCroppedSizeWeight(int widthWeight, int heightWeight) {
        mCroppedWidthWeight = widthWeight;
        mCroppedHeightWeight = heightWeight;
        requestLayout();
    }

    public void setSquareSize(int width, int height) {
        mSquareWidth = width;
        mSquareHeight = height;
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the overlay after super.draw keeps it on top of anything the view itself
        // renders.
        super.draw(canvas);
        drawSquare(canvas);
    }

    // Shades the area outside the centered square with a translucent white overlay
    private void drawSquare(Canvas canvas) {
        if (canvas == null || mSquareWidth == 0 || mSquareHeight == 0) {
            return;
        }

        final int width = getWidth();
        final int height = getHeight();
        final float sw = (float) mSquareWidth / width;
        final float sh = (float) mSquareHeight / height;

        int l, t, w, h;
        // Whichever ratio of square size to view size is larger picks the axis the window fills.
        // For example, a 1080x1440 view with an 800x600 square gives sw ≈ 0.74 and sh ≈ 0.42, so w
        // = 1080, h ≈ 810, l = 0 and t ≈ 315.
        if (sh > sw) {
            h = height;
            w = (int) ((float) mSquareWidth / sh);
            l = (width - w) / 2;
            t = (height - h) / 2;
        } else {
            w = width;
            h = (int) ((float) mSquareHeight / sw);
            l = (width - w) / 2;
            t = (height - h) / 2;
        }

        Paint paint = new Paint();
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        // Four bands cover the areas above, left of, right of and below the window; alpha 200 of
        // 255 keeps the preview partly visible.
        canvas.drawRect(0, 0, width, t, paint);
        canvas.drawRect(0, t, l, t + h, paint);
        canvas.drawRect(l + w, t, width, t + h, paint);
        canvas.drawRect(0, t + h, width, height, paint);
    }

}
