/*
 * Takes a course purchase from JS, pays either through the in-app payment activity or the Alipay
 * SDK, then records the purchase with the server and reports to the stored JSCallback as result
 * "1" or "0" with a message. The wallet path comes back through onActivityResult; the Alipay path
 * loads an order through PayTasks, runs payV2 on a worker thread and posts the SDK result to
 * mHandler, which confirms with PayTasks before calling gouMaiKeCheng. The dialog field is shared,
 * so whichever step shows it, the purchase request's finish handler dismisses it.
 */
package com.cms.base.weex.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.activity.zhifu.PayTasks;
import com.cms.activity.zhifu.ZhifubaoPayResult;
import com.cms.base.widget.CProgressDialog;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayModule extends WXModule {
	@JSMethod(uiThread = true)
	public void pay(String content, JSCallback callback) {
		// Held for the whole asynchronous flow; each later outcome, JSON errors included, reports
		// through it, so a new pay call redirects any unfinished one.
		this.callback = callback;
		try {
			JSONObject jo = new JSONObject(content);
			payWay = jo.getInt("payWay");// 支付类型 1钱包，其他走支付宝
			Price = jo.getInt("Price");
			CourseName = jo.getString("CourseName");
			courseId = jo.getString("courseId");
		} catch (Exception e) {
			invokeFail(e.getMessage());
			return;
		}

		if (payWay == 1) {
			String tip = "购买课程：" + CourseName;
			int walletid = XmppManager.getInstance().getUserId();
			Intent intent = new Intent();
			intent.putExtra("walletid", walletid);
			intent.putExtra("iscompany", false);
			intent.putExtra("money", Price);
			intent.putExtra("type", WXPayEntryActivity.TYPE_QIANBAO);
			intent.putExtra("tip", tip);
			intent.putExtra("isrevoke", WXPayEntryActivity.TYPE_goumai_kecheng);
			// The cast needs the Weex context to be an Activity; request code 100 is what
			// onActivityResult filters on.
			intent.setClass(mWXSDKInstance.getContext(), WXPayEntryActivity.class);
			((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, 100);
		} else {
			// 支付宝其他
			loadZhiFuBaoInfo(CourseName, Price);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != 100) {
			return;
		}
		// Only -1, Activity.RESULT_OK, goes on to the purchase request with a fresh dialog; other
		// result codes send nothing to JS.
		switch (resultCode) {
			case -1:
				// 微信，钱包
				String outTradeNo = data != null ? data.getStringExtra("outTradeNo") : null;
				gouMaiKeCheng(courseId, outTradeNo, true);

				break;
		}

	}


	NetManager netManager;
	CProgressDialog dialog;
	private int payWay = 0;
	int Price = 0;
	String CourseName = "";
	String courseId = "";


	private PayTasks payTasks;
	/**
	 * 支付宝支付
	 */
	private final int SDK_PAY_FLAG = 1;
	/**
	 * Trade number of the current Alipay order, stored when the order loads and handed to
	 * paySuccess once the SDK reports success.
	 */
	private String OutTradeNo;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the map returned by payV2 on the worker thread.
					ZhifubaoPayResult payResult = new ZhifubaoPayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */

					// 支付宝SDK返回值
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 同步通知到自己服务器
						dialog = new CProgressDialog(mWXSDKInstance.getContext());
						dialog.show();

						// Replaces the order-loading listener so paySuccess completes here; result
						// 1 continues to the purchase request, leaving this dialog open until that
						// request finishes.
						payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
							@Override
							public void onFinish(PayTasks.PayInfo payInfo) {
								if (payInfo.getResult() == 1) {
									gouMaiKeCheng(courseId, payInfo.getOutTradeNo(), false);
								} else {
									dialog.dismiss();
									Toast.makeText(mWXSDKInstance.getContext(), "购买失败", Toast.LENGTH_SHORT).show();
									invokeFail("购买失败");
								}
							}
						});
						payTasks.paySuccess(OutTradeNo, 2);

					} else if (TextUtils.equals(resultStatus, "6001")) {
						invokeFail("取消支付");
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						invokeFail("购买失败");
					}
					break;
				}
				default:
					break;
			}
		}

		;
	};
	private JSCallback callback;

	/**
	 * Failure shape shared by every error path: result "0" plus a message.
	 */
	private void invokeFail(String msg) {
		Map<String, String> cresult = new HashMap<>();
		cresult.put("result", "0");
		cresult.put("msg", msg);
		callback.invoke(cresult);
	}

	/**
	 * Shows a dialog and asks PayTasks for an order for the current user; a negative result aborts
	 * with its message, otherwise the order string goes to the SDK.
	 */
	private void loadZhiFuBaoInfo(final String courseId, int money) {
		dialog = new CProgressDialog(mWXSDKInstance.getContext());
		dialog.show();
		payTasks = new PayTasks(mWXSDKInstance.getContext());
		payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
			@Override
			public void onFinish(PayTasks.PayInfo result) {
				dialog.dismiss();
				if (result.getResult() < 0) {
					Toast.makeText(mWXSDKInstance.getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
					invokeFail(result.getMessage());
				} else {
					OutTradeNo = result.getOutTradeNo();
					final String orderInfo = result.getAlipayData();

					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							try {
								PayTask alipay = new PayTask((Activity)mWXSDKInstance.getContext());
								// payV2 blocks until the user finishes paying, so it runs off the
								// main thread and its map reaches the handler by message.
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Log.i("msp", result.toString());

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					};

					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}
		});
		int walletid = XmppManager.getInstance().getUserId();
		String tip = "购买课程：" + CourseName;
		payTasks.loadDaShangZhiFuBaoPay(walletid, tip, false, money);
	}

	private String durl = "/api/ke/BuyCourseJson";
	private String TAG = "daShang";

	/**
	 * Records the purchase on the server with courseId and the trade number as identifier;
	 * isShowDialog is false when the caller already shows a dialog.
	 */
	private void gouMaiKeCheng(final String courseid, String outTradeNo, boolean isShowDialog) {
		if (isShowDialog) {
			dialog = new CProgressDialog(mWXSDKInstance.getContext());
			dialog.show();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("courseId", "" + courseid);
		params.put("identifier", "" + outTradeNo);
		netManager = new NetManager(mWXSDKInstance.getContext());
		netManager.get(TAG, durl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				Map<String, String> cresult;
				// A positive server result is success; zero or negative passes the server's
				// message on to JS.
				if (result > 0) {
					cresult = new HashMap<>();
					cresult.put("result", "1");
					cresult.put("msg", "支付成功");
					callback.invoke(cresult);
				} else {
					cresult = new HashMap<>();
					cresult.put("result", "0");
					cresult.put("msg", msg);
					callback.invoke(cresult);
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure and dismisses whichever dialog the field holds,
				// including one shown by the Alipay handler.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

}
