package com.cms.base.weex.adapter;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;

/**
 * The web socket adapter that DefaultWebSocketAdapterFactory hands to the Weex SDK.
 */
public class DefaultWebSocketAdapter implements IWebSocketAdapter {
}
