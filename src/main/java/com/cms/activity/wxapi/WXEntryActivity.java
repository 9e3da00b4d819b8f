package com.cms.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cms.activity.thirdlogin.ThirdMainActivity;
import com.cms.activity.thirdlogin.WeiXinLoginTask;
import com.cms.activity.zhifu.WithdrawCashBindTask;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.packet.BindWeiXinPacket;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's entry screen. Started by the app, it shares to a WeChat chat: a web page from the
 * "msg" link with "title" and "content", or the local image at "imgpath". Started by WeChat, it
 * takes the answer of an authorisation: state "wechat_sdk_bind_login" logs in with the code
 * (WeiXinLoginTask; an account not yet bound goes on to ThirdMainActivity), and state
 * "wechat_sdk_bind_pay" + walletid@iscompany@wxrealname binds the wallet for withdrawals.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String STATE_LOGIN = "wechat_sdk_bind_login";
	private static final String STATE_BIND_PAY = "wechat_sdk_bind_pay";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		// An intent from WeChat carries its answer, which arrives in onResp.
		if (api.handleIntent(getIntent(), this)) {
			return;
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "未检测到微信", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		share(getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void share(Intent i) {
		String imgpath = i.getStringExtra("imgpath");
		WXMediaMessage msg;
		if (imgpath != null) {
			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(imgpath);
			msg = new WXMediaMessage(imageObject);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = i.getStringExtra("msg");
			msg = new WXMediaMessage(webpage);
			msg.title = i.getStringExtra("title");
			msg.description = i.getStringExtra("content");
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (!(baseResp instanceof SendAuth.Resp)) {
			finish();
			return;
		}
		SendAuth.Resp resp = (SendAuth.Resp) baseResp;
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || resp.code == null) {
			Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消授权" : "微信授权失败", Toast.LENGTH_SHORT).show();
			finish();
		} else if (STATE_LOGIN.equals(resp.state)) {
			weiXinLogin(resp.code);
		} else if (resp.state != null && resp.state.startsWith(STATE_BIND_PAY)) {
			bindPay(resp.code, resp.state.substring(STATE_BIND_PAY.length()));
		} else {
			finish();
		}
	}

	/**
	 * Result 2 (bound and logged in) is handled by the task, which opens the main screen and
	 * finishes this one.
	 */
	private void weiXinLogin(String code) {
		WeiXinLoginTask task = new WeiXinLoginTask(this, code, new WeiXinLoginTask.OnWeiXinLoginFinishListener() {
			@Override
			public void onLoginFinish(int resulttype, String errormsg, BindWeiXinPacket bindWeiXinPacket) {
				if (resulttype == 1 && bindWeiXinPacket != null) {
					ThirdMainActivity.WinXinInfoBean wxbean = new ThirdMainActivity.WinXinInfoBean();
					wxbean.token = bindWeiXinPacket.token;
					wxbean.nickname = bindWeiXinPacket.nickname;
					wxbean.avatar = bindWeiXinPacket.headurl;
					Intent intent = new Intent(WXEntryActivity.this, ThirdMainActivity.class);
					intent.putExtra("wxbean", wxbean);
					startActivity(intent);
				} else {
					Toast.makeText(WXEntryActivity.this, errormsg != null ? errormsg : "微信登录失败", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The state after the prefix is walletid@iscompany@wxrealname, e.g. "12@1@Li".
	 */
	private void bindPay(String code, String info) {
		String[] parts = info.split("@", 3);
		if (parts.length < 3) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int walletId;
		try {
			walletId = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		WithdrawCashBindTask task = new WithdrawCashBindTask(this, new WithdrawCashBindTask.OnResultListener() {
			@Override
			public void onResult(int result, String message) {
				Toast.makeText(WXEntryActivity.this, message != null ? message : (result > 0 ? "绑定成功" : "绑定失败"), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		task.bindWiXinPay(code, walletId, "1".equals(parts[1]), parts[2]);
	}
}
