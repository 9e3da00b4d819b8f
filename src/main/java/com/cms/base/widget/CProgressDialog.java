/*
 * Wraps a transparent dialog, which touches outside it do not cancel, around a progress view whose
 * text can change, and resizes the window to fit that view on each change. An optional Smack
 * PacketCollector can be attached. When the dialog is dismissed, the collector is cancelled, which
 * ties a pending reply wait to the dialog's lifetime.
 */
package com.cms.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.activity.R;

import org.jivesoftware.smack.PacketCollector;

public class CProgressDialog {
	private Context mContext;
	private Dialog loadingDialog;
	private UIProgressView progressView;
	private String msg;
	/**
	 * Cancelled by the dismiss listener; when null, dismissing does nothing extra.
	 */
	private PacketCollector mCollector;

	public CProgressDialog(Context context) {
		this(context, null);
	}

	public CProgressDialog(Context context, PacketCollector collector) {
		mContext = context;
		mCollector = collector;
		progressView = new UIProgressView(context);

		loadingDialog = new Dialog(context, R.style.DialogTransparent);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(progressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		initEvent();
	}

	private void initEvent() {
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}
		});

	}

	/**
	 * The window is resized after the text changes, because a longer message measures wider.
	 */
	public void setMsg(String text) {
		msg = text;
		progressView.setProgressText(msg);
		updateDialog();
	}

	public PacketCollector getCollector() {
		return mCollector;
	}

	public void setCollector(PacketCollector collector) {
		this.mCollector = collector;
	}

	public Dialog show() {
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					// When re-showing a dialog that is already visible, the listener is detached
					// first so that this internal dismiss does not cancel the collector, and it is
					// attached again afterwards.
					loadingDialog.setOnDismissListener(null);
					loadingDialog.dismiss();
					initEvent();
				}
			}

			if (msg == null) {
				// Falls back to the default progress message from resources.
				msg = mContext.getResources().getString(R.string.str_ask_progressdialog_msg);
			}
			setMsg(msg);
			loadingDialog.show();
			// Applies the measured size again once the window is shown.
			updateDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadingDialog;
	}

	private void updateDialog() {
		// Measuring with 0, 0, which are UNSPECIFIED specs, gives the view's natural content size;
		// that size becomes the size of the centred window.
		progressView.measure(0, 0);
		int width = progressView.getMeasuredWidth();
		int height = progressView.getMeasuredHeight();

		Window window = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	public void setCancelable(boolean flag) {
		loadingDialog.setCancelable(flag);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		loadingDialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Does nothing when the dialog is not showing; otherwise the dismiss runs the listener and
	 * cancels the collector.
	 */
	public void dismiss() {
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
