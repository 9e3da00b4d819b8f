/*
 * Shows the outcome of a payment. onCreate reads an int type and a message from the launching
 * Intent into fields, and only then calls initView. initView uses type to choose the header title,
 * result text, icon and detail text. It also wires the header back button and the enter-pool text
 * to close the screen.
 */
package com.cms.activity.mingpian;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

/**
 * @ClassName: MingPianChiPayResultActivity
 * @Description: 支付结果回执界面
 *
 */
public class MingPianChiPayResultActivity extends BaseFragmentActivity{
	
	private UIHeaderBarView mHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp_chi_payresult);
		
		Intent i = getIntent();
		// A missing extra yields 0, which falls to the failure branch in initView, so only 1
		// (success) and -1 (cancel) pick the other two branches.
		type = i.getIntExtra("type",0);
		msg = i.getStringExtra("msg");
		
		// Must run after type and msg are assigned, since initView branches on both.
		initView();
	}
	
	int type;
	String msg;
	TextView result_tv;
	TextView enterpool_tv;
	TextView result2_tv;
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		result_tv = (TextView) findViewById(R.id.result_tv);
		enterpool_tv = (TextView) findViewById(R.id.enterpool_tv);
		result2_tv = (TextView) findViewById(R.id.result2_tv);
		if(type == 1){
			// 支付成功
			mHeader.setTitle("支付成功");
			result_tv.setText("支付成功");
			Drawable d = getResources().getDrawable(R.drawable.zfcg_mingpian_icon);
			result_tv.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
			result2_tv.setText(msg);
		}else if(type == -1){
			// 支付取消
			mHeader.setTitle("支付取消");
			result_tv.setText("支付取消");
			Drawable d = getResources().getDrawable(R.drawable.zfsb_mingpian_icon);
			result_tv.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
			result2_tv.setText("用户取消支付");
		}else {
			// 支付失败
			mHeader.setTitle("支付失败");
			result_tv.setText("支付失败");
			// A failure message containing the insufficient-balance phrase is replaced by a fixed
			// prompt to change payment method, and any other non-empty message is shown as given.
			// A null or empty message gets a generic try-again text.
			if (!Util.isNullOrEmpty(msg)) {
				result2_tv.setText(msg);
				if (msg.indexOf("余额不足") !=  -1){
					result2_tv.setText("当前余额不足，请更换其他支付方式后再打赏！");
				}
			}else{
				result2_tv.setText("打赏失败，请稍后再试");
			}
			Drawable d = getResources().getDrawable(R.drawable.zfsb_mingpian_icon);
			result_tv.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
		}
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				// Back closes the screen with a slide-to-right transition; the next and last
				// header buttons do nothing here.
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View view) {
				
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
		
		enterpool_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without the custom transition the header back button applies.
				finish();
			}
		});

		
	}
}
