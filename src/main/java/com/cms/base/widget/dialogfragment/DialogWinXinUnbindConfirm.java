/*
 * Asks the user to confirm unbinding. The title and text travel in the fragment arguments under
 * TITLE and CONTENT, while the listener is kept on the instance. onCreateView builds a DialogBody
 * panel with the secondary "取消" button added first and the primary "解除绑定" button second. Only the
 * second button reaches the listener, which runs before the dismiss.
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
 * Asks whether to unbind the WeChat account: "取消" only closes, "解除绑定" calls the submit
 * listener and closes.
 */
public class DialogWinXinUnbindConfirm extends DialogFragment {
	public static final String TITLE = "title";
	public static final String CONTENT = "content";

	private OnSubmitClickListener onSubmitClickListener;

	public static DialogWinXinUnbindConfirm getInstance(String title, String content,
			OnSubmitClickListener onSubmitClickListener) {
		DialogWinXinUnbindConfirm dialog = new DialogWinXinUnbindConfirm();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		dialog.setArguments(args);
		dialog.onSubmitClickListener = onSubmitClickListener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Back closes the dialog the same way as 取消, without calling the listener.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout panel = DialogBody.create(getActivity(), args.getString(TITLE), args.getString(CONTENT));
		// Buttons appear left to right in the order they are added, so cancel sits on the left and
		// unbind on the right.
		DialogBody.addButton(panel, "取消", false).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		DialogBody.addButton(panel, "解除绑定", true).setOnClickListener(new View.OnClickListener() {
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
