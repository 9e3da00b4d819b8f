/*
 * A thin horizontal divider view. reset sizes it to the window width, 1dp tall, with a 5dp top
 * margin and a 20dp bottom margin, centres it and colours it with the border colour.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.common.Util;

public class LineView extends View{

    private Context context;

    public LineView(Context context) {
        super(context);
        this.context = context;
    }

    public LineView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Changes only the width of the current layout params, so params must already exist, for
     * example after reset or after the view is added to a parent.
     */
    public void setLayoutWidth(int width){
        ViewGroup.LayoutParams vlp = getLayoutParams();
        vlp.width = width;
        setLayoutParams(vlp);
    }

    /**
     * Uses LinearLayout params, so the margins and gravity take effect only inside a LinearLayout.
     * Returns the width in pixels so the caller can size other views to match.
     */
    public int reset(){
        int[] size = Util.getWindowSize(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size[0],Util.dp2Pixel(context,1));
        params.bottomMargin = Util.dp2Pixel(context,20);
        params.topMargin = Util.dp2Pixel(context,5);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.border));
        return size[0];
    }
}
