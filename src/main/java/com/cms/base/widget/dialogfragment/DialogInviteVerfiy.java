/*
 * Shows a dialog for entering invitation verification text. getInstance stores the title and a
 * default text in the fragment arguments and sets the listeners on the new instance. onCreate
 * reads the arguments, and onCreateView loads them into the view_dialog_et_inviteverfiy layout and
 * keeps the input view in a field. On ok the listener gets that view's current text, and on cancel
 * the cancel listener runs; both paths hide the soft keyboard and dismiss.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/** 发起邀请验证时填写验证信息 **/
public class DialogInviteVerfiy extends DialogFragment implements View.OnClickListener {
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
	 * Set in onCreateView and read in onClick, so it refers to the view created most recently.
	 */
	private TextView editview_content;

	/**
	 * The cancel listener stays null with this overload, so cancel only closes the dialog.
	 */
	public static DialogInviteVerfiy getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		DialogInviteVerfiy dialog = new DialogInviteVerfiy();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);

		return dialog;
	}
	public static DialogInviteVerfiy getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener) {
		DialogInviteVerfiy dialog = new DialogInviteVerfiy();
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
		// The dialog is cancelable, so a back press closes it without calling either listener.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// The arguments exist only when the dialog is built through getInstance; a bare
		// constructor leaves them null and the reads below throw.
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_et_inviteverfiy, null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		editview_content =  (TextView) dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);
		textview_title.setText(title);
		// A null default leaves the field with the layout's own text, and ok submits that text if
		// the user leaves it unchanged.
		if (defContent != null){
			editview_content.setText(defContent);
		}

		return dialogView;
	}


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			// The cancel listener runs before the keyboard is hidden and the dialog is dismissed.
			if (onCancleClickListener != null)
				onCancleClickListener.onCancleClick();
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// Reads the field directly rather than the button tag. The submit listener may be
			// absent after the dialog is recreated.
			if (onSubmitClickListener != null)
				onSubmitClickListener.onSubmitClick( editview_content.getText().toString());
			// Both paths hide the keyboard, passing the tapped button as the view argument.
			Util.hideSoftInputWindow(getActivity(), v);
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
		public void onSubmitClick(String content);
	}

	/**
	 * 取消接口
	 */
	public interface OnCancleClickListener {
		/** 取消操作 */
		public void onCancleClick();
	}

}
