/*
 * Builds a notice dialog with one button. getInstance stores the title, text and button label in
 * the fragment arguments and keeps the listener on the instance, and onCreateView reads the
 * arguments back to fill a DialogBody panel. Tapping the button runs the listener first and then
 * dismisses, so the listener runs while the dialog is still showing.
 */
package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.activity.R;

/**
 * Notice with a title, a text and one button ("确定" unless another text is given), which calls
 * the submit listener and closes the dialog.
 */
public class DialogAlertDialog extends DialogFragment {
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OK_TEXT = "ok_text";

	private OnSubmitClickListener onSubmitClickListener;

	/**
	 * The shorter form passes "确定" as the button label.
	 */
	public static DialogAlertDialog getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		return getInstance(title, content, "确定", onSubmitClickListener);
	}

	public static DialogAlertDialog getInstance(String title, String content, String okText,
			OnSubmitClickListener onSubmitClickListener) {
		DialogAlertDialog dialog = new DialogAlertDialog();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		args.putString(OK_TEXT, okText);
		dialog.setArguments(args);
		dialog.onSubmitClickListener = onSubmitClickListener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Back closes this dialog without calling the listener, unlike the agreement dialog, which
		// cannot be cancelled.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A null title or text leaves that view out of the panel, so only the parts given are
		// shown.
		LinearLayout panel = DialogBody.create(getActivity(), args.getString(TITLE), args.getString(CONTENT));
		DialogBody.addButton(panel, args.getString(OK_TEXT), true).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSubmitClickListener != null) {
					onSubmitClickListener.onSubmitClick();
				}
				dismiss();
			}
		});
		return panel;
	}

	public interface OnSubmitClickListener {
		void onSubmitClick();
	}
}
