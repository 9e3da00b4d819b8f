/*
 * Stand-in for the Weex SDK (com.taobao.weex), which no registry serves and whose JS engine is native
 * code: only the members the app calls, no page engine. An HTTP request; paramMap holds its headers.
 */
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {

	public Map<String, String> paramMap;
	public String url;
	public String method;
	public String body;
	public int timeoutMs = 3000;

	public WXRequest() {
	}
}
