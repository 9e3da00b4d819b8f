/*
 * Submits a new consultation, or an addition to an existing one, to the server and shows the
 * outcome. The constructor keeps the context, which must be a BaseFragmentActivity, the addType
 * flag and the form parameters. submitZiXun picks submitAppend for addType 1 and submit for any
 * other value. Both build a string form map, post it through NetManager and pass the parsed
 * JSONResult to showResultDialog, which on success opens ZiXunDetailActivity for the returned id;
 * either dialog button finishes the calling activity.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.util.HashMap;

public class ZiXunPay {

	// 添加信息
	private String aurl = "/Api/Consult/AddConsultInfoJson";
	/**
	 * Request tags passed to NetManager.post together with the relative URLs above them.
	 */
	private String aTAG = "AddConsultInfoJson";

	// 追加信息
	private String apurl = "/Api/Consult/AddConsultStatusJson";
	private String apTAG = "AddConsultStatusJson";
	
	/**
	 * Created only when the caller asks for it; onFinish dismisses it only if it exists.
	 */
	private CProgressDialog dialog;
	private Context context;
	NetManager netManager;

	private int addType;// 1：追加信息，0：添加信息

	private ZiXunNewActivity.ZiXunParams ziXunParams;


	// addType 1 追加信息，0 添加信息
	public ZiXunPay(Context context, int addType, ZiXunNewActivity.ZiXunParams ziXunParams) {
		this.context = context;
		this.addType = addType;
		this.ziXunParams = ziXunParams;
	}

	public void submitZiXun(boolean isCreateProgressDialog){
		// 1 追加信息，0 添加信息
		if (addType == 1) {
			submitAppend(ziXunParams,isCreateProgressDialog);
		}else{
			submit(ziXunParams,isCreateProgressDialog);
		}
	}
	
	
	// 添加信息
	private void submit(final ZiXunNewActivity.ZiXunParams p,boolean isCreateProgressDialog) {
		if(isCreateProgressDialog){
			dialog=new CProgressDialog(context);
			dialog.show();
		}
		HashMap<String, String> params=new HashMap<>();
		params.put("Title",  p.title);
		params.put("Contents", p.content);
		params.put("AttachmentIds", p.attids);
		params.put("ToUserId",  p.userids);
		params.put("ConsultType",  ""+p.type);
		
		
		// The booking day, slots and times are sent only for type 1.
		if (p.type == 1) {
			params.put("BespeakDay",  p.BespeakDay);
			params.put("SlotConfigIds", p.SlotConfigIds);
			params.put("StartTime", ""+p.StartTime);
			params.put("EndTime",  ""+p.EndTime);
		}
		
		params.put("Unit", ""+p.Unit);
		params.put("Price", ""+p.Price);
		params.put("Number", ""+p.Number);
		// Sends the amount as an integer in hundredths: 12.5 becomes "12.5", then 1250. Going
		// through String.valueOf keeps the decimal digits as printed, and intValue drops anything
		// past two places (12.345 becomes 1234).
		params.put("Money", "" + new BigDecimal(String.valueOf(p.Money)).movePointRight(2).intValue());
		params.put("client", "3");
		
		netManager=new NetManager(context);
		netManager.post(aTAG, aurl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// A positive code counts as success and is passed on as the id of the consult that
				// the detail screen will open; on failure 1 is passed instead.
				if (res.getCode() > 0) {
					showResultDialog(true,res.getMessage2(), res.getCode());
				} else {
					showResultDialog(false,res.getMessage2(), 1);
				}
			}
			
			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	

	// 追加信息
	private void submitAppend( final ZiXunNewActivity.ZiXunParams p,boolean isCreateProgressDialog) {
		if(isCreateProgressDialog){
			dialog=new CProgressDialog(context);
			dialog.show();
		}
		HashMap<String, String> params=new HashMap<>();
		params.put("ConsultId",  p.consultId +"");
		params.put("ConsultType", p.type +"");
		params.put("Contents",  p.content);
		params.put("AttachmentIds",  p.attids);
		
		// Unlike submit, the append request sends ToUserId only for type 1.
		if (p.type == 1) {
			params.put("ToUserId",  p.userids);
			params.put("BespeakDay",  p.BespeakDay);
			params.put("SlotConfigIds",  p.SlotConfigIds);
			params.put("StartTime",  ""+p.StartTime);
			params.put("EndTime", ""+ p.EndTime);
		}
		
		params.put("Unit", "" + p.Unit);
		params.put("Price",  "" + p.Price);
		params.put("Number",  "" + p.Number);
		params.put("Money",  ""+new BigDecimal(String.valueOf(p.Money)).movePointRight(2).intValue());
		params.put("client",  "3");
		
		netManager=new NetManager(context);
		netManager.post(apTAG, apurl, params, new StringCallback() {
			
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				
				if (res.getCode() > 0) {
					showResultDialog(true,res.getMessage2(), res.getCode());
				} else {
					showResultDialog(false,res.getMessage2(), 1);
				}
			}
			@Override
			public void onFinish() {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}

	
	// 显示支付结果对话框
	private void showResultDialog(final boolean isSuccess, final String msg, final int recoedCount) {
		// The dialog also receives the submitted Money and the fixed string "1".
		PayResultDialog dialog = PayResultDialog.getInstance(isSuccess, msg, recoedCount, ziXunParams.Money, "1",
				new PayResultDialog.OnButtonClickedListener() {
					@Override
					public void onOk() {
						if (isSuccess) {
							// Both refresh broadcasts go out before the detail screen for the
							// returned id starts.
							Intent i = new Intent("ACTION_FINISH_ZIXUN_NEW_ACTIVITY");
							context.sendBroadcast(i);
							Intent i1 = new Intent("ACTION_Refresh_ZIXUN_NEW_ACTIVITY");
							context.sendBroadcast(i1);
							Intent intent = new Intent();
							intent.setClass(context, ZiXunDetailActivity.class);
							intent.putExtra("consultId", recoedCount);
							context.startActivity(intent);

						}
						((BaseFragmentActivity)context).finish();
					}

					@Override
					public void onCancel() {
						((BaseFragmentActivity)context).finish();
					}
				});
		FragmentManager fm= ((BaseFragmentActivity)context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, "SignDialog");
		// commitAllowingStateLoss lets the dialog be added even if the network reply arrives after
		// the activity has saved its state.
		ft.commitAllowingStateLoss();
	}
}
