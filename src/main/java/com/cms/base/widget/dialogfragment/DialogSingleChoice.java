/*
 * Shows a titled list of Menu entries and passes the tapped entry to a callback after starting to
 * dismiss. The getInstance variants keep the list, checked index, callback and checkbox flag in
 * fields and put only the title in the bundle. setLastItemColor can be chained on the returned
 * instance before the dialog is shown. onCreateView copies all these settings into a
 * DialogListItemAdapter that renders the rows, and hides the title when it is null or empty.
 */
package com.cms.base.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DialogListItemAdapter;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.common.Util;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogSingleChoice extends DialogFragment {
	private List<Menu> menus;
	private OnSubmitClickListener onSubmitClickListener;
	private int checkedItem;
	public static final String TITLE = "title";
	public static final String CHOICE = "choice";
	/**
	 * Passed to the adapter unchanged; stays 0 unless setLastItemColor is called before the view
	 * is built.
	 */
	private int lastItemColor;

	private String title;
	/**
	 * Defaults to true; only the variants that take the flag change it.
	 */
	private boolean isShowCheckBox = true;

	public static DialogSingleChoice getInstance(String title, List<Menu> menus, int checkedItem,
			OnSubmitClickListener onSubmitClickListener) {
		DialogSingleChoice dialog = new DialogSingleChoice();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.menus = menus;
		dialog.checkedItem = checkedItem;
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		return dialog;
	}

	public static DialogSingleChoice getInstance(String title, List<Menu> menus, int checkedItem,
			OnSubmitClickListener onSubmitClickListener,boolean isShowCheckBox) {
		DialogSingleChoice dialog = new DialogSingleChoice();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.menus = menus;
		dialog.checkedItem = checkedItem;
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.isShowCheckBox = isShowCheckBox;
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Leaves checkedItem at its default of 0, so 0 is what the adapter receives as the checked
	 * index.
	 */
	public static DialogSingleChoice getInstance(String title, List<Menu> menus, OnSubmitClickListener onSubmitClickListener,boolean isShowCheckBox) {
		DialogSingleChoice dialog = new DialogSingleChoice();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.menus = menus;
		dialog.onSubmitClickListener = onSubmitClickListener;
		dialog.setArguments(args);
		dialog.isShowCheckBox = isShowCheckBox;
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
		View view = inflater.inflate(R.layout.view_dialog_list, null);
		TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
		ListView listView = (ListView) view.findViewById(R.id.textview_alert_text);
		View dialogline=view.findViewById(R.id.dialogline);
		// With no title, both the title view and the dialogline view are hidden, so the list is
		// shown on its own.
		if (Util.isNullOrEmpty(title)) {
			titleView.setVisibility(View.GONE);
			dialogline.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		// All settings reach the adapter before setAdapter, so the first layout pass already uses
		// them.
		final DialogListItemAdapter itemAdapter = new DialogListItemAdapter(getActivity());
		itemAdapter.setShowCheckBox(isShowCheckBox);
		itemAdapter.setCheckedItem(checkedItem);
		itemAdapter.setList(menus);
		itemAdapter.setLastItemColor(lastItemColor);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback runs, and the tapped entry is read
				// from the adapter by position.
				dismiss();
				if (onSubmitClickListener != null) {
					Menu menu = itemAdapter.getItem(position);
					onSubmitClickListener.onSubmitClick(menu);
				}
			}
		});
		return view;
	}

	/**
	 * Returns this so the call can follow getInstance in a chain; it takes effect only if made
	 * before onCreateView reads the field.
	 */
	public DialogSingleChoice setLastItemColor(int lastItemColor) {
		this.lastItemColor = lastItemColor;
		return this;
	}

	public interface OnSubmitClickListener {
		void onSubmitClick(Menu menu);
	}
}
