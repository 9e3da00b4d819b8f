/*
 * Dialog fragment that shows the outcome of a payment or consultation request and reports which
 * button was pressed. The two factories set the fields and copy them into the arguments through
 * keepState. onCreate reads the values back from the arguments, and onCreateView inflates the
 * layout and wires both buttons. onViewCreated picks the icon and texts from isSuccess,
 * recoedCount, Money, type and msg. onStart sizes the window to three quarters of the screen
 * width.
 */
package com.cms.activity.zixun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * 弹出框
 */
public class PayResultDialog extends DialogFragment implements View.OnClickListener {
    Button left_btn;
    Button right_btn;
    ImageView result_iv;
    private TextView result_tv;
    private TextView result_msg_tip_tv;
    private Context mContext;
    /**
     * Stays 0 when the shorter factory is used.
     */
    private float Money;
    private OnButtonClickedListener onButtonClickedListener;

    /** 是否成功 */
    boolean isSuccess;
    String msg;
    /**
     * On failure, -1 marks a cancelled payment; other values show the failure texts.
     */
    int recoedCount;
    /**
     * The only type value that changes the success title.
     */
    public static final String type_zixun = "1";
    /**
     * Empty unless the longer factory passes a type; TextUtils.isEmpty guards it before equals, so
     * a null value from the arguments is also handled.
     */
    private String type = "";

    /**
     * With this factory Money stays 0 and type stays empty, so a success shows the payment-success
     * title, not the consultation one.
     */
    public static PayResultDialog getInstance(boolean isSuccess, String msg, int recoedCount, OnButtonClickedListener onButtonClickedListener) {
        PayResultDialog dialog = new PayResultDialog();
        dialog.isSuccess = isSuccess;
        dialog.msg = msg;
        dialog.recoedCount = recoedCount;
        dialog.onButtonClickedListener = onButtonClickedListener;
        dialog.keepState();
        return dialog;
    }

    /**
     * Example: isSuccess true, Money 0 and type "1" gives the consultation-started title; Money 5
     * with the same type gives the payment-success title.
     */
    public static PayResultDialog getInstance(boolean isSuccess, String msg, int recoedCount, float Money,String type, OnButtonClickedListener onButtonClickedListener) {
        PayResultDialog dialog = new PayResultDialog();
        dialog.isSuccess = isSuccess;
        dialog.msg = msg;
        dialog.recoedCount = recoedCount;
        dialog.onButtonClickedListener = onButtonClickedListener;
        dialog.Money = Money;
        dialog.type = type;
        dialog.keepState();
        return dialog;
    }

    /**
     * Keeps the result in the arguments, so a fragment recreated from its state shows it again.
     */
    private void keepState() {
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", isSuccess);
        args.putString("msg", msg);
        args.putInt("recoedCount", recoedCount);
        args.putFloat("Money", Money);
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the width is only set
        // when it is; a 1080 px wide display gives 810 px.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, and so before the dialog is built, so the frameless custom
        // style applies to it.
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
        // Values from the arguments overwrite the fields, so a fragment recreated without the
        // factory ends up with the same values.
        Bundle args = getArguments();
        if (args != null) {
            isSuccess = args.getBoolean("isSuccess");
            msg = args.getString("msg");
            recoedCount = args.getInt("recoedCount");
            Money = args.getFloat("Money");
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog's width comes from onStart instead.
        View dialogView = inflater.inflate(R.layout.view_payresult_dialog, null);
        result_iv = (ImageView) dialogView.findViewById(R.id.result_iv);
        result_tv = (TextView) dialogView.findViewById(R.id.result_tv);
        result_msg_tip_tv = (TextView) dialogView.findViewById(R.id.result_msg_tip_tv);

        left_btn = (Button) dialogView.findViewById(R.id.left_btn);
        right_btn = (Button) dialogView.findViewById(R.id.right_btn);

        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isSuccess) {
            if (Money <= 0.00 &&! TextUtils.isEmpty(type) && type.equals(type_zixun)){
                result_tv.setText("咨询已发起");
            } else {
                result_tv.setText("支付成功");
            }
            result_msg_tip_tv.setText(msg);
            left_btn.setText("取消");
            // A success hides the left button, leaving only the right one.
            left_btn.setVisibility(View.GONE);

            // All three branches give the right button the same text.
            if (!Util.isNullOrEmpty(msg) && msg.indexOf("还差")!=-1 ){
                right_btn.setText("确定");
            }
            else if (recoedCount>0){
                right_btn.setText("确定");
            }
            else {
                right_btn.setText("确定");
            }
        } else {
            // A cancel shows fixed texts and ignores msg.
            if (recoedCount == -1) {
                result_iv.setImageResource(R.drawable.dashangshibai);
                result_tv.setText("支付取消");
                result_msg_tip_tv.setText("用户取消支付");
            } else {
                result_iv.setImageResource(R.drawable.dashangshibai);
                result_tv.setText("支付失败");
                // A msg containing the insufficient-balance marker is replaced with a fixed hint,
                // other messages are shown as given, and a null or empty msg gets a generic retry
                // text.
                if (!Util.isNullOrEmpty(msg)) {
                    result_msg_tip_tv.setText(msg);
                    if (msg.indexOf("余额不足") != -1) {
                        result_msg_tip_tv.setText("当前额不足，请更换其他支付方式后再打赏！");
                    }
                } else {
                    result_msg_tip_tv.setText("支付失败，请稍后再试");
                }

            }
            left_btn.setText("取消");
            right_btn.setText("确定");
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is set by both factories and called before dismiss; after the fragment is
        // recreated it is gone, and the button only dismisses.
        switch (v.getId()) {
            case R.id.left_btn:
                if (onButtonClickedListener != null) {
                    onButtonClickedListener.onCancel();
                }
                dismiss();
                break;
            case R.id.right_btn:
                if (onButtonClickedListener != null) {
                    onButtonClickedListener.onOk();
                }
                if (isSuccess&&!Util.isNullOrEmpty(msg) && msg.indexOf("还差")!=-1 ) {
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnButtonClickedListener {
        void onOk();

        void onCancel();
    }
}
