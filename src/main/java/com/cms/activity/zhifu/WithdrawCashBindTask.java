/*
 * Binds a WeChat wallet for cash withdrawal with two chained GET requests. The first trades an
 * authorization code for a token, and the second sends the token with the wallet details. One
 * progress dialog stays open across both requests, and every outcome ends in a single call to the
 * listener.
 */
package com.cms.activity.zhifu;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.widget.CProgressDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 提现绑定任务
 */
public class WithdrawCashBindTask {

	String TAG = "WithdrawCashBindTask";
	Context context;
	NetManager netManager;
	String tokenUrl = "/api/Wallet/GetWeixinToken";
	String bindUrl = "/api/Wallet/BindWalletWeixin";
	OnResultListener onResultListener;
	CProgressDialog dialog;

	public WithdrawCashBindTask(Context context,OnResultListener onResultListener) {
		this.context = context;
		this.onResultListener = onResultListener;
	}

	/**
	* 绑定微信钱包：先用 code 换取 token，再提交绑定
	* @param code
	* @param walletId
	* @param isCompany
	* @param wxRealName
	 */
	public void bindWiXinPay(String code,int walletId,boolean isCompany,String wxRealName) {
		// Kept in a field so the second request's callbacks can dismiss it; the dialog stays
		// visible from the first request until the final outcome.
		dialog = new CProgressDialog(context);
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);

		netManager = new NetManager(context);
		netManager.get(TAG, tokenUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				// A positive result means the message field holds the token, which is forwarded to
				// doBind while the dialog stays open. Any other result goes straight to the
				// listener with the server's code and message.
				if (res.getResult() > 0) {
					doBind(walletId, isCompany, wxRealName, res.getMessage());
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					onResultListener.onResult(res.getResult(), res.getMessage());
				}
			}

			@Override
			public void onError(Response<String> response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Network failures report result 0 with a null message, so listeners must accept a
				// null message.
				onResultListener.onResult(0, null);
			}
		});
	}
	
	private void doBind(int walletId,boolean isCompany,String wxRealName,String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every parameter is sent as a string, so booleans travel as "true" or "false".
		params.put("walletId", walletId + "");
		params.put("isCompany", isCompany + "");
		params.put("wxRealName", wxRealName);
		params.put("token", token);

		netManager = new NetManager(context);
		netManager.get(TAG, bindUrl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());				
				onResultListener.onResult(res.getResult(), res.getMessage());
			}

			@Override
			public void onError(Response<String> response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				onResultListener.onResult(0, null);
			}
		});
	}

	/*
	 * 绑定提现的回调接口
	 */
	public interface OnResultListener {
		/**
		 * Receives the server's result code and message, or 0 and null when a request fails at the
		 * network level.
		 */
		public void onResult(int result,String Message);
	}
}
