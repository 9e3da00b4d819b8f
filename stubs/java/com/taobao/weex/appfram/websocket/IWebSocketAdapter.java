/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. A web socket for pages; the app names the type only.
 */
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapter {
}
