/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. An HTTP answer; errorCode is set only when it failed.
 */
package com.taobao.weex.common;

public class WXResponse {

	public String statusCode;
	public byte[] originalData;
	public String errorCode;
	public String errorMsg;
}
