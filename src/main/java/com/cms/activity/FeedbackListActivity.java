/*
 * Shows the user's feedback entries in a pull-to-refresh list, fetched by POST 100 at a time.
 * Pull-down, pull-up and the refreshFeedbackList broadcast sent by FeedbackAddActivity each set
 * pullType and isloading, then call loaddata. loadSeq numbers each request so that only the newest
 * reply may change the list or clear isloading. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.FeedbacklistAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class FeedbackListActivity extends BaseFragmentActivity {
	private PullToRefreshListView listView;
	private FeedbacklistAdapter feedbacklistAdapter;
	private boolean isloading;

	Context context = this;
	/**
	 * Rows per request, sent as pageSize; page is the next index to load.
	 */
	private int size = 100;
	private int page = 1;
	/**
	 * Read both when a request is built and when its reply arrives. The loadSeq check makes both
	 * reads belong to the same, newest request.
	 */
	private String pullType = "down";
	private String url = "/api/bug/GetFeedbackListJson";
    private String TAG="GetFeedbackListJson";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbacklist);

		UIHeaderBarView mainUildHeaderBar = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mainUildHeaderBar.getButtonPrev().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FeedbackListActivity.this.finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				});

		// The header's right button opens FeedbackAddActivity.
		mainUildHeaderBar.getButtonLast().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), FeedbackAddActivity.class);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView)findViewById(R.id.pulllistview_worktask);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		feedbacklistAdapter = new FeedbacklistAdapter(this);
		listView.setAdapter(feedbacklistAdapter);

		initEvents();

		// Set before the first load so that a pull during it is ignored.
		isloading = true;
		loaddata();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshFeedbackList");
		receiver = new MyReceiver();
		registerReceiver(receiver, intentFilter);
	}

	BroadcastReceiver receiver;

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent != null
					&& !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();
				if (action.equals("refreshFeedbackList")) {
					// A broadcast resets to page 1 and empties the list at once, even while a load
					// is running. The new request's higher sequence number then makes the older
					// reply get dropped.
					pullType = "down";
					isloading = true;
					feedbacklistAdapter.clear();
					loaddata();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void initEvents() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull during a load is ignored; the running request's onFinish ends the
				// indicator.
				if (!isloading) {
					pullType = "down";
					isloading = true;
					loaddata();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isloading) {
					pullType = "up";
					isloading = true;
					loaddata();
				}
			}
		});
	}

	private void loaddata()
	{
		// Pull-down resets to page 1; pull-up keeps page as advanced by the last handled reply.
		if (pullType.equals("down")) {
			page = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageIndex", "" + page);
		params.put("pageSize", "" + size);
		// The filter parameters are always sent empty.
		params.put("keyword", "");
		params.put("addstime", "");
		params.put("addetime", "");
		params.put("state", "");
		params.put("staffId", "");

		// Each request takes the next sequence number, and a reply whose number is no longer the
		// latest returns early. For example, if a broadcast starts request 3 while request 2 is
		// pending, both the success and the finish of request 2 are dropped.
		final int seq = ++loadSeq;
		netManager = new NetManager(this);
		netManager.post(TAG,url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				if (seq != loadSeq) {
					return;
				}
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				com.alibaba.fastjson.JSONArray ja = res.getJSONArrayData("PageData");
				List<FeedbacklistAdapter.FeedbackBean> result = res.toList(ja,FeedbacklistAdapter.FeedbackBean.class);
				// a fresh first page replaces the old rows
				if (pullType.equals("down")) {
					feedbacklistAdapter.clear();
				}
				feedbacklistAdapter.addAll(result);
				// page advances on every handled reply, including one with no rows.
				page++;
				feedbacklistAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				if (seq != loadSeq) {
					return;
				}
				// Runs after success or failure, so a failed newest request still lets the next
				// pull load.
				isloading = false;
				listView.onRefreshComplete();
			}
		});

	}
	NetManager netManager;
	private int loadSeq;
}
