/*
 * Shows a frameless dialog with a title, a content text and OK/Cancel buttons, passes each button
 * press to caller-supplied callbacks, and then closes itself. The getInstance factories put the
 * texts into the arguments Bundle. onCreate copies them into fields, and onCreateView writes them
 * into the inflated layout. The listeners are held only in fields. Each dismissal, whether by a
 * button or the back key, runs onDismiss, which clears two stored preference keys before it
 * notifies the dismiss listener.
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
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;

public class DialogTitleWithContent4 extends DialogFragment implements
		View.OnClickListener {
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String OK_NAME = "ok_name";

	public final static String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";

	private String title;
	private String defContent;
	private String okName;

	/**
	 * These callbacks live only in fields, not in the arguments, so a fragment the system rebuilds
	 * from its arguments has all three set to null.
	 */
	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private OnDialogDismissListener onDialogDismissListener;

	/**
	 * Set in onCreate and read by onDismiss, so onDismiss depends on onCreate having run first.
	 */
	private SharedPreferencesUtils sharedPrefsUtils;

	public DialogTitleWithContent4() {
	}

	/**
	 * Title and content go into the arguments so they survive recreation. No cancel listener is
	 * set here, so Cancel just hides the keyboard and closes.
	 */
	public static DialogTitleWithContent4 getInstance(String title,
			String content, OnSubmitClickListener onSubmitClickListener) {
		DialogTitleWithContent4 dialog = new DialogTitleWithContent4();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogTitleWithContent4 getInstance(String title,
			String content, OnSubmitClickListener onSubmitClickListener,
			OnCancleClickListener onCancleClickListener) {
		DialogTitleWithContent4 dialog = new DialogTitleWithContent4();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.onCancleClickListener = onCancleClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogTitleWithContent4 getInstance(String title,
			String content, String okName,
			OnSubmitClickListener onSubmitClickListener,
			OnCancleClickListener onCancleClickListener) {
		// Delegates to the four-argument factory, then adds the button label to the same arguments
		// Bundle. onCreate reads that Bundle later, so the label must be added before the fragment
		// is created, as it is here.
		DialogTitleWithContent4 dialog = getInstance(title, content,
				onSubmitClickListener, onCancleClickListener);
		dialog.getArguments().putString(OK_NAME, okName);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to run before DialogFragment builds its dialog, which happens after
		// onCreate, so it is called first.
		this.setCancelable(true);
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// Every factory sets arguments, so bundle is non-null on their instances; an instance made
		// with the bare constructor and no arguments would fail here. getString returns null for
		// OK_NAME when a factory without okName was used.
		Bundle bundle = this.getArguments();
		title = bundle.getString(TITLE);
		defContent = bundle.getString(CONTENT);
		okName = bundle.getString(OK_NAME);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_dialog_context4, null);
		TextView textview_title = (TextView) dialogView.findViewById(R.id.title_dl);
		TextView editview_content = (TextView) dialogView.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

		// A null okName keeps the button label defined in the layout.
		if (okName != null) {
			okBtn.setText(okName);
		}

		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);

		textview_title.setText(title);
		// Content passed as null leaves the layout's own text in place.
		if (defContent != null) {
			editview_content.setText(defContent);
		}
		return dialogView;
	}

	/**
	 * @return the onDialogDismissListener
	 */
	public OnDialogDismissListener getOnDialogDismissListener() {
		return onDialogDismissListener;
	}

	/**
	 * @param onDialogDismissListener
	 *            the onDialogDismissListener to set
	 */
	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Both keys are removed on every dismissal and before the dismiss listener runs, so the
		// listener already sees them cleared.
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
		sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
		super.onDismiss(dialog);
		if (onDialogDismissListener != null) {
			onDialogDismissListener.onDismiss();
		}
	}

	public interface OnSubmitClickListener {
		void onSubmitClick();
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}

	public interface OnDialogDismissListener {
		void onDismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			if (onCancleClickListener != null) {
				onCancleClickListener.onCancleClick();
			}
			// The Cancel path runs its listener first and then hides the keyboard.
			// dismissAllowingStateLoss lets the close go ahead even after the host has saved its
			// state; that removal is then not kept in the saved state.
			Util.hideSoftInputWindow(getActivity(), v);
			dismissAllowingStateLoss();
			break;
		case R.id.okBtn:
			// Null check as on the cancel path, since a recreated instance has no submit listener.
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick();
			}
			dismissAllowingStateLoss();
			break;
		}
	}

}
