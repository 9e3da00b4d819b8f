/*
 * Pays a gratuity on the reply item passed in the launching intent, using one of four payment
 * options shown as radio-button rows. onCreate reads the reply object, date and list position,
 * then WeilingRedPacketInfoTask supplies the amount and two balances, and options the balances
 * can't cover are disabled. confirmPay routes an Alipay choice through PayTasks, the Alipay SDK on
 * a worker thread and mHandler, a WeChat choice through WXPayEntryActivity and onActivityResult,
 * and a balance choice straight on. Each path that succeeds ends in daShang, which records the
 * gratuity on the server and shows PayResultDialog. The fields jine, OutTradeNo, payTasks and
 * dialog are shared across these asynchronous steps.
 */
package com.cms.activity.redpacket2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cms.activity.R;
import com.cms.activity.activity_daily.DialyChildBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.activity.zhifu.PayTasks;
import com.cms.activity.zhifu.ZhifubaoPayResult;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.bean.TaskReplyBean;
import com.cms.common.Util;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseFragmentActivity {
	private static final int MAX_PAGE_SIZE = 15;

	private UIHeaderBarView mHeader;

	TextView danjia_tv;
	TextView pay_tv;
	TextView zantayixia_txt_tv;
	TextView guliyixia_txt_tv;

	View zhifubao_rl;
	View weixin_rl;
	View yue_rl;
	RelativeLayout zhuanyong_rl;

	RadioButton zhifubao_rb;
	RadioButton weixin_rb;
	RadioButton yue_rb;
	RadioButton zhuanyong_rb;

	TextView yue_tip_tv;
	TextView zhuanyong_tip_tv;

	private String dailyDate;
	/**
	 * Reply item from the intent; daShang reads ids only from the four types it checks, so any
	 * other type sends all-zero ids.
	 */
	Object replyInfoImpl;
	/**
	 * Defaults to -1 when absent and is echoed back in the success broadcast so the list can
	 * refresh the right row.
	 */
	private int replyPosition;

	/**
	 * Gratuity amount in hundredths of a yuan, as the /100 before display shows; sent as "money"
	 * by daShang and passed to both online payment paths.
	 */
	private int jine;
	/**
	 * Cash balance in the same units as jine, compared against it to enable the balance option.
	 */
	private int yue;

	WeilingRedPacketInfoTask weilingRedPacketInfoTask;

	/**
	 * When true, confirmPay refuses to pay and only offers to close the screen.
	 */
	private boolean isGrabRedPacket;

	private PayTasks payTasks;
	/**
	 * Order number from PayTasks, held from order creation until mHandler reports payment success
	 * with it.
	 */
	private String OutTradeNo;
	NetManager netManager;
	private String durl = "/api/Wallet/MakeCmsGratuityRecordJson";// 微领红包打赏
	private String TAG = "daShang";
	/**
	 * Shared progress dialog; each step replaces it, so onFinish callbacks dismiss whichever one
	 * is current.
	 */
	CProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weiling_pay);

		Intent i = getIntent();
		replyInfoImpl = i.getSerializableExtra("replyInfoImpl");
		dailyDate = i.getStringExtra("dailyDate");
		replyPosition = i.getIntExtra("replyPosition", -1);

		loadRedpacketInfos();

		initView();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		danjia_tv = (TextView) findViewById(R.id.danjia_tv);
		pay_tv = (TextView) findViewById(R.id.pay_tv);
		zantayixia_txt_tv = (TextView) findViewById(R.id.zantayixia_txt_tv);
		guliyixia_txt_tv = (TextView) findViewById(R.id.guliyixia_txt_tv);

		zhifubao_rl = findViewById(R.id.zhifubao_rl);
		weixin_rl = findViewById(R.id.weixin_rl);
		yue_rl = findViewById(R.id.yue_rl);
		zhuanyong_rl = (RelativeLayout) findViewById(R.id.zhuanyong_rl);

		zhifubao_rb = (RadioButton) findViewById(R.id.zhifubao_rb);
		weixin_rb = (RadioButton) findViewById(R.id.weixin_rb);
		yue_rb = (RadioButton) findViewById(R.id.yue_rb);
		zhuanyong_rb = (RadioButton) findViewById(R.id.zhuanyong_rb);

		yue_tip_tv = (TextView) findViewById(R.id.yue_tip_tv);
		zhuanyong_tip_tv = (TextView) findViewById(R.id.zhuanyong_tip_tv);

		// Only the back button acts: it closes the screen with a slide-out animation.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		// The rows and radio buttons keep exactly one option checked by hand through these eight
		// listeners; adding an option means updating all of them.
		zhuanyong_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhuanyong_rb.setChecked(true);
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(false);
			}
		});
		zhifubao_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(true);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(false);
				zhuanyong_rb.setChecked(false);
			}
		});
		weixin_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(true);
				yue_rb.setChecked(false);
				zhuanyong_rb.setChecked(false);
			}
		});
		yue_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(true);
				zhuanyong_rb.setChecked(false);
			}
		});

		zhifubao_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(true);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(false);
				zhuanyong_rb.setChecked(false);
			}
		});
		weixin_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(true);
				yue_rb.setChecked(false);
				zhuanyong_rb.setChecked(false);
			}
		});
		yue_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(true);
				zhuanyong_rb.setChecked(false);
			}
		});

		zhuanyong_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				zhuanyong_rb.setChecked(true);
				zhifubao_rb.setChecked(false);
				weixin_rb.setChecked(false);
				yue_rb.setChecked(false);
			}
		});

		// confirmPay reads whichever radio button is checked at tap time.
		pay_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmPay();
			}
		});

	}

	/**
	 * Fetches the gratuity amount, the cash and special balances and the red-packet state, then
	 * fills the labels and preselects an option the balances allow.
	 */
	private void loadRedpacketInfos() {
		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(this,
				new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {

					@Override
					public void onLoadRedPacketInfoFinish(
							WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
						if (redPacketInfoBean != null) {
							PayActivity.this.jine = redPacketInfoBean
									.getGratuityMoney();
							PayActivity.this.yue = redPacketInfoBean
									.getBalance();

							int zyue = redPacketInfoBean.getSpecialBalance();

							isGrabRedPacket = redPacketInfoBean
									.isGrabRedPacket();

							// Example: a gratuity of 150 becomes 1.0f * 150 / 100 = 1.5, then goes
							// to fromatNumber with 2 as its second argument.
							danjia_tv.setText(Util.fromatNumber(1.0f
									* redPacketInfoBean.getGratuityMoney()
									/ 100, 2)
									+ "元");
							// zyue is the balance behind zhuanyong_rb; its tip adds a shortage
							// warning when it is below jine.
							if (zyue < jine) {
								zhuanyong_tip_tv
										.setText("(可用余额:"
												+ Util.fromatNumber(1.0f * zyue
														/ 100, 2)
												+ "元,余额不足请选择现金钱包支付)");
							} else {
								zhuanyong_tip_tv
										.setText("(可用余额:"
												+ Util.fromatNumber(1.0f * zyue
														/ 100, 2) + "元)");
							}

							if (yue < jine) {
								yue_tip_tv.setText("(可用余额:"
										+ Util.fromatNumber(1.0f * yue / 100, 2)
										+ "元,余额不足请选择在线支付)");
							} else {
								yue_tip_tv.setText("(可用余额:"
										+ Util.fromatNumber(1.0f * yue / 100, 2)
										+ "元)");
							}
							// Fallback selection. With jine 500, zyue 200 and yue 800, the special
							// option is disabled and cash is checked; with yue 300 as well, cash
							// is also disabled and Alipay is checked. When zyue covers jine, no
							// option is changed here.
							if (zyue < jine) {
								zhuanyong_rb.setChecked(false);
								zhuanyong_rb.setEnabled(false);
								yue_rb.setChecked(true);
								if (yue < jine) {
									yue_rb.setChecked(false);
									yue_rb.setEnabled(false);
									zhifubao_rb.setChecked(true);
								}
							}
						}
					}

					@Override
					public void onLoadFinish() {

					}
				});
		weilingRedPacketInfoTask.loadRedpacketInfos();
	}

	/**
	 * Dispatches on the checked option; if none is checked, nothing happens.
	 */
	private void confirmPay() {
		if (isGrabRedPacket) {
			// The red packet for this period is already open, so payment is blocked and OK closes
			// the activity.
			com.cms.activity.zixun.PayResultDialog dialog = com.cms.activity.zixun.PayResultDialog.getInstance(false, "本周期红包已经开启，暂时不能打赏！", 0,
					new com.cms.activity.zixun.PayResultDialog.OnButtonClickedListener() {

						@Override
						public void onOk() {
							finish();
						}

						@Override
						public void onCancel() {

						}
					});

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(dialog, "SignDialog");
			ft.commitAllowingStateLoss();
		} else {
			if (zhifubao_rb.isChecked()) {
				// Online Alipay payment for the gratuity amount; daShang runs only after the
				// handler confirms success.
				loadZhiFuBaoInfo(jine);
			} else if (weixin_rb.isChecked()) {
				String tip = "打赏充值";
				int walletid = XmppManager.getInstance().getUserId();
				Intent intent = new Intent();
				intent.putExtra("walletid", walletid);
				intent.putExtra("iscompany", false);
				intent.putExtra("money", jine);
				intent.putExtra("type", WXPayEntryActivity.TYPE_MINGPIANCHI_REDPACKET);
				intent.putExtra("tip", tip);
				intent.setClass(PayActivity.this, WXPayEntryActivity.class);
				// Request code 1 is the one onActivityResult matches to finish a WeChat payment.
				startActivityForResult(intent, 1);
			} else if (yue_rb.isChecked() || zhuanyong_rb.isChecked()) {
				// Both balance options skip online payment; daShang's payType tells them apart.
				daShang(true);
			}
		}

	}

	/**
	 * Only request 1 is handled: success records the gratuity through daShang, and cancellation
	 * shows a failure dialog with -1 as the count argument.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				daShang(true);
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == 1) {
				showResultDialog(false, "打赏失败", -1);
			}
		}
	}

	/**
	 * The third argument is passed to PayResultDialog unchanged. OK with isFinish set broadcasts
	 * LIST_REFLASH before closing; cancel just closes.
	 */
	private void showResultDialog(boolean isSuccess, String msg, int recoedCount) {
		PayResultDialog dialog = PayResultDialog.getInstance(isSuccess, msg,
				recoedCount, new PayResultDialog.OnButtonClickedListener() {

					@Override
					public void onOk(boolean isFinish) {
						if (isFinish) {
							Intent i = new Intent("LIST_REFLASH");
							PayActivity.this.sendBroadcast(i);
							finish();
						}

					}

					@Override
					public void onCancel() {
						finish();
					}

				});

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, "SignDialog");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Builds the gratuity request from the reply type and the amount, sends it, and shows the
	 * outcome.
	 */
	private void daShang(boolean isCreateProgressDialog) {
		if (isCreateProgressDialog) {
			dialog = new CProgressDialog(PayActivity.this);
			dialog.show();
		}

		// Ids absent for a reply type stay 0; a DialyChildBean.PageData fills only the author,
		// which is also used as the recipient.
		int authorUserId = 0;
		int globalNo = 0;
		int toUserId = 0;
		long dataId = 0;
		int replyId = 0;
		int fromId = 0;

		// fromId records which reply type supplied the ids: 1, 2, 3 or 8 in the order checked
		// below.
		if (replyInfoImpl instanceof TaskReplyBean.ReplyData) {
			TaskReplyBean.ReplyData infoImpl = (TaskReplyBean.ReplyData) replyInfoImpl;
			authorUserId = infoImpl.taskCreateUserId;
			globalNo = infoImpl.getGlobalNo();
			toUserId = infoImpl.getUserId();
			dataId = infoImpl.taskId;
			replyId = infoImpl.getReplyId();
			fromId = 1;
		} else if(replyInfoImpl instanceof RequestReplyInfoImpl){
			RequestReplyInfoImpl  infoImpl = (RequestReplyInfoImpl) replyInfoImpl;
			authorUserId = infoImpl.requestCreateUserId;
			globalNo = infoImpl.getGlobalNo();
			toUserId = infoImpl.getUserId();
			dataId = infoImpl.getRequestId();
			replyId = infoImpl.getId();
			fromId = 2;
		}else if(replyInfoImpl instanceof SeekHelpReplyInfoImpl){
			SeekHelpReplyInfoImpl infoImpl = (SeekHelpReplyInfoImpl) replyInfoImpl;
			authorUserId = infoImpl.seekHelpCreateUserId;
			globalNo = infoImpl.getGlobalno();
			toUserId = infoImpl.getUserid();
			dataId = infoImpl.getAskhelpid();
			replyId = infoImpl.getId();
			fromId = 3;
		}
		else if(replyInfoImpl instanceof DialyChildBean.PageData){
			
			DialyChildBean.PageData infoImpl= (DialyChildBean.PageData) replyInfoImpl;
			
			authorUserId = infoImpl.getUserId();			
			toUserId = authorUserId;	
			fromId = 8;
			
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authorUserId", authorUserId + "");
		params.put("globalNo", globalNo + "");
		params.put("toUserId", toUserId + "");
		params.put("money", jine + "");
		params.put("dataId", dataId + "");
		params.put("replyId", replyId + "");
		params.put("fromId", fromId + "");
		// dailyDate is null when the intent did not carry it.
		params.put("dailyDate", dailyDate);

		// Only zhuanyong_rb yields payType 1, so the cash-balance, Alipay and WeChat paths all
		// send 2.
		if (zhuanyong_rb.isChecked()) {
			params.put("payType", "1");
		} else {
			params.put("payType", "2");
		}
		netManager = new NetManager(PayActivity.this);
		netManager.get(TAG, durl, params, new StringCallback() {
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(
						response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				int recoedCount = res.getIntValue("RecoedCount");

				// A positive result counts as success; the broadcast carries replyPosition so the
				// reply list can update that entry.
				if (result > 0) {
					showResultDialog(true, msg, recoedCount);

					Intent i = new Intent(
							"MOS_ACTION_REPLY_DA_SHANG_REFLASH");

					i.putExtra("replyPosition", replyPosition);

					PayActivity.this.sendBroadcast(i);

				} else {
					showResultDialog(false, msg, recoedCount);
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Asks PayTasks to create an order for the amount, then hands its order string to the Alipay
	 * SDK.
	 */
	private void loadZhiFuBaoInfo(int money) {
		dialog = new CProgressDialog(PayActivity.this);
		dialog.show();

		payTasks = new PayTasks(PayActivity.this);
		payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {

			@Override
			public void onFinish(PayTasks.PayInfo payInfo) {
				dialog.dismiss();
				// A negative result means no order was created; the message is shown and the flow
				// stops.
				if (payInfo.getResult() < 0) {

					Toast.makeText(PayActivity.this, payInfo.getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					OutTradeNo = payInfo.getOutTradeNo();
					final String orderInfo = payInfo.getAlipayData();
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							try {
								PayTask alipay = new PayTask(PayActivity.this);
								// payV2 blocks until the user leaves the Alipay screen, which is
								// why it runs on its own thread; the result map is then sent to
								// mHandler.
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Log.i("msp", result.toString());

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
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
		String tip = "打赏充值";
		payTasks.loadDaShangZhiFuBaoPay(walletid, tip, false, money);

	}

	/**
	 * Message code used by the payment thread and matched in mHandler.
	 */
	private final int SDK_PAY_FLAG = 1;

	/**
	 * Created on the main thread during activity construction, so it handles the Alipay result
	 * there and can touch views and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				ZhifubaoPayResult payResult = new ZhifubaoPayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					dialog = new CProgressDialog(PayActivity.this);
					dialog.show();
					// Swaps the listener on the same payTasks before calling paySuccess, so the
					// confirmation result comes here instead of to the order-creation listener.
					payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {

						@Override
						public void onFinish(PayTasks.PayInfo payInfo) {
							dialog.dismiss();
							// Only a result of exactly 1 counts as confirmed and records the
							// gratuity.
							if (payInfo.getResult() == 1) {
								daShang(true);
							} else {
								showResultDialog(false, "打赏失败", 0);
							}
						}
					});
					payTasks.paySuccess(OutTradeNo, 2);
				} else {

					// type is passed as the dialog's count argument: 0 for a general failure and
					// -1 for the case checked below.
					int type = 0;
					// 判断resultStatus 为非9000则代表可能支付失败
					// “6001”代表用户中途取消
					if (TextUtils.equals(resultStatus, "6001")) {
						type = -1;
					}
					showResultDialog(false, "打赏失败", type);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
}
