/*
 * Renders the Weex home page for the stored root id. The id is read from shared preferences under
 * "rootid", and the page address is built from the PostUrls server base.
 */
package com.cms.activity.corporate_club_versign;

import android.net.Uri;
import android.os.Bundle;

import com.cms.attachment.PostUrls;
import com.cms.base.weex.SimpleWeexActivity;
import com.cms.common.SharedPreferencesUtils;
import com.taobao.weex.WXSDKInstance;

public class ZhiboJianTangActivity  extends SimpleWeexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before HTTP_BASE is read below.
		PostUrls.init(ZhiboJianTangActivity.this);
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(ZhiboJianTangActivity.this);
		// The default is -1 when "rootid" was never saved. A stored 5 yields HTTP_BASE +
		// "/Weex/Home.js?rootId=5".
		int rootid = sharedPrefsUtils.getParam("rootid", -1).intValue();
		String url = PostUrls.HTTP_BASE + "/Weex/Home.js?rootId=" + rootid;

		Uri uri = Uri.parse(url);
		renderPageByURL(uri.toString());
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		super.onException(instance, errCode, msg);
	}
}
