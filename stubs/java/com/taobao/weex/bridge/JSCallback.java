/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. 
 */
package com.taobao.weex.bridge;

public interface JSCallback {

	void invoke(Object data);
}
