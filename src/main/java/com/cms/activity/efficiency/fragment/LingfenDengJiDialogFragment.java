/*
 * A cancelable frameless dialog titled with level rules that shows a spinner until the caller
 * passes rows to setDialogList, then lists them through LingfenDengJiAdapter; tapping the OK row
 * dismisses it. The listener hears onShow once the view exists and onDismiss when the view is
 * destroyed.
 */
package com.cms.activity.efficiency.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.JifenDefenAdapter;
import com.cms.activity.efficiency.adapter.LingfenDengJiAdapter;

import java.util.List;

public class LingfenDengJiDialogFragment extends DialogFragment {
	private OnSubmitClickListener onSubmitClickListener;
	private ProgressBar loading_progressbar;
	private ListView listView;
	LinearLayout ok_ll;

	/**
	 * Build the dialog here so the listener is set before it is shown.
	 */
	public static LingfenDengJiDialogFragment getInstance(OnSubmitClickListener onSubmitClickListener) {

		LingfenDengJiDialogFragment dialog = new LingfenDengJiDialogFragment();

		Bundle args = new Bundle();

		// Held on the instance, not in the Bundle, so after the system recreates the dialog the
		// listener is null and the callbacks are skipped.
		dialog.onSubmitClickListener = onSubmitClickListener;

		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		getArguments();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_efficiency_jifendefen_dialog_list, null);

		TextView textTitle = (TextView) view.findViewById(R.id.textview_alert_title);
		textTitle.setText("令分等级规则");
		listView = (ListView) view.findViewById(R.id.textview_alert_text);
		ok_ll = (LinearLayout) view.findViewById(R.id.ok_ll);
		ok_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (onSubmitClickListener != null) {
			onSubmitClickListener.onShow();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (onSubmitClickListener != null) {
			onSubmitClickListener.onDismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Must run after onCreateView, because it touches the spinner and list views; with a null list
	 * only the spinner is hidden.
	 */
	public void setDialogList(List<LingfenDengJiAdapter.JifenDengJiBean> result){
		loading_progressbar.setVisibility(View.GONE);
		if(result!=null){
			LingfenDengJiAdapter itemAdapter = new LingfenDengJiAdapter(getActivity());
			itemAdapter.setList(result);
			listView.setAdapter(itemAdapter);

		}
	}

	/**
	 * onShow and onDismiss follow the view's creation and destruction; onSubmitClick takes the
	 * same JifenDefenBean type as the other dialog's listener.
	 */
	public interface OnSubmitClickListener {
		public void onShow();

		public void onDismiss();

		public void onSubmitClick(JifenDefenAdapter.JifenDefenBean amountBean);
	}



}
