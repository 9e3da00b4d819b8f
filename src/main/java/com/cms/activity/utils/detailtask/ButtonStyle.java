/*
 * Base for the button builders; getButton simply delegates to generateButton. ButtonOldStyle reads
 * buttonClick from this field at tap time, so setButtonClick also redirects buttons already on
 * screen.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.widget.Button;

public abstract class ButtonStyle {

    protected ButtonClick buttonClick;
    protected Context context;

    protected ButtonStyle(Context context) {
        this.context = context;
    }

    public Button getButton(ButtonItem item){
        Button btn = generateButton(item);
        return btn;
    }

    protected abstract Button generateButton(ButtonItem item);

    public ButtonClick getButtonClick() {
        return buttonClick;
    }

    public void setButtonClick(ButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }
}
