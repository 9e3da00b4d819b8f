/*
 * Opens a Weex page whose address comes from the launching intent's data URI. Every "http:" in
 * that address is rewritten to the server base from PostUrls. A toast is shown instead when no
 * address is supplied.
 */
package com.cms.activity.corporate_club_versign;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cms.attachment.PostUrls;
import com.cms.base.weex.SimpleWeexActivity;
import com.cms.common.Util;
import com.taobao.weex.WXSDKInstance;

public class WeexInnerActivity  extends SimpleWeexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before HTTP_BASE is read in the replacement below.
		PostUrls.init(WeexInnerActivity.this);
		String url = "";
		Uri uri = getIntent().getData();
		// 将传入地址的 "http:" 替换为服务器地址
		if (uri != null) {
			String uril = uri.toString();
			url = uril.replace("http:",PostUrls.HTTP_BASE);
		}

		// url is left as "" when the intent carries no data, so this branch shows the toast rather
		// than rendering.
		if (!Util.isNullOrEmpty(url)) {
			renderPageByURL(url);
		} else {
			Toast.makeText(WeexInnerActivity.this, "访问地址为空！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		super.onException(instance, errCode, msg);
	}
}
