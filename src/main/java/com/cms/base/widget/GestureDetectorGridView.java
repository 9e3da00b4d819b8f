/*
 * A grid view that can also feed its touch events to a GestureDetector set with setDetector. With
 * a detector, dispatchTouchEvent passes each event first to the detector and then to the grid's
 * normal dispatch, and onTouchEvent reports the detector's last result instead of the grid's own.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

public class GestureDetectorGridView extends GridView {
    private GestureDetector detector;
    private boolean isMove;
    private boolean detectorResult;

    public GestureDetectorGridView(Context context) {
        super(context);
    }

    public GestureDetectorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectorGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (detector != null) {
            detectorResult = detector.onTouchEvent(ev);
            // The grid's dispatch result is ignored and true is returned, so this view keeps
            // getting the rest of the gesture even when nothing else claims it.
            super.dispatchTouchEvent(ev);
            flag = true;
        } else {
            flag = super.dispatchTouchEvent(ev);
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        boolean flag = false;
        // Without a detector, touches that reach the grid itself are still handled but reported as
        // not consumed.
        if (detector != null) {
            flag = detectorResult;
        }
        return flag;
    }

    public GestureDetector getDetector() {
        return detector;
    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }
}
