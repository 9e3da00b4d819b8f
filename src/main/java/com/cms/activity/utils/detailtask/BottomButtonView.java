/*
 * A vertical layout that shows the buttons a ButtonFactory produces. Each button is built by a
 * ButtonOldStyle that forwards clicks to the current ButtonClick. Callers must call initLayout
 * after construction to build the children. getVisiableBtnCount only works after that, because
 * buttons stays null until then.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cms.activity.R;

import java.util.HashMap;
import java.util.Set;

public class BottomButtonView extends LinearLayout {

    private ButtonFactory buttonFactory;
    private ButtonClick buttonClick;

    private ButtonStyle buttonStyle;

    private HashMap<Integer, ButtonItem> buttons;

    public BottomButtonView(Context context, ButtonFactory buttonFactory, ButtonClick buttonClick) {
        super(context);
        this.buttonFactory = buttonFactory;
        this.buttonClick = buttonClick;
        // The style is fixed to ButtonOldStyle, and no setter here replaces it.
        buttonStyle = new ButtonOldStyle(context);
        // The style gets the handler here. setButtonClick below updates both this view's field
        // and the style's.
        buttonStyle.setButtonClick(buttonClick);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.selector_sliding_menu_item_grey);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    public ButtonFactory getButtonFactory() {
        return buttonFactory;
    }

    public void setButtonFactory(ButtonFactory buttonFactory) {
        // Only stores the factory; the displayed buttons change at the next initLayout.
        this.buttonFactory = buttonFactory;
    }

    public ButtonClick getButtonClick() {
        return buttonClick;
    }

    public void setButtonClick(ButtonClick buttonClick) {
        this.buttonClick = buttonClick;
        buttonStyle.setButtonClick(buttonClick);
    }

    public void initLayout(){
        // Clears earlier children so a repeated call rebuilds the buttons instead of appending
        // duplicates.
        removeAllViews();
        buttons = buttonFactory.createButtons();
        Set<Integer> keys = buttons.keySet();
        Button btn ;
        // Buttons are added in the map's iteration order, which is put order for the LinkedHashMap
        // the factories here return.
        for(Integer key : keys){
            btn = buttonStyle.getButton(buttons.get(key));
            addView(btn);
        }
    }

    /**
     * 获取可见的按钮数量
     * @return
     */
    public int getVisiableBtnCount() {
        // Counts every button the factory created, regardless of view visibility, and throws
        // NullPointerException before initLayout.
        return buttons.size();
    }
}
