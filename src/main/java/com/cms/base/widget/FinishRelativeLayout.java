/*
 * Watches each touch gesture on its way to the children and calls a listener once the gesture
 * becomes a long, mostly horizontal drag to the right. dispatchTouchEvent keeps running totals of
 * horizontal and vertical travel since ACTION_DOWN and passes every event to the normal dispatch,
 * except the one that fires the listener.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FinishRelativeLayout extends RelativeLayout {

    private float xDistance, yDistance, xLast, yLast;

    public FinishRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ScrollRightFinishListener scrollRightFinishListener;

    public ScrollRightFinishListener getScrollRightFinishListener() {
        return scrollRightFinishListener;
    }

    public void setScrollRightFinishListener(ScrollRightFinishListener scrollRightFinishListener) {
        this.scrollRightFinishListener = scrollRightFinishListener;
    }

    public interface ScrollRightFinishListener {
        void finishPage();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals are reset only here, so they keep growing over the whole gesture.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                // A mostly horizontal swipe to the right finishes the page
                if (curX > xLast && xDistance > yDistance && xDistance > 300 && null != scrollRightFinishListener) {
                    xLast = curX;
                    yLast = curY;
                    scrollRightFinishListener.finishPage();
                    return true;
                }
                xLast = curX;
                yLast = curY;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
