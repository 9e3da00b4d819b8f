/*
 * Confirmation dialog with a text, an OK action and a cancel action, styled without a frame. The
 * caller creates it through getInstance with a listener and sets the text with setContent before
 * the view is built. The listener is then told when the view appears, when OK is tapped and when
 * the view is destroyed.
 */
package com.cms.activity.efficiency.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;

/**
 *	兑换Dialog
 *
 */
public class ExchangeConfirmDialogFragment extends DialogFragment {

	
	private OnSubmitClickListener onSubmitClickListener;
	String content;
	
	/**
	 * The listener is kept only in a field and the arguments bundle stays empty, which is why each
	 * callback is null-checked.
	 */
	public static ExchangeConfirmDialogFragment getInstance(OnSubmitClickListener onSubmitClickListener) {
		ExchangeConfirmDialogFragment msg = new ExchangeConfirmDialogFragment();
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
	 * Must be called before onCreateView, which copies content into the text view once.
	 */
	public void setContent(String description) {
		content = description;
	}
	TextView ok_tv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_efficiency_exchange_confirmdialog, null);
		TextView content_tv= (TextView) view.findViewById(R.id.content_tv);
		ok_tv= (TextView) view.findViewById(R.id.ok_tv);
		TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
		content_tv.setText(content);
		cancel_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OK only notifies the listener and leaves the dialog open, so closing it is up to
				// the caller; cancel dismisses directly.
				if(onSubmitClickListener!=null){
					onSubmitClickListener.onSubmit();
				}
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
	
	/**
	 * Reports dismissal before the view is torn down, whether the dialog closes by cancel, by back
	 * (setCancelable(true)) or by the caller.
	 */
	@Override
	public void onDestroyView() {
		if (onSubmitClickListener != null) {
			onSubmitClickListener.onDismiss();
		}
		super.onDestroyView();
	}
	public interface OnSubmitClickListener {
		void onSubmit();
		void onShow();
		void onDismiss();
	}
	
}
