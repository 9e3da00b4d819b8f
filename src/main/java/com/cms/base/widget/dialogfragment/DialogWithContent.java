/*
 * Shows a dialog with a title and one editable field, prefilled from the arguments, and hands the
 * typed text to a submit callback before closing. getInstance stores the title and default text in
 * the arguments. onCreate copies them into fields, and onCreateView fills the layout. The
 * listeners are held only in fields. Both buttons hide the keyboard and then close the dialog with
 * dismiss().
 */
package com.cms.base.widget.dialogfragment;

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

public class DialogWithContent extends DialogFragment implements View.OnClickListener
{

	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	public final static String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";

	private String title;
	private String defContent;
	/**
	 * Kept as a field so that onClick can read what the user typed.
	 */
	private EditText editview_content;

	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;

	public DialogWithContent()
	{
	}

	/**
	 * No cancel listener is set, so Cancel still hides the keyboard and closes.
	 */
	public static DialogWithContent getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener)
	{
		DialogWithContent dialog = new DialogWithContent();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogWithContent getInstance(String title, String content, OnSubmitClickListener onSubmitClickListener, OnCancleClickListener onCancleClickListener)
	{
		DialogWithContent dialog = new DialogWithContent();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setCancelable(true);
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// Instances built by the factories always have arguments. getString returns null when
		// content was passed as null.
		Bundle bundle = this.getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View dialogView = inflater.inflate(R.layout.view_dialog_et_context, null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		editview_content = (EditText) dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);

		textview_title.setText(title);
		// A null default keeps the layout's text in the field.
		if (defContent != null)
		{
			editview_content.setText(defContent);
		}
		return dialogView;
	}

	public interface OnSubmitClickListener
	{
		void onSubmitClick(String content);
	}

	public interface OnCancleClickListener
	{
		void onCancleClick();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancelBtn:
				if (onCancleClickListener != null)
				{
					onCancleClickListener.onCancleClick();
				}
				Util.hideSoftInputWindow(getActivity(), v);
				// dismiss() commits the removal without allowing state loss, so it expects to run
				// before the host activity saves its state.
				this.dismiss();
				break;
			case R.id.okBtn:
				// The listener receives "" for an empty field, never null. It is skipped when it is
				// not set, as after the dialog is recreated.
				if (onSubmitClickListener != null)
				{
					onSubmitClickListener.onSubmitClick(editview_content.getText().toString());
				}
				// The keyboard is hidden only after the listener has read the text, and then the
				// dialog closes.
				Util.hideSoftInputWindow(getActivity(), v);
				this.dismiss();
				break;
		}
	}
}
