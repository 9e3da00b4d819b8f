/*
 * Shows a titled list dialog that opens with a progress indicator and fills in its Menu entries
 * either immediately or later through setDialogList. It passes the tapped entry to a callback. The
 * callback also receives onShow when the view is created and onDismiss when it is destroyed, so a
 * caller can supply entries after onShow by calling setDialogList. The menus, checked index and
 * callback live in fields, and only the title goes in the arguments bundle.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DialogListItemAdapter;
import com.cms.base.widget.DialogUtils.Menu;

import java.util.List;

@SuppressLint("ValidFragment")
public class DialogSynSingleChoice extends DialogFragment {
	private List<Menu> menus;
	private OnSubmitClickListener onSubmitClickListener;
	private int checkedItem;
	public static final String TITLE = "title";
	public static final String CHOICE = "choice";
	private ListView listView;
	private ProgressBar loading_progressbar;
	
	private String title;

	public static DialogSynSingleChoice getInstance(String title, List<Menu> menus, int checkedItem,
			OnSubmitClickListener onSubmitClickListener) {
		DialogSynSingleChoice dialog = new DialogSynSingleChoice();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		dialog.menus = menus;
		dialog.checkedItem = checkedItem;
		dialog.onSubmitClickListener = onSubmitClickListener;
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
		View view = inflater.inflate(R.layout.view_dialog_list, null);
		TextView titleView = (TextView) view.findViewById(R.id.textview_alert_title);
		listView = (ListView) view.findViewById(R.id.textview_alert_text);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.VISIBLE);
		titleView.setText(title);
		// A non-empty list given to getInstance is shown at once; a null or empty one leaves the
		// progress bar visible until setDialogList is called.
		if (menus != null && menus.size() > 0){
			setDialogList(menus);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (onSubmitClickListener != null){
			// Called on every view creation, so a recreated view triggers onShow again.
			onSubmitClickListener.onShow();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (onSubmitClickListener != null){
			// Pairs with onShow and runs whenever the view is torn down, including on dismissal.
			onSubmitClickListener.onDismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Uses listView and loading_progressbar, which are assigned in onCreateView, so it must be
	 * called after that. A null list hides the progress bar but leaves the list unchanged, and
	 * each call builds a new adapter with the stored checked index.
	 */
	public void setDialogList(List<Menu> menus) {
		loading_progressbar.setVisibility(View.GONE);
		if (menus != null) {
			final DialogListItemAdapter itemAdapter = new DialogListItemAdapter(getActivity());
			itemAdapter.setCheckedItem(checkedItem);
			itemAdapter.setList(menus);
			listView.setAdapter(itemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The dialog is dismissed before the callback runs, and the entry is read from
					// the adapter by the tapped position.
					dismiss();
					if (onSubmitClickListener != null) {
						Menu menu = itemAdapter.getItem(position);
						onSubmitClickListener.onSubmitClick(menu);
					}
				}
			});
		}
	}

	public interface OnSubmitClickListener {
		void onShow();
		void onDismiss();
		void onSubmitClick(Menu menu);
	}
}
