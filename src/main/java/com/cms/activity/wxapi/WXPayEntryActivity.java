/*
 * Runs one WeChat payment from Intent extras and returns the outcome to the caller through
 * setResult and finish. onCreate fetches prepay data through PayTasks for the requested type, and
 * the first onFinish turns it into a PayReq for the WeChat SDK. The SDK's answer arrives in
 * onResp. On success, the listener on the same payTasks instance is replaced and paySuccess
 * confirms the order, so what onFinish means depends on that phase. Without WeChat installed, the
 * activity shows a toast and closes.
 */
package com.cms.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.cms.activity.zhifu.PayResultDialog;
import com.cms.activity.zhifu.PayTasks;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseFragmentActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Codes compared with the "type" extra; TYPE_goumai_kecheng is compared with isrevoke instead.
	 */
	public static int TYPE_QIANBAO = 1; // 充值钱包
	public static int TYPE_DASHANG = 2; // 打赏
	public static int TYPE_MINGPIANCHI_REDPACKET = 3; // 名片池发红包
	public static int TYPE_goumai_kecheng = 4; // 购买课程

	int money;
	private int type;
	private int walletId;
	private String tip;
	private String dataid;
	private int isrevoke;
	CProgressDialog dialog;
	private PayTasks payTasks;
	private String OutTradeNo;
	boolean isCompany;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// handleIntent runs before the install check so an intent carrying an SDK response is
		// dispatched to onResp.
		api.handleIntent(getIntent(), this);

		if (api.isWXAppInstalled()) {
			Intent i = getIntent();
			// Missing extras default to 0, false or null.
			walletId = i.getIntExtra("walletid", 0);
			isCompany = i.getBooleanExtra("iscompany", false);
			money = i.getIntExtra("money", 0);
			type = i.getIntExtra("type", 0);
			tip = i.getStringExtra("tip");
			isrevoke = i.getIntExtra("isrevoke", 0);
			dataid = i.getStringExtra("dataid");
			init();
		} else {
			Toast.makeText(this, "未检测到微信", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void init() {
		dialog = new CProgressDialog(this);
		dialog.show();
		payTasks = new PayTasks(this);
		payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
			@Override
			public void onFinish(final PayTasks.PayInfo payInfo) {
				dialog.dismiss();
				// A negative result ends the flow before any request reaches WeChat.
				if (payInfo.getResult() < 0) {
					Toast.makeText(WXPayEntryActivity.this,
							payInfo.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				// Kept for the paySuccess call made in onResp.
				OutTradeNo = payInfo.getOutTradeNo();

				PayReq request = new PayReq();
				request.appId = "YOUR_WECHAT_APP_ID";
				request.partnerId = payInfo.getPartnerId();
				request.prepayId = payInfo.getPrePayId();
				request.packageValue = payInfo.getPackage();
				request.nonceStr = payInfo.getNonceStr();
				request.timeStamp = payInfo.getTimeStamp();
				request.sign = payInfo.getSign();
				api.sendReq(request);
			}
		});
		// Types 2 and 3 share loadDaShangWeiXinPay; any other type value starts no request.
		if (type == TYPE_QIANBAO) {
			payTasks.loadWeiXinPay(walletId, isCompany, money);
		} else if (type == TYPE_DASHANG) {
			payTasks.loadDaShangWeiXinPay(walletId, tip, isCompany, money);
		} else if (type == TYPE_MINGPIANCHI_REDPACKET) {
			payTasks.loadDaShangWeiXinPay(walletId, tip, isCompany, money);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {

		// Only pay responses are handled; errCode 0 takes the confirmation path and any other code
		// ends as cancelled.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int code = baseResp.errCode;
			if (code == 0) {

				dialog = new CProgressDialog(this);
				dialog.show();

				// Replacing the listener makes the next onFinish handle the paySuccess
				// confirmation rather than prepay data.
				payTasks.setOnFinishListener(new PayTasks.OnFinishListener() {
					@Override
					public void onFinish(final PayTasks.PayInfo payInfo) {

						dialog.dismiss();

						if (payInfo.getResult() == 1) { // success
							if (type == TYPE_QIANBAO) {
								// A wallet top-up with isrevoke 4 returns RESULT_OK at once;
								// otherwise the success dialog returns outTradeNo when dismissed.
								if (isrevoke == TYPE_goumai_kecheng) {
									setResult(RESULT_OK);
									finish();
								} else {
									PayResultDialog dialog = PayResultDialog
											.getInstance(true, "充值成功", null,
													new PayResultDialog.OnDialogDismissListener() {
														@Override
														public void onDismiss() {
															Intent i = new Intent();
															i.putExtra(
																	"outTradeNo",
																	payInfo.getOutTradeNo());
															setResult(RESULT_OK, i);
															finish();
														}
													});
									dialog.show(getSupportFragmentManager(),
											"onResp");
								}
							} else if (type == TYPE_DASHANG) {
								setResult(RESULT_OK);
								finish();
							} else if (type == TYPE_MINGPIANCHI_REDPACKET) {
								setResult(RESULT_OK);
								finish();
							}
						} else {
							// On a failed confirmation, red-packet payments close silently and
							// other types show a failure dialog first.
							if (type == TYPE_MINGPIANCHI_REDPACKET) {
								setResult(RESULT_CANCELED);
								finish();
							} else {
								PayResultDialog dialog = PayResultDialog
										.getInstance(false, "充值失败", null,
												new PayResultDialog.OnDialogDismissListener() {
													@Override
													public void onDismiss() {
														setResult(RESULT_CANCELED);
														finish();
													}
												});
								dialog.show(getSupportFragmentManager(),
										"onResp");
							}

						}
					}
				});
				payTasks.paySuccess(OutTradeNo, 1);
			} else {
				// No confirmation is sent here; red-packet payments and isrevoke 4 close silently,
				// and the rest show the failure dialog.
				if (type == TYPE_MINGPIANCHI_REDPACKET) {
					setResult(RESULT_CANCELED);
					finish();
				} else if(isrevoke==TYPE_goumai_kecheng){
					setResult(RESULT_CANCELED);
					finish();
				}else {
					PayResultDialog dialog = PayResultDialog.getInstance(false,
							"充值失败", null,
							new PayResultDialog.OnDialogDismissListener() {
								@Override
								public void onDismiss() {
									setResult(RESULT_CANCELED);
									finish();
								}
							});
					dialog.show(getSupportFragmentManager(), "onResp");
				}

			}
		}
	}
}
