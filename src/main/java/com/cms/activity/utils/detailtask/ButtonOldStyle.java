/*
 * Builds one full-width grey button per ButtonItem, with white 16-size text, the item name as
 * label and the item id as view id. Its click is wired to the style's buttonClick.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cms.activity.R;

/**
 * 事务工作流 老样式
 *
 */
public class ButtonOldStyle extends ButtonStyle {

    protected ButtonOldStyle(Context context) {
        super(context);
    }

    @Override
    protected Button generateButton(final ButtonItem item) {
        Button  btn = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Click handlers such as ChengGuoZhanShiButtonClick switch on v.getId(), so this line is
        // what ties a tap to its item.
        btn.setId(item.id);
        btn.setText(item.name);
        btn.setLayoutParams(lp);

        btn.setPadding(10, 0, 0, 0);
        btn.setBackgroundResource(R.drawable.selector_sliding_menu_item_grey);
        btn.setTextColor(context.getResources().getColor(R.color.white));
        btn.setTextSize(16);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buttonClick is read at tap time, not build time, so a later setButtonClick also
                // applies to buttons already built; while it is null, taps do nothing.
                if(buttonClick!=null){
                    ButtonClick.OnButtonClickCallbackListener onButtonClickListener = buttonClick.getOnButtonClickCallbackListener();

                    // The callback listener fires before onClicked, so it sees the tap before any
                    // dialog or activity starts.
                    if(onButtonClickListener!=null)
                        onButtonClickListener.onButtonClick(v);
                    buttonClick.onClicked(v,item);
                }
            }
        });
        return btn;
    }
}
