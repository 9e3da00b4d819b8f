/*
 * Presents a dialog with a title and two editable fields, prefilled from the arguments, and passes
 * both entered strings to a submit callback whose return value decides whether the dialog closes.
 * The factories store the title and defaults in the arguments Bundle. onCreate copies them into
 * fields, and onCreateView fills the fields and keeps the two EditText references for onClick.
 * Cancel runs an optional callback, hides the keyboard and closes.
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

/**
 * @Description: 带2个输入框的dialog
 */
public class DialogTitleWithTowEdit extends DialogFragment implements
		View.OnClickListener {

	public static final String TITLE = "title";
	public static final String DEFNAME = "DEFNAME";
	public static final String DEFLEVEL = "DEFLEVEL";
	public static final String OK_NAME = "ok_name";

	public final static String LISTENER_OK = "listener_ok";
	public final static String LISTENER_CANCEL = "listener_cancel";

	private String title;
	private String defName;
	private String defLevel;
	private String okName;
	/**
	 * Kept as fields because onClick reads their text after onCreateView has assigned them.
	 */
	private EditText etName;
	private EditText etLevel;

	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;

	public DialogTitleWithTowEdit() {
	}

	/**
	 * content fills the first field under DEFNAME. DEFLEVEL is not stored, so the second field
	 * keeps the layout's text.
	 */
	public static DialogTitleWithTowEdit getInstance(String title,
			String content, OnSubmitClickListener onSubmitClickListener) {
		DialogTitleWithTowEdit dialog = new DialogTitleWithTowEdit();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(DEFNAME, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogTitleWithTowEdit getInstance(String title,
			String content, OnSubmitClickListener onSubmitClickListener,
			OnCancleClickListener onCancleClickListener) {
		DialogTitleWithTowEdit dialog = new DialogTitleWithTowEdit();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(DEFNAME, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * The only factory that prefills both fields; it takes no cancel listener.
	 */
	public static DialogTitleWithTowEdit getInstance(String title,
			String defName, String defLevel,
			OnSubmitClickListener onSubmitClickListener) {
		DialogTitleWithTowEdit dialog = new DialogTitleWithTowEdit();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(DEFNAME, defName);
		args.putString(DEFLEVEL, defLevel);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bundle = this.getArguments();
		title = bundle.getString(TITLE);
		defName = bundle.getString(DEFNAME);
		defLevel = bundle.getString(DEFLEVEL);
		// No factory stores OK_NAME, so okName stays null unless the key is added to the arguments
		// before onCreate, and the button keeps its layout label.
		okName = bundle.getString(OK_NAME);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(
				R.layout.view_dialog_context_withtwoedit, null);
		TextView textview_title = (TextView) dialogView
				.findViewById(R.id.title_dl);
		etName = (EditText) dialogView.findViewById(R.id.etName);
		etLevel = (EditText) dialogView.findViewById(R.id.etLevel);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		if (okName != null) {
			okBtn.setText(okName);
		}
		// A null default leaves that field's layout text as it is.
		if (defName != null) {
			etName.setText(defName);
		}
		if (defLevel != null) {
			etLevel.setText(defLevel);
		}
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		textview_title.setText(title);
		return dialogView;
	}

	public interface OnSubmitClickListener {
		boolean onSubmitClick(String stName, String stLevel);
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			if (onCancleClickListener != null) {
				onCancleClickListener.onCancleClick();
			}

			// Hiding the keyboard happens on Cancel only; the OK path leaves it to the dialog's
			// closing.
			Util.hideSoftInputWindow(getActivity(), v);
			this.dismissAllowingStateLoss();
			break;
		case R.id.okBtn:
			// getText().toString() never yields null; an empty field passes "". Without a
			// submit listener (e.g. after the system recreates the fragment) the dialog just closes.
			boolean isFinsh = onSubmitClickListener == null
					|| onSubmitClickListener.onSubmitClick(etName
					.getText().toString(), etLevel.getText().toString());
			// A submit listener that returns false keeps the dialog open with the typed text
			// intact, so the caller can refuse the input. Returning true closes the dialog.
			if (isFinsh)
				this.dismissAllowingStateLoss();
			break;
		}
	}

}
