/*
 * Wraps an AlertDialog that asks the user to update the app and reports the pressed button to an
 * OnDialogButtonClickListener as a DialogInterface button constant. show() uses the title, message
 * and confirm text given to the constructor, or built-in Chinese defaults, and adds a cancel
 * button. showForce() always uses the built-in text and offers only the update button, with no way
 * to back out.
 */
package com.cms.activity.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VersionUpdateDialog {

    private Context mContext;
    private OnDialogButtonClickListener onDialogButtonClickListener;
    private String title;
    private String content;
    private String positiveButtonTxt;

    public interface OnDialogButtonClickListener {
        void onClick(int whichButton);
    }

    /**
     * Fills in a built-in title, message and confirm label for callers that supply none of their
     * own.
     */
    public VersionUpdateDialog(Context context) {
        mContext = context;

        title = "更新";
        content = "检测到新版本，请更新应用！";
        positiveButtonTxt = "开始更新";
    }

    public VersionUpdateDialog(Context context, String title, String content,
                               String positiveButtonTxt) {
        mContext = context;

        this.title = title;
        this.content = content;
        this.positiveButtonTxt = positiveButtonTxt;
    }

    public OnDialogButtonClickListener getOnDialogButtonClickListener() {
        return onDialogButtonClickListener;
    }

    public void setOnDialogButtonClickListener(
            OnDialogButtonClickListener onDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    /**
     * Tapping outside does not close this dialog, but the back key still can. That path reaches no
     * listener, because only the two buttons call it.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positiveButtonTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogButtonClickListener != null) {
                            onDialogButtonClickListener
                                    .onClick(DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDialogButtonClickListener != null) {
                    onDialogButtonClickListener
                            .onClick(DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Ignores the constructor's text fields. The single button sits in the negative slot yet
     * reports BUTTON_POSITIVE, so listeners treat it like the confirm button of show(). With
     * setCancelable(false) and outside touches disabled, that button is the only way to close the
     * dialog.
     */
    public void showForce() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新");
        builder.setMessage("检测到新版本，请更新应用！");
        builder.setNegativeButton("开始更新",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogButtonClickListener != null) {
                            onDialogButtonClickListener
                                    .onClick(DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
