/*
 * Shows the outcome of a payment as a dialog with a title, a message and two buttons. getInstance
 * stores its values both in fields and in the fragment arguments. onCreate reads them back from
 * the arguments, onCreateView looks up the views, onViewCreated fills them in, and onStart sizes
 * the window.
 */
package com.cms.activity.redpacket;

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
 * Success or failure dialog. Its state is passed in through getInstance and kept in the fragment
 * arguments.
 */
public class ZhifuJieGuoDialog extends DialogFragment implements View.OnClickListener{
	private Context mContext;
	boolean isSuccess;
	String msg;
	int recoedCount;
	
	ImageView result_iv;
	private TextView result_tv;
	private TextView result_msg_tip_tv;
	Button left_btn;
	Button right_btn;
	
	/**
	 * Only the arguments Bundle survives when the system re-creates the fragment, which is why
	 * onCreate reloads the fields from it.
	 */
	public static ZhifuJieGuoDialog getInstance(boolean isSuccess, String msg, int recoedCount) {
		ZhifuJieGuoDialog dialog = new ZhifuJieGuoDialog();
		dialog.isSuccess = isSuccess;
		dialog.msg = msg;
		dialog.recoedCount = recoedCount;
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
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Sets the width to 75% of the screen and lets the height wrap its content, so a 1080
			// px wide screen gives 810 px.
			dialog.getWindow().setLayout((int) (dm.widthPixels*0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, and setStyle has to run here because it
        // only takes effect before the dialog is built.
        Bundle args = getArguments();
        if (args != null) {
            isSuccess = args.getBoolean("isSuccess");
            msg = args.getString("msg");
            recoedCount = args.getInt("recoedCount");
        }
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// Inflating with a null root drops the root's layout params, so the window size comes from
		// onStart instead.
		View dialogView = inflater.inflate(R.layout.view_redpaket_zhifujieguo_dialog, null);
		
		result_iv = (ImageView) dialogView.findViewById(R.id.result_iv);
		result_tv = (TextView) dialogView.findViewById(R.id.result_tv);
		result_msg_tip_tv = (TextView) dialogView.findViewById(R.id.result_msg_tip_tv);
		left_btn = (Button) dialogView.findViewById(R.id.left_btn);
		right_btn = (Button) dialogView.findViewById(R.id.right_btn);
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
		
		// On success both buttons show when msg contains 还差 or recoedCount is above zero;
		// otherwise the left button is hidden and only 确定 remains. On failure both buttons always
		// show.
		if(isSuccess) {
			result_tv.setText("打赏成功");
			result_msg_tip_tv.setText(msg);
			left_btn.setText("取消");
			if(!Util.isNullOrEmpty(msg) && msg.indexOf("还差") != -1) {
				right_btn.setText("确定");
			} else {
				if(recoedCount > 0) {
					right_btn.setText("确定");
				} else {
					left_btn.setVisibility(View.GONE);
					right_btn.setText("确定");
				}
			}
		} else {
			
			result_tv.setText("打赏失败");
			result_msg_tip_tv.setText(msg);
			left_btn.setText("取消");
			right_btn.setText("确定");
			
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// Either button ends by dismissing the dialog.
		switch(v.getId()) {
			case R.id.left_btn:
				this.dismiss();
				break;
			case R.id.right_btn:
				if(isSuccess) {
					if(!Util.isNullOrEmpty(msg) && msg.indexOf("还差") != -1) {
						
					} else {
						if(recoedCount > 0) {
							
						} else {
						
						}
					}
				} else {
					
				}
				this.dismiss();
				break;
		}
		
	}
	
}
