/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. The adapters the engine is started with.
 */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {

	IWXHttpAdapter httpAdapter;

	public static class Builder {

		private final InitConfig config = new InitConfig();

		public Builder setHttpAdapter(IWXHttpAdapter adapter) {
			config.httpAdapter = adapter;
			return this;
		}

		public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
			// no page engine opens a websocket
			return this;
		}

		public InitConfig build() {
			return config;
		}
	}
}
