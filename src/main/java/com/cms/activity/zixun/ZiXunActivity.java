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
import com.cms.common.Util;
import com.taobao.weex.WXSDKInstance;

import java.net.URLEncoder;

/**
 * Shows a Weex page for a list, built from a URL that carries the stored rootid and optional
 * filters from the launching intent. A broadcast receiver rebuilds the Weex instance and renders
 * the page again when either of two actions arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
public class ZiXunActivity extends SimpleWeexActivity {
	public static final String ACTION_Refresh_ZIXUN_NEW_ACTIVITY = "ACTION_Refresh_ZIXUN_NEW_ACTIVITY";

	private BroadcastReceiver mrReceiver;

	private int userid;

	private String title;

	private int status;

	private int fast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// Each missing int extra defaults to 0, which still passes the status and fast checks in
		// initView, so those two parameters are sent unless the caller passes a negative value.
		userid = i.getIntExtra("userId", 0);
		title = i.getStringExtra("title");
		status = i.getIntExtra("status", 0);
		fast = i.getIntExtra("fast", 0);
		mrReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The old instance is destroyed and a new one created before rendering, so the
				// refreshed page does not render into the previous instance.
				destoryWeexInstance();
				createWeexInstance();
				initView();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_Refresh_ZIXUN_NEW_ACTIVITY);
		filter.addAction("ACTION_NOTIFICATION_EVENT_CONSULT");
		registerReceiver(mrReceiver, filter);
		initView();

	}

	private void initView() {
		// PostUrls is initialised here, before HTTP_BASE is read to build the URL.
		PostUrls.init(this);
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(this);
		int rootid = sharedPrefsUtils.getParam("rootid", Integer.valueOf(-1)).intValue();
		try {
			// Example: rootid 7, no title, status 0, fast 0 and userid 0 give
			// ".../Weex/consultList.js?rootId=7&status=0&fast=0".
			String url = PostUrls.HTTP_BASE + "/Weex/consultList.js?rootId=" + rootid;

			if (!Util.isNullOrEmpty(title)) {
				// The title is URL-encoded as UTF-8 so spaces and non-ASCII characters survive as
				// one query value.
				String encodeString = URLEncoder.encode(title, "utf-8");
				url = url + "&title=" + encodeString;
			}
			if (status>= 0) {
				url = url + "&status=" + status;
			}
			if (fast>= 0) {
				url = url + "&fast=" + fast;
			}
			// toUserId is added only for a positive id, so the default 0 leaves it out.
			if (userid > 0) {
				url = url + "&toUserId=" + userid;
			}

			Uri uri = Uri.parse(url);

			renderPageByURL(uri.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		super.onException(instance, errCode, msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch keeps the activity from failing on destroy if unregistering the receiver
			// throws.
			unregisterReceiver(mrReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
