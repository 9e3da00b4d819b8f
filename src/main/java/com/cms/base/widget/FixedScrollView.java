/*
 * Keeps a scroll view at its last resting position across layout passes. It registers itself as
 * its own scroll listener, records the offsets when scrolling stops, and reapplies them after
 * every layout; the other scroll callbacks do nothing.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.cms.base.widget.observablescrollview.ObservableScrollListener;
import com.cms.base.widget.observablescrollview.ObservableScrollView;

public class FixedScrollView extends ObservableScrollView implements ObservableScrollListener {
    private String TAG = "FixedScrollView";

    public FixedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollListener(this);
    }

    /**
     * Both start at 0, so any layout before the first stop scrolls back to the origin.
     */
    float x = 0;
    float y = 0;

    // Restores the last stopped scroll position after each layout
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i(TAG, "onLayout: " + (int) x + " " + (int) y);
        super.onLayout(changed, l, t, r, b);
        // Applied after super.onLayout so the offset is set on the newly laid-out content.
        scrollTo((int) x, (int) y);
    }

    @Override
    public void onScroll(ViewGroup view, int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onTop(int t) {

    }

    @Override
    public void outTop(int t) {

    }


    @Override
    public void onBottom(int t) {

    }

    @Override
    public void outBottom(int t) {

    }

    @Override
    public void onStop(int position) {
        x = getScrollX();
        y = getScrollY();
        Log.i(TAG,"Scroll stop "+ x+"  "+y);
    }
}
