/*
 * Exposes a JS method named open, mapped to gotoLogin, whose body does nothing.
 */
package com.cms.base.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXRouterModule extends WXModule {
	@JSMethod(alias = "open",uiThread = true)
	public void gotoLogin() {
	}
}
