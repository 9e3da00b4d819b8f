/*
 * Shows a tap-to-focus indicator. startFocus centers the view on a touch point, shows the focusing
 * image with an animation and schedules a hide after 3.5 s. onFocusSuccess or onFocusFailed then
 * swap in the result image and shorten that hide to 1 s. The three image ids come from XML
 * attributes or the setters, and startFocus throws unless all three are set. One Handler on the
 * constructing thread holds the single pending hide task, and each of the three calls replaces it.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import com.cms.activity.R;

class FocusImageView extends android.support.v7.widget.AppCompatImageView {

    public static final String TAG = "FocusImageView";

    /**
     * Sentinel for an unset resource id; the attribute reads default to it, and the XML
     * constructors and startFocus reject it.
     */
    private static final int NO_ID = -1;

    private int mFocusImg = NO_ID;
    private int mFocusSucceedImg = NO_ID;
    private int mFocusFailedImg = NO_ID;

    private Handler mHandler;

    /**
     * Loaded in a field initializer, which runs after the superclass constructor, so getContext()
     * is already available here.
     */
    private android.view.animation.Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focus_view_show);

    /**
     * Unlike the XML constructors, this one reads no attributes and starts hidden, so all three
     * setters must be called before startFocus or it throws.
     */
    public FocusImageView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        mHandler = new Handler();
        setFocusable(false);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        mFocusImg = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, NO_ID);
        mFocusSucceedImg = a.getResourceId(R.styleable.FocusImageView_focus_success_id, NO_ID);
        mFocusFailedImg = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, NO_ID);
        a.recycle();

        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("mFocusImg,mFocusSucceedImg,mFocusFailedImg is null");
        }
        setFocusable(false);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        mFocusImg = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, NO_ID);
        mFocusSucceedImg = a.getResourceId(R.styleable.FocusImageView_focus_success_id, NO_ID);
        mFocusFailedImg = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, NO_ID);
        a.recycle();

        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("mFocusImg,mFocusSucceedImg,mFocusFailedImg is null");
        }
        setFocusable(false);
    }

    public void startFocus(Point point) {
        Log.w(TAG, String.format("focus point: x = %d, y = %d", point.x, point.y));
        if (mFocusImg == NO_ID || mFocusSucceedImg == NO_ID || mFocusFailedImg == NO_ID) {
            throw new RuntimeException("focus image is null");
        }
        // Center the indicator on the touch point, using the parent's layout params type
        Class constraintLayoutParamsClass = android.support.constraint.ConstraintLayout.LayoutParams.class;
        // Any parent params that are not ConstraintLayout's are cast to FrameLayout's, so the
        // parent's params must be one of these two kinds or the cast throws.
        final android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (constraintLayoutParamsClass.isInstance(lp)) {
            android.support.constraint.ConstraintLayout.LayoutParams layoutParams = (android.support.constraint.ConstraintLayout.LayoutParams) lp;
            // Half the measured size is subtracted to center the view: point (500, 300) with a
            // 100x100 view gives top 250 and left 450.
            layoutParams.topMargin = point.y - getMeasuredHeight() / 2;
            layoutParams.leftMargin = point.x - getMeasuredWidth() / 2;
            setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lp;
            layoutParams.topMargin = point.y - getMeasuredHeight() / 2;
            layoutParams.leftMargin = point.x - getMeasuredWidth() / 2;
            setLayoutParams(layoutParams);
        }

        setVisibility(VISIBLE);
        setImageResource(mFocusImg);
        startAnimation(mAnimation);

        // Drops any hide task still pending from an earlier focus so it cannot hide this new
        // indicator early.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        }, 3500);
    }

    /**
     * Leaves visibility as it is, only swapping the image and replacing the 3.5 s hide with a 1 s
     * one.
     */
    public void onFocusSuccess() {
        setImageResource(mFocusSucceedImg);

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        }, 1000);
    }

    public void onFocusFailed() {
        setImageResource(mFocusFailedImg);

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        }, 1000);
    }

    /**
     * No check is made here; passing NO_ID makes the next startFocus throw.
     */
    public void setFocusImg(int mFocusImg) {
        this.mFocusImg = mFocusImg;
    }

    public void setFocusSucceedImg(int mFocusSucceedImg) {
        this.mFocusSucceedImg = mFocusSucceedImg;
    }

    public void setFocusFailedImg(int mFocusFailedImg) {
        this.mFocusFailedImg = mFocusFailedImg;
    }
}
