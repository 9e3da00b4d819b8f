/*
 * Shows one text under a title in a dialog. getInstance keeps the content and an optional title in
 * fields. onCreateView writes both into the layout and wires the OK button to dismiss. onResume
 * sets the window width from a dp resource.
 */
package com.cms.activity.zixun;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Shows a consultant's whole text that the profile line cuts short: the professional field, or
 * another text under the given title.
 */
public class LingyuDialog extends DialogFragment implements View.OnClickListener {
	private String content;
	/**
	 * The default title stays unless the two-argument getInstance gets a non-empty title. Null or
	 * "" keeps "专业领域".
	 */
	private String title = "专业领域";

	public static LingyuDialog getInstance(String content) {
		LingyuDialog dialog = new LingyuDialog();
		dialog.content = content;
		return dialog;
	}

	public static LingyuDialog getInstance(String content, String title) {
		LingyuDialog dialog = getInstance(content);
		if (!Util.isNullOrEmpty(title)) {
			dialog.title = title;
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The resource holds a width in dp, which Util.dp2px turns into pixels for this screen.
		// The height wraps the content. This code assumes that getDialog is not null here.
		int width = getResources().getInteger(R.integer.date_dialog_width);
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(), width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_lingyu_dialog, null);
		((TextView) view.findViewById(R.id.lingyu_title_tv)).setText(title);
		((TextView) view.findViewById(R.id.lingyu_content_tv)).setText(content);
		Button ok_btn = (Button) view.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn) {
			dismiss();
		}
	}
}
