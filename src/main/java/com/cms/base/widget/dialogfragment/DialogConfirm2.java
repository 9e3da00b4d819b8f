/*
 * Shows a confirmation dialog whose two button labels the caller can set. getInstance stores the
 * title, the content and both labels in the fragment arguments, and onCreate copies them into
 * fields. onCreateView applies them to the view_dialog_context layout and keeps the layout's own
 * label for any label that is null. Listeners are set directly on the instance; a button tap calls
 * its listener, if set, and then dismisses.
 */
package com.cms.base.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/** 可自定义按钮文字的确认对话框 **/
public class DialogConfirm2 extends DialogFragment implements View.OnClickListener {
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
	 * Read from the argument keys "leftBtnText" and "rightBtnText"; the left label belongs to the
	 * cancel button and the right label to the ok button.
	 */
	private String leftBtnText;
	private String rightBtnText;
	/**
	 * cancelText becomes the left button label and okText the right one. The cancel listener stays
	 * null with this overload.
	 */
	public static DialogConfirm2 getInstance(String title, String content,String cancelText,String okText,
			OnSubmitClickListener onSubmitClickListener) {
		DialogConfirm2 dialog = new DialogConfirm2();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		// These keys are plain literals, unlike TITLE and CONTENT, so onCreate must read them with
		// exactly the same strings.
		args.putString("leftBtnText", cancelText);
		args.putString("rightBtnText", okText);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);

		return dialog;
	}
	public static DialogConfirm2 getInstance(String title, String content, String cancelText,String okText,
			OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
		DialogConfirm2 dialog = new DialogConfirm2();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		args.putString("leftBtnText", cancelText);
		args.putString("rightBtnText", okText);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// The arguments are null when the instance was made without getInstance, and the reads
		// below then throw.
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		leftBtnText = bundle.getString("leftBtnText");
		rightBtnText = bundle.getString("rightBtnText");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_context, null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		TextView editview_content =  (TextView) dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		// Only the label changes. cancelBtn keeps its id, so onClick still routes it to the cancel
		// branch. Example: a cancelText of "No" shows "No" on the left button, while a null label
		// keeps the layout text.
		if(leftBtnText!=null)
		cancelBtn.setText(leftBtnText);
		if(rightBtnText!=null)
			okBtn.setText(rightBtnText);
		
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);
		textview_title.setText(title);
		if (defContent != null){
			editview_content.setText(defContent);
		}

		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			if (onCancleClickListener != null)
				onCancleClickListener.onCancleClick();
			// Only the cancel path hides the soft keyboard.
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// The submit listener is null-checked, as it is not kept when the dialog is recreated.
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
