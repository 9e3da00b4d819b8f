/*
 * Shows a dialog with one input field and an optional clear icon. getInstance stores the title and
 * the initial text in the fragment arguments, sets the submit listener on the instance and writes
 * the clear-icon choice into a static flag. onCreate reads the arguments, and onCreateView builds
 * the layout, shows the icon when the flag is set and opens the soft keyboard on the field. Ok
 * passes the field's text to the listener, and both ok and cancel hide the keyboard and dismiss.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/** 输入内容的dialog **/
public class DialogFragmentChat extends DialogFragment implements View.OnClickListener {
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
	
	private ImageView iv_deleteContent;	
	
	/**
	 * This flag is static, so every instance shares it. Each getInstance call overwrites it, and
	 * onCreateView reads whatever value the latest call left. Example: if A is created with true
	 * and B is then created through the three-argument overload, A's view, when built after that,
	 * shows no clear icon.
	 */
	private static boolean hasDeleteBtn=false;
	
	/**
	 * Kept as a field so that the clear icon can empty it in onClick.
	 */
	private EditText editview_content;


	public static DialogFragmentChat getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		DialogFragmentChat dialog = new DialogFragmentChat();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		// The three-argument overload always resets the flag to false.
		hasDeleteBtn=false;
		return dialog;
	}
	
	public static DialogFragmentChat getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener,boolean hasDelete) {
		DialogFragmentChat dialog = new DialogFragmentChat();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		hasDeleteBtn=hasDelete;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_edit,
				null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		editview_content = (EditText)dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);		
		
		if (hasDeleteBtn)
		{
			// The icon is looked up and wired only in this branch. Otherwise it keeps the layout's
			// visibility and gets no listener, so the iv_deleteContent case in onClick cannot
			// fire.
			iv_deleteContent=(ImageView)dialogView.findViewById(R.id.iv_deleteContent);
			iv_deleteContent.setVisibility(View.VISIBLE);
			iv_deleteContent.setOnClickListener(this);
		}
		
		textview_title.setText(title);
		if (defContent != null)
		{
			editview_content.setText(defContent);
		}
		Util.showSoftInputWindow(getActivity(), editview_content);
			
		return dialogView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.iv_deleteContent:
			// Clears the text without closing the dialog or calling the listener.
			editview_content.setText("");
			break;
		case R.id.okBtn:
			// The text is read through the tag set on okBtn and may be an empty string. The submit
			// listener is null when the fragment has been recreated, and is then skipped.
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick( ((EditText) v.getTag()).getEditableText().toString());
			}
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
	
}
