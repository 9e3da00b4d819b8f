/*
 * Wraps an Android Dialog built from a fixed layout that shows a message with an OK button and an
 * optional cancel button. Each button closes the dialog and then calls the matching method on a
 * listener. All setup happens in the main constructor; the two shorter ones keep the cancel button
 * visible and make the dialog impossible to dismiss with the back key or an outside touch. Callers
 * construct the wrapper, may adjust the title gravity, and then call show, while dismiss closes
 * the dialog only if it is open. Exceptions during setup or showing are caught and printed; if the
 * dialog was never created, show returns null.
 */
package com.cms.activity.mingpian;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

public class MingPianChiNoAgreeDialog {
    private Context mContext;
    /**
     * 保存视图
     */
    private View progressView;

    /**
     * 现实主体的布局
     */
    private Dialog loadingDialog;
    /**
     * 描述文字
     */
    private TextView mProgressText;
    private TextView title_dl;

    private boolean isCenter = true;

    View btn_line_v;


    /**
     * ishowCancelBtn false hides both the cancel button and its divider line. iscanCancelDialog
     * drives both the back key and outside-touch cancelling. The listener must not be null,
     * because both buttons call it without a check.
     */
    public MingPianChiNoAgreeDialog(Context mContext, String okText, String cancelText, String msg, boolean ishowCancelBtn, boolean iscanCancelDialog, boolean formatmsg, final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
        try {

            this.mContext = mContext;
            loadingDialog = new Dialog(mContext, R.style.DialogTransparent);
            loadingDialog.setCanceledOnTouchOutside(iscanCancelDialog);
            loadingDialog.setCancelable(iscanCancelDialog);
            // The view is inflated with no parent; the fill-parent layout params passed to
            // setContentView then size it within the dialog window.
            progressView = View.inflate(mContext, R.layout.view_dialog_mingpiannoagree,
                    null);
            mProgressText = (TextView) progressView.findViewById(R.id.msg_tv);
            loadingDialog.setContentView(progressView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));

            Button okBtn = (Button) progressView.findViewById(R.id.okBtn);
            Button cancelBtn = (Button) progressView.findViewById(R.id.cancelBtn);
            title_dl = (TextView) progressView.findViewById(R.id.title_dl);
            View btn_line_v = progressView.findViewById(R.id.btn_line_v);
            if (!ishowCancelBtn) {
                cancelBtn.setVisibility(View.GONE);
                btn_line_v.setVisibility(View.GONE);
            }
            // A null or empty label leaves the button text defined in the layout.
            if (!Util.isNullOrEmpty(okText)) {
                okBtn.setText(okText);
            }
            if (!Util.isNullOrEmpty(cancelText)) {
                cancelBtn.setText(cancelText);
            }
            // Both branches put msg into the title_dl view; a null or empty msg always takes the
            // else branch.
            if (!Util.isNullOrEmpty(msg) && formatmsg) {
                int start = msg.indexOf("“");
                int end = msg.indexOf("所");
                SpannableString spanText = new SpannableString(msg);
                title_dl.setText(spanText);
            } else {
                title_dl.setText(msg);
            }


            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the listener can open another dialog or
                    // finish the activity without this one still on screen.
                    loadingDialog.dismiss();
                    cnEnterDialogButtonClickedListener.onOk();

                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    cnEnterDialogButtonClickedListener.onCancel();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public MingPianChiNoAgreeDialog(Context mContext, String okText, String cancelText, String msg, final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
        this(mContext, okText, cancelText, msg, true, false, true, cnEnterDialogButtonClickedListener);
    }

    public MingPianChiNoAgreeDialog(Context mContext, String okText, String cancelText, String msg, boolean formatmsg, final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
        this(mContext, okText, cancelText, msg, true, false, formatmsg, cnEnterDialogButtonClickedListener);
    }

    /**
     * CENTER_VERTICAL drops horizontal centring, so the text lines up at the start edge. title_dl
     * is set only in the constructor, so this fails if setup threw before that point.
     */
    public void setTitleCenter(boolean isCenter) {
        this.isCenter = isCenter;
        if (!isCenter) {
            title_dl.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            title_dl.setGravity(Gravity.CENTER);
        }
    }

    /**
     * * 显示对话框
     *
     * @return Dialog 生成的dilog
     */
    public Dialog show() {
        try {
            // A dialog that is already showing is closed first and then shown again.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    private void updateDialog() {
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }


    /**
     * * 关闭对话框
     */
    public void dismiss() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each method fires once per button press, after the dialog has already been dismissed.
     */
    public interface OnEnterDialogButtonClickedListener {
        void onOk();

        void onCancel();
    }


}
