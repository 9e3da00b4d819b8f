/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: only the
 * members the app calls. An authorisation (login) request.
 */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public Req() {
		}
	}
}
