/*
 * Information dialog showing a description, its rule and a summary labelled as either a penalty or
 * a reward, closed by a single OK area. Values are passed through setContent before the view is
 * built. The listener only hears when the view appears and when it is destroyed.
 */
package com.cms.activity.efficiency.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;

/**
 *	兑换Dialog
 *
 */
public class ExchangeDialogFragment extends DialogFragment {

	
	private OnSubmitClickListener onSubmitClickListener;
	String content,rule,note;
	int type;
	
	/**
	 * As in the confirm dialog, the listener sits in a field and the bundle is empty, so callbacks
	 * are null-checked.
	 */
	public static ExchangeDialogFragment getInstance(OnSubmitClickListener onSubmitClickListener) {
		ExchangeDialogFragment msg = new ExchangeDialogFragment();
		Bundle args = new Bundle();
		msg.onSubmitClickListener = onSubmitClickListener;
		msg.setArguments(args);
		return msg;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		getArguments();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Must precede onCreateView, which reads these fields once. type 1 marks a penalty; any other
	 * value marks a reward.
	 */
	public void setContent(String description, String rule,String note,int type) {
		this.content = description;
		this.rule = rule;
		this.note = note;
		this.type = type;
	}
	
	LinearLayout ok_ll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_efficiency_exchange_dialog_list, null);

		TextView content_tv= (TextView) view.findViewById(R.id.content_tv);
		TextView rules_tv= (TextView) view.findViewById(R.id.rules_tv);
		TextView note_tv= (TextView) view.findViewById(R.id.note_tv);
		
		content_tv.setText(content);
		rules_tv.setText(rule);
		// Example: type 1 with note abc gives 处罚摘要:abc, while type 0 with the same note gives
		// 奖励摘要:abc.
		note_tv.setText((type==1?"处罚":"奖励")+"摘要:"+note);
		

		ok_ll= (LinearLayout) view.findViewById(R.id.ok_ll);
		// The OK area has no callback of its own; it only dismisses, which reaches onDismiss
		// through onDestroyView.
		ok_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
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
	public interface OnSubmitClickListener {
		void onShow();
		void onDismiss();
	}
	
}
