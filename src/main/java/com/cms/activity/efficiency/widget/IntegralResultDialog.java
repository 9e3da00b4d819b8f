/*
 * Shows the result dialog for a points exchange or a points draw. setResult chooses the mode and
 * the outcome, then show() builds the view, picks one of four images and reveals one button. On
 * success the OK button is shown; it dismisses the dialog and calls onOk. On failure the cancel
 * button is shown, and it only dismisses. This class never calls onCancel.
 */
package com.cms.activity.efficiency.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 积分抽奖、积分兑换结果
 *
 */
public class IntegralResultDialog {
	
	ImageView iv_avator;
	Button okBtn;
	Button cancelBtn;
	
	int isdraw; //0兑换 ，1抽奖
	int result; //1成功 ，其他失败
	
	ImageLoader imageLoader;
	private Context context;
	private DefaultCircleCornerDialog appDialog;
	OnDialogButtonClickListener onDialogButtonClickListener;
	public IntegralResultDialog(Context context, OnDialogButtonClickListener onDialogButtonClickListener){
		this.context = context;
		this.onDialogButtonClickListener = onDialogButtonClickListener;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Call this before show(). Without it both fields stay 0, which show() renders as a failed
	 * exchange.
	 */
	public void setResult(int isdraw, int result){
		this.isdraw = isdraw;
		this.result = result ;
	}
	
	public void show(){
		View view = View.inflate(context, R.layout.view_efficiency_integral_dialog, null);
		iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
		okBtn = (Button) view.findViewById(R.id.okBtn);
		// Both buttons start hidden so that only the branch below decides which one appears.
		okBtn.setVisibility(View.GONE);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setVisibility(View.GONE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, the OK button neither dismisses the dialog nor notifies
				// anyone.
				if (onDialogButtonClickListener != null) {
					appDialog.dismiss();
					onDialogButtonClickListener.onOk();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				appDialog.dismiss();
			}
		});
		
		// Any isdraw other than 0 is treated as a draw, and any result other than 1 counts as a
		// failure. For example, isdraw 2 with result 0 shows the failed-draw image and the cancel
		// button.
		if(isdraw==0){
			if(result ==1){
				//兑换成功
				iv_avator.setImageResource(R.drawable.duihuan_ok);
				okBtn.setVisibility(View.VISIBLE);
			}else{
				//兑换失败
				iv_avator.setImageResource(R.drawable.duihuan_no);
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}else{ ///抽奖
			if(result ==1){
				//抽奖成功
				iv_avator.setImageResource(R.drawable.choujiang_ok);
				okBtn.setVisibility(View.VISIBLE);
			}else{
				//抽奖失败
				iv_avator.setImageResource(R.drawable.choujiang_no);
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}
		
		// Each show() creates a new dialog. The click handlers above read appDialog only when
		// clicked, so they dismiss this latest instance.
		appDialog = new DefaultCircleCornerDialog(
				context, R.style.defaultPageDialog, view);
		appDialog.setCanceledOnTouchOutside(true);
		appDialog.show();
	}
	
	public interface OnDialogButtonClickListener {
		void onCancel();
		void onOk();
	}
}
