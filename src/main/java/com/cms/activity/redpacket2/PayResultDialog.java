/*
 * Builds a payment result dialog whose text, image and buttons are chosen in onViewCreated from
 * isSuccess, msg and recoedCount. getInstance sets these values, and onCreate reads them back from
 * the arguments. The button listener is not kept in the arguments, so onAttach falls back to the
 * host activity when getInstance gave none. A tap on either button reports through that listener,
 * with isFinish passed on OK, and then dismisses the dialog.
 */
package com.cms.activity.redpacket2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

/**
 * Shows the result of a payment. State is set by getInstance on the fields and also kept in
 * setArguments, so it is restored when the fragment is recreated.
 */
public class PayResultDialog extends DialogFragment implements View.OnClickListener {
	
	ImageView result_iv;
	private TextView result_tv;
	private TextView result_msg_tip_tv;
	Button left_btn;
	Button right_btn;
	boolean isSuccess;
	String msg;
	/**
	 * On failure, -1 selects the cancelled-payment text. On success, a value above zero keeps the
	 * cancel button visible.
	 */
	int recoedCount;
	/**
	 * Stays true except on a failure where recoedCount is not -1. onViewCreated sets it again each
	 * time the view is built, and onOk receives it, so it is not saved in the arguments.
	 */
	boolean isFinish = true;
	
	private Context mContext;
	private OnButtonClickedListener onButtonClickedListener;
	public interface OnButtonClickedListener
	{
		void onOk(boolean isFinish);
		void onCancel();
	}
	
	
	public static PayResultDialog getInstance(boolean isSuccess, String msg, int recoedCount, OnButtonClickedListener onButtonClickedListener)
	{
		PayResultDialog dialog = new PayResultDialog();
		dialog.isSuccess = isSuccess;
		dialog.msg = msg;
		dialog.recoedCount = recoedCount;
		dialog.onButtonClickedListener = onButtonClickedListener;
		Bundle args = new Bundle();
		args.putBoolean("isSuccess", isSuccess);
		args.putString("msg", msg);
		args.putInt("recoedCount", recoedCount);
		dialog.setArguments(args);
		return dialog;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// A listener from getInstance takes priority. After recreation only an activity that
		// implements the interface becomes the listener; otherwise the buttons just dismiss.
		if (onButtonClickedListener == null && activity instanceof OnButtonClickedListener) {
			onButtonClickedListener = (OnButtonClickedListener) activity;
		}
	}
	
	@Override
	public void onStart() {  
	    super.onStart();  
	  
	    Dialog dialog = getDialog();  
	    if (dialog != null)  
	    {  
	  
		    DisplayMetrics dm = new DisplayMetrics();
		    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		    // Truncated 75% of screen width: a 1080-pixel display gives 810. Height wraps the
		    // content. The dialog already exists by onStart, so its window can be sized here.
		    int dialogWidth = (int) (dm.widthPixels * 0.75); // 宽度
		    dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }  
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		// setStyle runs before super.onCreate and before the dialog is built, so the frameless
		// CustomDialog theme applies to it.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A recreated fragment is built through the no-argument constructor with empty fields, so
		// the values come back only from here.
		if (args != null) {
			isSuccess = args.getBoolean("isSuccess");
			msg = args.getString("msg");
			recoedCount = args.getInt("recoedCount");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View dialogView =inflater.inflate(R.layout.view_payresult_dialog, null);
		 result_iv = (ImageView)dialogView.findViewById(R.id.result_iv);
		 result_tv = (TextView)dialogView.findViewById(R.id.result_tv);
		 result_msg_tip_tv = (TextView)dialogView.findViewById(R.id.result_msg_tip_tv);
		 left_btn = (Button)dialogView.findViewById(R.id.left_btn);
		 right_btn = (Button)dialogView.findViewById(R.id.right_btn);
		 left_btn.setOnClickListener(this);
		 right_btn.setOnClickListener(this);
		return dialogView;
	}
	
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(isSuccess){
			result_tv.setText("打赏成功");
			result_msg_tip_tv.setText(msg);
			left_btn.setText("取消");
			// A msg containing 还差 keeps both buttons whatever recoedCount is. For example, such a
			// msg with recoedCount 0 still shows cancel.
			if(!Util.isNullOrEmpty(msg) && msg.indexOf("还差") != -1){
				right_btn.setText("确定");
			}else{
				if(recoedCount > 0){
					right_btn.setText("确定");
				}else{  // 没有记录时只保留确定按钮
					left_btn.setVisibility(View.GONE);
					right_btn.setText("确定");
				}
			}
			
		}else{
			// A recoedCount of -1 shows fixed cancel text, ignores msg and leaves isFinish true.
			// Otherwise msg is shown: a fixed text replaces it when it contains 余额不足, and a
			// generic retry text is used when it is null or empty.
			if(recoedCount == -1){
				result_iv.setImageResource(R.drawable.dashangshibai);
				result_tv.setText("支付取消");
				result_msg_tip_tv.setText("用户取消支付");
			}else{
				isFinish = false;
				result_iv.setImageResource(R.drawable.dashangshibai);
				result_tv.setText("打赏失败");
				if(!Util.isNullOrEmpty(msg)){
					result_msg_tip_tv.setText(msg);
					if(msg.indexOf("余额不足") != -1){
						result_msg_tip_tv.setText("当前余额不足，请更换其他支付方式后再打赏！");
					}
				}else{
					result_msg_tip_tv.setText("打赏失败，请稍后再试");
				}
			}
			left_btn.setText("取消");
			right_btn.setText("确定");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:  //取消的时候 
			// The listener is set through getInstance, or taken from the activity after
			// recreation; both buttons call it, when present, before dismissing.
			if (onButtonClickedListener != null) {
				onButtonClickedListener.onCancel();
			}
			dismiss();
			break;
		case R.id.right_btn:
			if (onButtonClickedListener != null) {
				onButtonClickedListener.onOk(isFinish);
			}
			if(isSuccess && !Util.isNullOrEmpty(msg) && msg.indexOf("还差") != -1){
			}
			dismiss();
			break;
		}
	}
}
