/*
 * Shows the outcome of a payment in a dialog. getInstance only wraps the constructor, which stores
 * the outcome, texts and listener. onCreate inflates view_pay_result_dialog and fills it from
 * those values, and show() then sizes the window. The dismiss listener installed in onCreate
 * forwards every dismissal, from left_btn or otherwise, to the
 * PayResultDialog.OnDialogDismissListener given at creation.
 */
package com.cms.activity.zhifu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

public class PayResultDialog2 extends Dialog implements View.OnClickListener {


    private TextView result_tv;
    ImageView result_iv;
    Button left_btn;
    private Context mContext;
    View dialogView;
    boolean isSuccess;
    String tip;
    String msg;
    /**
     * May be null, and then a dismissal does nothing further.
     */
    private PayResultDialog.OnDialogDismissListener onDialogDismissListener;
    private TextView result_msg_tip_tv;

    public PayResultDialog2(Context context, boolean isSuccess, String tip, String msg, PayResultDialog.OnDialogDismissListener onDialogDismissListener) {
        super(context, R.style.defaultPageDialog);
        mContext = context;
        this.isSuccess = isSuccess;
        this.tip = tip;
        this.msg = msg;
        this.onDialogDismissListener = onDialogDismissListener;
    }


    public static PayResultDialog2 getInstance(Context context, boolean isSuccess, String tip, String msg, PayResultDialog.OnDialogDismissListener onDialogDismissListener) {
        return new PayResultDialog2(context, isSuccess, tip, msg, onDialogDismissListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = View.inflate(mContext, R.layout.view_pay_result_dialog, null);
        setContentView(dialogView);
        result_iv = (ImageView) dialogView.findViewById(R.id.result_iv);
        result_tv = (TextView) dialogView.findViewById(R.id.result_tv);
        if (isSuccess) {
            result_iv.setImageResource(R.drawable.dashangchengong);
            // An empty tip falls back to a default text chosen by the outcome.
            result_tv.setText(Util.isNullOrEmpty(tip) ? "付款成功" : tip);
        } else {
            result_iv.setImageResource(R.drawable.dashangshibai);
            result_tv.setText(Util.isNullOrEmpty(tip) ? "付款失败" : tip);
        }
        result_msg_tip_tv = (TextView) dialogView.findViewById(R.id.result_msg_tip_tv);
        // Hidden first, so the line shows only when msg is non-empty.
        result_msg_tip_tv.setVisibility(View.GONE);
        if (!Util.isNullOrEmpty(msg)) {
            result_msg_tip_tv.setVisibility(View.VISIBLE);
            result_msg_tip_tv.setText(msg);
        }
        left_btn = (Button) dialogView.findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogDismissListener != null)
                    onDialogDismissListener.onDismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // dialogView is created in onCreate, which the first super.show() runs, so measuring must
        // come after that call. A spec of 0 is UNSPECIFIED, which gives the content's natural
        // size; only the height is used.
        dialogView.measure(0, 0);
        int width = dialogView.getMeasuredWidth();
        int height = dialogView.getMeasuredHeight();
        Window dialogWindow = getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width is 80% of the display, for example 864 px on a 1080 px wide screen.
        p.width = (int) (display.getWidth() * 0.8);
        p.height = height;
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // left_btn is the only view with this listener, and dismissing through it also fires
            // the forwarded dismiss callback.
            case R.id.left_btn:
                dismiss();
                break;

        }
    }
}
