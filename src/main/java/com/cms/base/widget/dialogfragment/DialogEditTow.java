/*
 * Shows a dialog with two text fields and passes both texts to the submit listener. getInstance
 * puts the title and the two initial texts in the fragment arguments, and onCreate reads them
 * back. onCreateView fills the fields, attaches each field to the ok button as a tag under its own
 * view id, and opens the soft keyboard on the first field. onResume then sizes the window, and a
 * tap on ok reads both fields back from the button's tags.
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
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/** 带两个输入框的dialog **/
public class DialogEditTow extends DialogFragment implements View.OnClickListener {
	/** 提交监听器 */
	private OnSubmitClickListener onSubmitClickListener;

	/**
	 * The first of the two fields, assigned in onCreateView and passed to
	 * Util.showSoftInputWindow.
	 */
	private EditText editview_content ;
	/** 标题 */
	private String title;
	/** 内容1 */
	private String content1;
	/** 内容2 */
	private String content2;

	

	/** 标题 */
	public static final String TITLE = "title";
	/** 内容1 */
	public static final String CONTENT1 = "content_edit1";
	/** 内容2 */
	public static final String CONTENT2 = "content_edit2";
	

	/**
	 * Only the title and the two texts go into the Bundle; the listener is kept in a plain field.
	 */
	public static DialogEditTow getInstance(String title, String edit1, String edit2
			, OnSubmitClickListener onSubmitClickListener) {
		DialogEditTow dialog = new DialogEditTow();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(CONTENT1, edit1);
		bundle.putString(CONTENT2, edit2);		
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		content1 = bundle.getString(CONTENT1);		
		content2 = bundle.getString(CONTENT2);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_edit_appeal,
				null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		editview_content = (EditText)dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn); 
		EditText add_percents=(EditText)dialogView.findViewById(R.id.add_percents);
		textview_title.setText(title);
		if (content1 != null)
		{
			editview_content.setText(content1);
		}
			
		if (content2 != null)
		{
			add_percents.setText(content2);
		}
				
		// Keyed tags let one button carry both fields. The keys are the fields' own ids, which
		// equal R.id.add_content_et and R.id.add_percents because the fields were found by those
		// ids, and onClick reads the tags back with the same ids.
		okBtn.setTag(editview_content.getId(), editview_content);
		okBtn.setTag(add_percents.getId(), add_percents);		
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		Util.showSoftInputWindow(getActivity(), editview_content);
		
		return dialogView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onResume() {
		// The integer resource is passed to Util.dp2px as a dp width, and the height wraps the
		// content. The dialog window exists by onResume, so the window is sized here.
		int w = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(), w), ViewGroup.LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// Either text may be an empty string. With no listener, the dialog still hides the
			// keyboard and closes.
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick( ((EditText)v.getTag(R.id.add_content_et)).getText().toString(), ((EditText)v.getTag(R.id.add_percents)).getText().toString());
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
		public void onSubmitClick(String content1, String content2);
	}
	
}
