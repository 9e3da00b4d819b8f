/*
 * Factory that gives Weex a new DefaultWebSocketAdapter on each createWebSocketAdapter call, so
 * callers never share one adapter instance.
 */
package com.cms.base.weex.adapter;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

/**
 * WXSDK框架支持全局替换IWebSocketAdapter。
 * <p>
 * 本类实现IWebSocketAdapterFactory，用来创建DefaultWebSocketAdapter，
 * 可以通过WXSDKEngine在全局范围内设置。
 */
public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {

    @Override
    public IWebSocketAdapter createWebSocketAdapter() {
        return new DefaultWebSocketAdapter();
    }

}
