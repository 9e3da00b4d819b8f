/*
 * Builds dialogs from layout dialog_common_two_btn_1 and style dialog03, filled from a
 * DialogStringInfo. There is a two-button form and a one-button form that hides the left button
 * and the divider. A null title or content hides that view, and null button text falls back to 取消
 * (cancel) or 确认 (confirm). Neither click listener dismisses the dialog. The dialog is returned
 * unshown, so the caller calls show() and closes it through its callbacks or by cancelling when
 * allowed.
 */
package com.cms.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;

public class CustomDialog {
	
	/* 获得两个按钮的dialog */
    public static Dialog TwoBtnStringDialog1(Context context, final DialogStringInfo dialogInfo, boolean isCancelable){
        final Dialog dialog = new Dialog(context, R.style.dialog03);
        dialog.setContentView(R.layout.dialog_common_two_btn_1);

        if(dialogInfo.getTitle()==null){
        	((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setVisibility(View.GONE);
        }else{
        	((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setText(dialogInfo.getTitle());
        }
        
        if(dialogInfo.getContent()==null){
        	((TextView) dialog.findViewById(R.id.dialog_two_tv_content)).setVisibility(View.GONE);
        }else{
        	((TextView) dialog.findViewById(R.id.dialog_two_tv_content)).setText(dialogInfo.getContent());
        }

        Button btnLeft = ((Button) dialog.findViewById(R.id.dialog_two_btn_left));
        if(dialogInfo.getLeftBtnText()==null){
        	btnLeft.setText("取消");	
        }else{
        	btnLeft.setText(dialogInfo.getLeftBtnText());
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left click goes to LeftBtnClick with the clicked view.
                dialogInfo.LeftBtnClick(v);
            }
        });

        Button btnRight = ((Button) dialog.findViewById(R.id.dialog_two_btn_right));
        
        if(dialogInfo.getRightBtnText()==null){
        	btnRight.setText("确认");	
        }else{
        	btnRight.setText(dialogInfo.getRightBtnText());
        }
        
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both factories pass an empty string as the second argument.
                dialogInfo.RightBtnClick(v, "");
            }
        });

        // When false, the back key does not cancel the dialog.
        dialog.setCancelable(isCancelable);

        return dialog;

    }

    /* 获单个按钮的dialog */
    public static Dialog SinglaBtnStringDialog(Context context, final DialogStringInfo dialogInfo, boolean isCancelable){
        final Dialog dialog = new Dialog(context, R.style.dialog03);
        dialog.setContentView(R.layout.dialog_common_two_btn_1);

        if(dialogInfo.getTitle()==null){
        	((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setVisibility(View.GONE);
        }else{
        	((TextView) dialog.findViewById(R.id.dialog_two_btn_title)).setText(dialogInfo.getTitle());
        }
        
        if(dialogInfo.getContent()==null){
        	((TextView) dialog.findViewById(R.id.dialog_two_tv_content)).setVisibility(View.GONE);
        }else{
        	((TextView) dialog.findViewById(R.id.dialog_two_tv_content)).setText(dialogInfo.getContent());
        }
        
        Button btnLeft = ((Button) dialog.findViewById(R.id.dialog_two_btn_left));
        btnLeft.setVisibility(View.GONE);
        
        // 获得分割线
        View view = dialog.findViewById(R.id.dialog_two_view_middle);
        // 隐藏分割线
        view.setVisibility(View.GONE);

        Button btnRight = ((Button) dialog.findViewById(R.id.dialog_two_btn_right));
        // The single button is the right button. It is labelled from getMiddleText rather than
        // getRightBtnText, and it still calls RightBtnClick.
        if(dialogInfo.getMiddleText()==null){
        	btnRight.setText("确认");	
        }else{
        	btnRight.setText(dialogInfo.getMiddleText());
        }        
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.RightBtnClick(v, "");
            }
        });

        dialog.setCancelable(isCancelable);
        
        // Sets the window width to Config.SCREEN_WIDTH, which is 0 until Config.setScreenWidth
        // runs. The two-button form sets no width.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
        lp.width = Config.SCREEN_WIDTH; // 设置宽度 
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
