/*
 * Base click handler for the bottom buttons. On each tap, ButtonOldStyle calls the optional
 * callback listener with the view first, then onClicked with the view and its ButtonItem.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.view.View;

/**
 * 按钮点击事件
 */
public abstract class ButtonClick {

    protected Context context;
    /**
     * May be null; ButtonOldStyle checks for null before calling it.
     */
    protected OnButtonClickCallbackListener onButtonClickCallbackListener;

    protected ButtonClick(Context context) {
        this.context = context;
    }

    protected ButtonClick(Context context, OnButtonClickCallbackListener onButtonClickCallbackListener) {
        this.context = context;
        this.onButtonClickCallbackListener = onButtonClickCallbackListener;
    }

    public OnButtonClickCallbackListener getOnButtonClickCallbackListener() {
        return onButtonClickCallbackListener;
    }

    public void setOnButtonClickCallbackListener(OnButtonClickCallbackListener onButtonClickCallbackListener) {
        this.onButtonClickCallbackListener = onButtonClickCallbackListener;
    }

    /**
     * The view's id equals buttonItem.id because ButtonOldStyle sets it so, and subclasses may
     * switch on either.
     */
    protected abstract void onClicked(View v, ButtonItem buttonItem);

    public interface OnButtonClickCallbackListener{
        void onButtonClick(View v);
    }
}
