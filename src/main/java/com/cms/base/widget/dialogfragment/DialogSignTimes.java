/*
 * Shows a titled dialog listing SignTimes entries in a ListView, with one position passed on as
 * checked. getInstance puts the title in the arguments bundle but keeps the list and checked
 * position in fields, so onCreate restores only the title. onCreateView hands the list and checked
 * index to DialogSignTimesAdapter, which renders the rows. No click handler is attached to the
 * list here, so the dialog closes by cancelling, such as with the back key.
 */
package com.cms.base.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DialogSignTimesAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogSignTimes extends DialogFragment {
	private List<SignTimes> menus;
	private int checkedItem;
	public static final String TITLE = "title";
	public static final String CHOICE = "choice";

	private String title;

	/**
	 * menus and checkedItem are set only on this instance's fields, not in the bundle.
	 */
	public static DialogSignTimes getInstance(String title,List<SignTimes> menus, int checkedItem) {
		DialogSignTimes dialog = new DialogSignTimes();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.menus = menus;
		dialog.checkedItem = checkedItem;
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 可用“返回键”取消
		setCancelable(true);
		// CustomDialog是一个自定义dialog的样式
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		title = getArguments().getString(TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_signtimes, null);
		TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
		ListView listView = (ListView) view.findViewById(R.id.textview_alert_text);
		titleView.setText(title);
		DialogSignTimesAdapter itemAdapter = new DialogSignTimesAdapter(getActivity());
		// The checked index is set before the list, and both are set before the adapter is
		// attached to the ListView.
		itemAdapter.setCheckedItem(checkedItem);
		itemAdapter.setList(menus);
		listView.setAdapter(itemAdapter);
		return view;
	}

	/**
	 * Plain mutable record with public fields; instances arrive in the list given to getInstance.
	 */
	public static class SignTimes{
		public String name;
		public String time;
		public int position;

	}

	public interface OnSubmitClickListener {
		void onSubmitClick(SignTimes menu);
	}
}
