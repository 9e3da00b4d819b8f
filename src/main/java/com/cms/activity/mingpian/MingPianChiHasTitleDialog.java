/*
 * Follows the same confirm-dialog pattern as MingPianChiEnterDialog, but uses a different layout
 * and adds a formatmsg switch for how the message is set. The full constructor builds everything
 * inside one try block and prints any exception. A failure partway through therefore leaves later
 * fields unset and the button listeners unregistered. show(), dismiss() and setTitleCenter() work
 * on whatever the constructor managed to build.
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

/**
 * 带标题、确定和取消按钮的提示对话框.
 * 
 */
public class MingPianChiHasTitleDialog {
	private Dialog loadingDialog;
	private Context mContext;
	/**
     * 消息文字.
     */
    private TextView mProgressText;
	/**
	 * 对话框内容view.
	 */
	private View progressView;
	private boolean isCenter = true;

	/**
	 * Defaults: the cancel button is shown, back and outside touch cannot cancel, and formatmsg is
	 * true.
	 */
	public MingPianChiHasTitleDialog(Context context, String okText,
                                     String cancelText, String msg,
                                     final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
		this(context, okText, cancelText, msg, true, false,true,
				cnEnterDialogButtonClickedListener);
	}

	/**
	 * Same defaults as the short form, but the caller chooses formatmsg.
	 */
	public MingPianChiHasTitleDialog(Context context, String okText,
                                     String cancelText, String msg, boolean formatmsg,
                                     final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
		this(context, okText, cancelText, msg, true, false,formatmsg,
				cnEnterDialogButtonClickedListener);
	}
	/**
	 * Unlike MingPianChiEnterDialog, msg is always written to title_dl, so a null or empty msg
	 * replaces the layout's text instead of keeping it. Both buttons call the listener directly,
	 * so it must be non-null.
	 */
	public MingPianChiHasTitleDialog(Context context, String okText,
                                     String cancelText, String msg, boolean ishowCancelBtn,
			boolean iscanCancelDialog, boolean formatmsg,
			final OnEnterDialogButtonClickedListener cnEnterDialogButtonClickedListener) {
try {
    mContext = context;
    loadingDialog = new Dialog(context, R.style.DialogTransparent);
    loadingDialog.setCanceledOnTouchOutside(iscanCancelDialog);
    loadingDialog.setCancelable(iscanCancelDialog);
    // 得到对话框view
    progressView = View.inflate(context,
            R.layout.view_dialog_mingpiannoagree, null);
    // 消息文字控件.
    mProgressText = (TextView) progressView.findViewById(R.id.msg_tv);
    // 设置布局.
    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    loadingDialog.setContentView(progressView, linearParams);
    final Button okBtn = (Button) progressView.findViewById(R.id.okBtn);
    final Button cancelBtn = (Button) progressView
            .findViewById(R.id.cancelBtn);
    title_dl = (TextView) progressView.findViewById(R.id.title_dl);
    View btn_line_v = progressView.findViewById(R.id.btn_line_v);
    // Hiding the cancel button also hides the divider view.
    if (!ishowCancelBtn) {
        cancelBtn.setVisibility(View.GONE);
        btn_line_v.setVisibility(View.GONE);
    }
    if (!Util.isNullOrEmpty(okText)) {
        okBtn.setText(okText);
    }
    if (!Util.isNullOrEmpty(cancelText)) {
        cancelBtn.setText(cancelText);
    }
    // With formatmsg set and a non-empty msg, the text is wrapped in a SpannableString before
    // display; otherwise msg is set as it is.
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
}catch (Exception e){
    e.printStackTrace();
}

	}

	/**
	 * 设置title是否是居中显示
	 * 
	 * @param isCenter
	 */
	public void setTitleCenter(boolean isCenter) {
		// Changes only title_dl's gravity, so the constructor must have found title_dl first.
		this.isCenter = isCenter;
		if (!isCenter){
            title_dl.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            title_dl.setGravity(Gravity.CENTER);
        }
	}

	/**
	 * 显示对话框.
	 * 
	 * @return 对话框
	 */
	public Dialog show() {
		// Dismisses and reshows if the dialog is already showing. If the constructor failed before
		// creating loadingDialog, the exception here is printed and null is returned.
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadingDialog;
	}

	private TextView title_dl;

	View btn_line_v;

	public interface OnEnterDialogButtonClickedListener {
		public void onOk();

		public void onCancel();
	}

	private void updateDialog() {
		Window dialogWindow = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER; // 可根据自己须求定义
		dialogWindow.setAttributes(lp);
	}

	public void dismiss() {
		// Does nothing when there is no dialog or it is not showing; exceptions are printed, not
		// thrown.
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
