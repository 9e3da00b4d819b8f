/*
 * Base for deciding which bottom buttons to show. BottomButtonView calls createButtons on every
 * initLayout and adds one button per map entry, in iteration order.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import java.util.HashMap;

/**
 * 按钮工厂
 */
public abstract class ButtonFactory {

    protected Context context;
    protected OnButtonCreatListener onButtonCreatListener;

    protected ButtonFactory(Context context){
        this.context=context;
    }
    protected ButtonFactory(Context context, OnButtonCreatListener onButtonCreatListener){
        this.context=context;
        this.onButtonCreatListener = onButtonCreatListener;
    }

    public OnButtonCreatListener getOnButtonCreatListener() {
        return onButtonCreatListener;
    }

    public void setOnButtonCreatListener(OnButtonCreatListener onButtonCreatListener) {
        this.onButtonCreatListener = onButtonCreatListener;
    }

    //创建所有的按钮
    protected abstract HashMap<Integer,ButtonItem> createButtons();
}
