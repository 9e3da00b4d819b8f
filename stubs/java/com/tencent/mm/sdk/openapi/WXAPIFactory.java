/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: only the
 * members the app calls. The API hands on to the served new SDK
 * (com.tencent.mm.opensdk), which does the same work: it finds whether WeChat is installed (on this
 * machine it is not, so isWXAppInstalled is false), and passes a SendAuth request on as the new
 * SDK's SendAuth request, whose answer comes back to the app's WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final com.tencent.mm.opensdk.openapi.IWXAPI api =
				com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId, checkSignature);
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return api.registerApp(appId);
			}

			@Override
			public boolean isWXAppInstalled() {
				return api.isWXAppInstalled();
			}

			@Override
			public int getWXAppSupportAPI() {
				return api.getWXAppSupportAPI();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SendAuth.Req auth = (SendAuth.Req) req;
				com.tencent.mm.opensdk.modelmsg.SendAuth.Req newReq = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
				newReq.transaction = auth.transaction;
				newReq.scope = auth.scope;
				newReq.state = auth.state;
				return api.sendReq(newReq);
			}
		};
	}
}
