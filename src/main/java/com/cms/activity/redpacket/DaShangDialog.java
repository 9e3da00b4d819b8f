/*
 * Shows a tipping dialog for one reply to a subject: it loads the user's wallet balance, then lets
 * the user pay a fixed tip from that balance, by Alipay or by WeChat Pay, and records the tip on
 * the server. getInstance must supply the reply, the subject and the listener before the dialog is
 * shown, and onViewCreated reads them and starts the wallet request. Balance payments go straight
 * to daShang. Alipay runs through loadZhiFuBaoInfo, a background payV2 call and mHandler, and
 * WeChat Pay runs through WXPayEntryActivity and onActivityResult; each reaches daShang once the
 * external payment is confirmed. After a successful server record, daShang notifies the listener,
 * shows ZhifuJieGuoDialog, broadcasts ACTION_REFRESH_HONGBAO and closes the dialog.
 */
package com.cms.activity.redpacket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.activity.zhifu.PayResultDialog;
import com.cms.activity.zhifu.PayResultDialog2;
import com.cms.activity.zhifu.PayTasks;
import com.cms.activity.zhifu.ZhifubaoPayResult;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpCircleImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class DaShangDialog extends DialogFragment implements View.OnClickListener {
	Context mContext;
	NetManager netManager;

	private OnDaShangDialogListener onDaShangDialogListener;

	/**
	 * Passed back unchanged to onDaShangFinish, so the caller can locate the reply that was
	 * tipped.
	 */
	private int replyPosition;
	/**
	 * Tip amount in hundredths of a yuan, since it is shown divided by 100. It is set in
	 * onViewCreated and is used by the balance check, the server record and both external
	 * payments.
	 */
	private int redPacket;
	private JumpCircleImageView photo_iv;
	private TextView name_tv;

	TextView jine_tv;
	RadioGroup tab_rg;
	LinearLayout yue_zhifu_container;
	TextView keyong_yue_tv;
	TextView yue_bugou_tv;
	private ProgressBar loading_progressbar;
	LinearLayout zaixian_zhifu_container;
	RadioButton zhifubao_rb;
	RadioButton weixin_rb;

	Button pay_btn;
	ImageView close_btn;
	SubjectReplyInfoImpl replyInfo;

	SubjectInfoImpl subjectInfoImpl;

	private ImageFetcher imageFetcher;

	/**
	 * Sent as the fromId parameter by daShang. setFromId must be called before the pay button is
	 * pressed to change it from 4.
	 */
	private int fromId = 4;

	/**
	 * info and subjectInfoImpl must be non-null; onViewCreated closes a dialog without them (one made
	 * again by the system) and every payment path reads them without checks.
	 */
	public static DaShangDialog getInstance(int position,
			SubjectReplyInfoImpl info, SubjectInfoImpl subjectInfoImpl,
			OnDaShangDialogListener onDaShangDialogListener) {
		DaShangDialog dialog = new DaShangDialog();
		dialog.replyPosition = position;
		dialog.replyInfo = info;
		dialog.subjectInfoImpl = subjectInfoImpl;
		dialog.onDaShangDialogListener = onDaShangDialogListener;
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate builds the image fetcher from mContext, so this assignment must happen first;
		// the fragment lifecycle calls onAttach before onCreate.
		this.mContext = activity;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(mContext);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dialogView = inflater.inflate(
				R.layout.view_redpaket_dashang_dialog, null);
		photo_iv = (JumpCircleImageView) dialogView
				.findViewById(R.id.photo_iv);
		name_tv = (TextView) dialogView.findViewById(R.id.name_tv);
		jine_tv = (TextView) dialogView.findViewById(R.id.jine_tv);

		tab_rg = (RadioGroup) dialogView.findViewById(R.id.tab_rg);
		yue_zhifu_container = (LinearLayout) dialogView
				.findViewById(R.id.yue_zhifu_ll);
		keyong_yue_tv = (TextView) dialogView.findViewById(R.id.keyong_yue_tv);
		// Hidden until the wallet request finishes, when onFinish shows it whether or not the
		// request succeeded.
		keyong_yue_tv.setVisibility(View.GONE);
		yue_bugou_tv = (TextView) dialogView.findViewById(R.id.yue_bugou_tv);
		yue_bugou_tv.setVisibility(View.GONE);

		loading_progressbar = (ProgressBar) dialogView
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.VISIBLE);

		zaixian_zhifu_container = (LinearLayout) dialogView
				.findViewById(R.id.zaixian_zhifu_ll);
		zhifubao_rb = (RadioButton) dialogView.findViewById(R.id.zhifubao_rb);
		weixin_rb = (RadioButton) dialogView.findViewById(R.id.weixin_rb);

		pay_btn = (Button) dialogView.findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(this);
		close_btn = (ImageView) dialogView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);

		// The balance tab shows the balance panel, and every other tab shows the online payment
		// panel.
		tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,
					@IdRes int checkedId) {
				if (checkedId == R.id.zhanghuyue_rb) {
					yue_zhifu_container.setVisibility(View.VISIBLE);
					zaixian_zhifu_container.setVisibility(View.GONE);
				} else {
					yue_zhifu_container.setVisibility(View.GONE);
					zaixian_zhifu_container.setVisibility(View.VISIBLE);
				}

			}
		});
		// The two buttons clear each other, so at most one is checked. onClick tries Alipay before
		// WeChat and does nothing if neither is checked.
		zhifubao_rb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							weixin_rb.setChecked(false);
						}
					}
				});
		weixin_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				if (isChecked) {
					zhifubao_rb.setChecked(false);
				}
			}
		});
		return dialogView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// netManager holds the manager of the request started last, either the wallet load or the
		// tip record. Both requests use TAG, so dismissing cancels whichever one is current.
		if(netManager != null){
			netManager.cancel(TAG);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Made again by the system (turned, or its process restored), the dialog has lost its reply,
		// subject and listener, so it closes rather than read them.
		if (replyInfo == null) {
			dismissAllowingStateLoss();
			return;
		}

		// Used as the placeholder while the avatar loads, and shown directly when there is no
		// avatar.
		Drawable head = getHead(replyInfo.getSex());
		if (!Util.isNullOrEmpty(replyInfo.getAvatar())) {
			// Requests a 75x75 image from the avatar path with ".90.png" appended.
			ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(75, 75,
					replyInfo.getAvatar() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
			imageFetcher.loadImage(data, photo_iv, head);
		} else {
			photo_iv.setImageDrawable(head);
		}
		name_tv.setText("给" + replyInfo.getUsername() + "打赏");
		// A gratuitymoney of 0 falls back to 500, which shows as "5.0元"; a value of 1250 shows as
		// "12.5元".
		redPacket = subjectInfoImpl.gratuitymoney==0?500:subjectInfoImpl.gratuitymoney;
		jine_tv.setText(redPacket * 1f / 100 + "元");

		// The pay button already works before the balance arrives; the balance only drives the
		// labels.
		loadMyWallet();
	}
	
	protected Drawable getHead(int sex) {
		Drawable head = null;
		Drawable headMan = mContext.getResources().getDrawable(
				R.drawable.sex_man_default);
		Drawable headWoman = mContext.getResources().getDrawable(
				R.drawable.sex_woman_default);
		Drawable headNull = mContext.getResources().getDrawable(
				R.drawable.sex_null);
		// 2 selects sex_woman_default, 1 selects sex_man_default, and any other value selects
		// sex_null.
		if (sex == 2) {
			head = headWoman;
		} else if (sex == 1) {
			head = headMan;
		} else {
			head = headNull;
		}
		return head;
	}

	private String url = "/api/wallet/GetMyWallet";
	private String TAG = "loadMyWallet";
	private void loadMyWallet() {
		// Each call replaces netManager, so onDismiss can cancel this request.
		netManager = new NetManager(getActivity());
		netManager.get(TAG, url, new HashMap<String, String>(),
				new StringCallback() {

					@Override
					public void onSuccess(Response<String> arg0) {
						NetManager.JSONResult res = new NetManager.JSONResult(arg0.body());
						// Balance uses the same hundredths unit as redPacket. For example, a
						// balance of 300 against a redPacket of 500 fills the available-balance
						// text from 3.0 and shows yue_bugou_tv. A balance of 0 leaves the text
						// unset, but onFinish still makes it visible.
						int balance = res.getJSONObject("Wallet").getIntValue("Balance");
						if (balance > 0) {
							keyong_yue_tv.setText("可用余额："
									+ Util.fromatNumber(balance * 1f / 100, 2)
									+ "元");
						}
						if (balance < redPacket) {
							yue_bugou_tv.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the spinner never stays visible.
						loading_progressbar.setVisibility(View.GONE);
						keyong_yue_tv.setVisibility(View.VISIBLE);
					}
				});
	}

	private String durl = "/api/wallet/MakeGratuityRecord";

	/**
	 * The Alipay path passes false, because its own progress dialog has already been dismissed by
	 * then.
	 */
	private void daShang(boolean isCreateProgressDialog) {
		if(isCreateProgressDialog){
			dialog = new CProgressDialog(getActivity());
			dialog.show();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("authorUserId", "" + subjectInfoImpl.getCreateuserid());
		params.put("globalNo", "" + replyInfo.getGlobalno());
		params.put("replayUserId", "" + replyInfo.getUserid());
		// Sent in hundredths, the same value that the external payments charged.
		params.put("money", redPacket + "");
		params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
		params.put("dataId", "" + subjectInfoImpl.getId());
		params.put("replyId", "" + replyInfo.getReplyid());
		params.put("fromId", fromId + "");

		netManager = new NetManager(getActivity());
		netManager.get(TAG, durl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> arg0) {
				NetManager.JSONResult res = new NetManager.JSONResult(arg0.body());
				int result = res.getResult();
				String msg = res.getMessage();
				int recoedCount = res.getIntValue("RecoedCount");
				// A result above zero counts as success: the listener is notified first, then the
				// result dialog is shown and the broadcast is sent.
				if (result > 0) {
					if(onDaShangDialogListener != null){
						onDaShangDialogListener.onDaShangFinish(replyPosition);
					}
					showResultDialog(true, msg, recoedCount);
					//发送广播，刷新红包列表
					Intent i = new Intent("ACTION_REFRESH_HONGBAO");
					mContext.sendBroadcast(i);
				} else {
					showResultDialog(false, msg, recoedCount);
				}
				// Runs on failure as well, after the result dialog has been shown.
				dismiss();
			}

			@Override
			public void onFinish() {
				// Dismisses whichever progress dialog the dialog field holds at that point,
				// including one left over from the Alipay path.
				if (dialog != null) {
					dialog.dismiss();
				}
				loading_progressbar.setVisibility(View.GONE);
				keyong_yue_tv.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Shown on the activity's fragment manager, so the result dialog stays visible after this
	 * dialog is dismissed.
	 */
	private void showResultDialog(boolean isSuccess, String msg, int recoedCount) {
		ZhifuJieGuoDialog
				.getInstance(isSuccess, msg, recoedCount)
				.show(getActivity().getSupportFragmentManager(), "tag");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			dismiss();
			break;
		case R.id.pay_btn:
			if (tab_rg.getCheckedRadioButtonId() == R.id.zhanghuyue_rb) {
				daShang(true);
			} else {
				if (zhifubao_rb.isChecked()) {
					loadZhiFuBaoInfo(this.redPacket);
				} else if (weixin_rb.isChecked()){

					// Uses the same description text as the Alipay order: the subject's formatted
					// id and the reply's global number.
					String tip = "对研讨(编号："+ subjectInfoImpl.getFormatidstr() +")第" +
							replyInfo.getGlobalno()+"条信息打赏";
					// The XMPP user id doubles as the wallet id for both external payments.
					int walletid = XmppManager.getInstance().getUserId();
					Intent intent = new Intent();
					intent.putExtra("walletid", walletid);
					intent.putExtra("iscompany", false);
					intent.putExtra("money", redPacket);
					intent.putExtra("type", WXPayEntryActivity.TYPE_DASHANG);
					intent.putExtra("tip", tip);
					intent.setClass(mContext, WXPayEntryActivity.class);
					// Request code 1 is the value onActivityResult checks.
					startActivityForResult(intent, 1);
				}
			}
			break;
		default:
			break;
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the dialog open.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// A completed WeChat payment records the tip behind a new progress dialog, while a
			// cancelled one closes the dialog.
			daShang(true);
		}if(resultCode == Activity.RESULT_CANCELED && requestCode == 1){
			dismiss();
		}
	}

	/**
	 * Shared by daShang, loadZhiFuBaoInfo and mHandler, and each of them replaces whatever it held
	 * before.
	 */
	private CProgressDialog dialog;
	/**
	 * Created in loadZhiFuBaoInfo. mHandler reuses it, so a pay message must only arrive after
	 * that method has run.
	 */
	private PayTasks payTasks;

	/**
	 * Marks the messages that the Alipay thread posts to mHandler.
	 */
	private final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				ZhifubaoPayResult payResult = new ZhifubaoPayResult(
						(Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					// 支付成功后通知服务器
					dialog = new CProgressDialog(mContext);
					dialog.show();
					// Replaces the order listener set in loadZhiFuBaoInfo, so the same PayTasks
					// now reports the server's confirmation. A result of 1 records the tip, and
					// any other result shows "充值失败" and keeps this dialog open.
					payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
						@Override
						public void onFinish(PayTasks.PayInfo payInfo) {
							dialog.dismiss();
							if (payInfo.getResult() == 1) {
								daShang(false);
							} else {
								PayResultDialog2 dialog2 = PayResultDialog2
										.getInstance(mContext, false, "充值失败",
												null,
												new PayResultDialog.OnDialogDismissListener() {
													@Override
													public void onDismiss() {
													}
												});
								dialog2.show();
							}
						}
					});
					// Uses the trade number that was saved when the order was loaded.
					payTasks.paySuccess(OutTradeNo, 2);

				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					PayResultDialog2 dialog2 = PayResultDialog2.getInstance(
							mContext, false, "打赏失败", null,
							new PayResultDialog.OnDialogDismissListener() {

								@Override
								public void onDismiss() {
									// Closing the failure dialog also closes the tipping dialog.
									dismiss();
								}
							});
					dialog2.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Saved from the order response, then read by mHandler when payment succeeds.
	 */
	private String OutTradeNo;
	/**
	 * 加载支付宝支付信息
	 */
	private void loadZhiFuBaoInfo(int money) {
		dialog = new CProgressDialog(mContext);
		dialog.show();
		payTasks = new PayTasks(mContext);
		payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
			@Override
			public void onFinish(PayTasks.PayInfo payInfo) {
				dialog.dismiss();
				// A negative result only shows the server message, and the tipping dialog stays
				// open for another try.
				if (payInfo.getResult() < 0) {
					Toast.makeText(mContext, payInfo.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					OutTradeNo = payInfo.getOutTradeNo();
					final String orderInfo = payInfo.getAlipayData();

					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							try {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(getActivity());
								// 调用支付接口，获取支付结果
								Map<String, String> result = alipay.payV2(
										orderInfo, true);
								Log.i("msp", result.toString());

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// If payV2 throws, the exception is only printed and no message is
								// posted, so the dialog stays as it is.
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
		String tip = "对研讨(编号："+ subjectInfoImpl.getFormatidstr() +")第" +
				replyInfo.getGlobalno()+"条信息打赏";
		// Starts the order request, whose outcome reaches the listener above; money is in
		// hundredths.
		payTasks.loadDaShangZhiFuBaoPay(walletid, tip,false, money);
	}

	/**
	 * Called only after the server reports a successful tip record.
	 */
	public interface OnDaShangDialogListener {
		void onDaShangFinish(int position);
	}
}
