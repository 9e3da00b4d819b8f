/*
 * Renders the purchase page for one course in Weex. It loads BuyCourse.js with the courseId and
 * userid extras, which default to 0, and the root id from shared preferences, which defaults to
 * -1.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cms.attachment.PostUrls;
import com.cms.base.weex.SimpleWeexActivity;
import com.cms.common.SharedPreferencesUtils;
import com.taobao.weex.WXSDKInstance;

public class KechengxiangqingActivity extends SimpleWeexActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PostUrls.init runs before HTTP_BASE is read to build the page URL.
		PostUrls.init(this);
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
	    int rootid = sharedPrefsUtils.getParam("rootid", -1);
        Intent i = getIntent();
        int courseId = i.getIntExtra("courseId", 0);
        int userid = i.getIntExtra("userid", 0);
		String url = PostUrls.HTTP_BASE + "/Weex/BuyCourse.js?courseId="+courseId+"&rootId="+rootid+"&userId="+userid;
		Uri uri = Uri.parse(url);
		renderPageByURL(uri.toString());
	}
	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		super.onException(instance, errCode, msg);
	}
}
