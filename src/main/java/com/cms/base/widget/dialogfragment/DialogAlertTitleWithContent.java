/*
 * Shows a single-button notice dialog. A static getInstance stores the title and content in the
 * fragment arguments and sets the listeners on the new instance. onCreate reads the arguments
 * back, and onCreateView fills the layout and hides the cancel button. A tap on a button runs the
 * matching listener and dismisses the dialog. The dialog is cancelable, so a back press also
 * closes it; on any dismissal onDismiss clears two download-dialog preference keys through the
 * preferences helper fetched in onCreate.
 */
package com.cms.base.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

/** 标题提醒对话框 **/


public class DialogAlertTitleWithContent extends DialogFragment implements View.OnClickListener {
	/** 取消监听器 */
	private OnCancleClickListener onCancleClickListener;

	/** 提交监听器 */
	private OnSubmitClickListener onSubmitClickListener;

	/** 标题 */
	private String title;
	/** 默认内容 */
	private String defContent;
	/** 标题 */
	public static final String TITLE = "title";
	/** 默认内容 */
	public static final String CONTENT = "content";
	/** 确定监听 */
	public static final String LISTENER_OK = "listener_ok";
	/** 取消监听 */
	public static final String LISTENER_CANCEL = "listener_cancel";
	
	/**
	 * Set in onCreate and used in onDismiss, so onCreate must have run before the dialog is
	 * dismissed.
	 */
	private  SharedPreferencesUtils sharedPrefsUtils=null;
	


	/**
	 * Only the two strings go into the Bundle. With this overload the cancel listener stays null.
	 */
	public static DialogAlertTitleWithContent getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		DialogAlertTitleWithContent dialog = new DialogAlertTitleWithContent();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);

		return dialog;
	}
	public static DialogAlertTitleWithContent getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
		DialogAlertTitleWithContent dialog = new DialogAlertTitleWithContent();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// getArguments() is null for an instance made with the bare constructor, so the dialog
		// must come from getInstance or the reads below throw.
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		sharedPrefsUtils=SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_context, null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		TextView editview_content =  (TextView) dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		// With the cancel button gone, the ok button is the only one on screen, so it gets new
		// layout params below.
		cancelBtn.setVisibility(View.GONE);
		
		//只显示确定按钮时调整其布局参数
		float btnHeight = getResources().getDimension(R.dimen.abc_common_button_height);
		// getDimension returns pixels as a float and the cast truncates, so 88.5 becomes a height
		// of 88 px. The width wraps the button text.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)btnHeight);
		lp.leftMargin = 0;
        okBtn.setLayoutParams(lp);

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);
		textview_title.setText(title);
		// A null content leaves the layout's default text in place.
		if (defContent != null){
			editview_content.setText(defContent);
		}

		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 清除Download_apk_dialog缓存
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");

		super.onDismiss(dialog);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			if (onCancleClickListener != null)
				onCancleClickListener.onCancleClick();
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// Null-checked, since the listener is not kept when the dialog is recreated.
			if (onSubmitClickListener != null)
				onSubmitClickListener.onSubmitClick();
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交接口
	 */
	public interface OnSubmitClickListener {
		/** 提交数据 */
		public void onSubmitClick();
	}

	/**
	 * 取消接口
	 */
	public interface OnCancleClickListener {
		/** 取消操作 */
		public void onCancleClick();
	}

}
