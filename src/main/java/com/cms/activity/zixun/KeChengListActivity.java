/*
 * Shows a course list as a Weex page. The URL is built from the root id in shared preferences and
 * the userId, state and title extras. A broadcast with ACTION_Refresh_ZIXUN_NEW_ACTIVITY rebuilds
 * the Weex instance and renders the page again. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cms.activity.zixun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.cms.attachment.PostUrls;
import com.cms.base.weex.SimpleWeexActivity;
import com.cms.common.SharedPreferencesUtils;
import com.taobao.weex.WXSDKInstance;

public class KeChengListActivity extends SimpleWeexActivity {
	public static final String ACTION_Refresh_ZIXUN_NEW_ACTIVITY = "ACTION_Refresh_ZIXUN_NEW_ACTIVITY";
	private BroadcastReceiver mrReceiver;
	private int userid;
	private int state;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		userid = i.getIntExtra("userId", 0);
		state = i.getIntExtra("state", 0);
		title = i.getStringExtra("title");

		mrReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The old instance is destroyed before a new one is created, and initView then
				// renders the same URL into the new instance.
				destoryWeexInstance();
				createWeexInstance();
				initView();
			}
		};
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ACTION_Refresh_ZIXUN_NEW_ACTIVITY);
		registerReceiver(mrReceiver, filter2);
		initView();
	}

	private void initView() {
		PostUrls.init(this);
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
	    int rootid = sharedPrefsUtils.getParam("rootid", -1);
		// The title is encoded, so characters such as spaces or '&' stay inside its parameter; a
		// null title is sent empty. A missing rootid preference gives -1.
		String url = PostUrls.HTTP_BASE + "/Weex/MyCourseList.js?rootId="+rootid+"&userId="+userid+"&state="+state+"&title="+(title == null ? "" : Uri.encode(title));
		Uri uri = Uri.parse(url);
		renderPageByURL(uri.toString());
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		super.onException(instance, errCode, msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mrReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
