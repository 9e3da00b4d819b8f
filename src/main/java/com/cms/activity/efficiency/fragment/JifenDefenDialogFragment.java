/*
 * A cancelable frameless dialog that shows a spinner until the caller passes rows to
 * setDialogList, then lists them through JifenDefenAdapter; tapping the OK row dismisses it. The
 * listener hears onShow once the view exists and onDismiss when the view is destroyed.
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

import java.util.List;

/**
 * Create instances through getInstance so the listener is set.
 */
public class JifenDefenDialogFragment extends DialogFragment {
	private OnSubmitClickListener onSubmitClickListener;
	private ProgressBar loading_progressbar;
	private ListView listView;
	LinearLayout ok_ll;

	public static JifenDefenDialogFragment getInstance(OnSubmitClickListener onSubmitClickListener) {
		JifenDefenDialogFragment dialog = new JifenDefenDialogFragment();
		Bundle args = new Bundle();
		// The listener is stored on the instance, not in the Bundle, so a dialog recreated by the
		// system has none and skips its callbacks.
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
	 * Call only after onCreateView, since it uses the spinner and list views; a null list just
	 * hides the spinner and leaves the list empty.
	 */
	public void setDialogList(List<JifenDefenAdapter.JifenDefenBean> result){
		loading_progressbar.setVisibility(View.GONE);
		if(result!=null){
			JifenDefenAdapter itemAdapter = new JifenDefenAdapter(getActivity());
			itemAdapter.setList(result);
			listView.setAdapter(itemAdapter);

		}
	}

	public interface OnSubmitClickListener {
		public void onShow();

		public void onDismiss();

		public void onSubmitClick(JifenDefenAdapter.JifenDefenBean amountBean);
	}



}
