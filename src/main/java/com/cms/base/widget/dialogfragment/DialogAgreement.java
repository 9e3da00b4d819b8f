package com.cms.base.widget.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;

/**
 * The user agreement shown before the first login. "同意" stores AGREEMENT (which the login
 * screen reads to skip the dialog next time) and hands the agreement text to the listener;
 * "不同意" leaves the screen. Back does not close it.
 */
public class DialogAgreement extends DialogFragment {
	private OnSubmitClickListener onSubmitClickListener;

	public static DialogAgreement getInstance() {
		return new DialogAgreement();
	}

	public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
		this.onSubmitClickListener = onSubmitClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String content = getString(R.string.str_agreement_content);
		LinearLayout panel = DialogBody.create(getActivity(), getString(R.string.str_agreement_title), content);
		DialogBody.addButton(panel, "不同意", false).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				getActivity().finish();
			}
		});
		DialogBody.addButton(panel, "同意", true).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.getInstance(getActivity()).saveParam("AGREEMENT", true);
				if (onSubmitClickListener != null) {
					onSubmitClickListener.onSubmitClick(content);
				} else {
					dismiss();
				}
			}
		});
		return panel;
	}

	public interface OnSubmitClickListener {
		void onSubmitClick(String content);
	}
}
