/*
 * Shows the comments on one user's daily report for one day and reloads them on pull-to-refresh.
 * onCreate takes the user id and day from the Intent, sets up the list with an empty view and
 * starts a LoadDailyTask at once. The task asks the server over XMPP for that day's entries and
 * keeps those of type 0. It fills in each commenter's name, sex and avatar from the local user
 * table and hands the list to the adapter. The isLoading flag, cleared when a task posts its
 * result, stops a pull from starting a second task while a refresh-started one runs. A broadcast
 * of ACTION_DAIL_COMMENT_LIST_REFRESH puts the list into its refreshing state.
 */
package com.cms.activity.activity_daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.DailyChildCommentAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 查看评论页面
 */
@Deprecated
public class DailyChildCommentActivity extends BaseFragmentActivity {

	/**
	 * Action of the broadcast that the receiver registered in initView listens for.
	 */
	public static final String ACTION_DAIL_COMMENT_LIST_REFRESH = "ACTION_DAIL_COMMENT_LIST_REFRESH";
	public static final SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat(
			"yyyy-MM-dd EEE", Locale.getDefault());
	public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private UIHeaderBarView mHeader;// 标题栏
	private View rootView;
	private String currentDate;
	private PullToRefreshListView listView;
	private DailyChildCommentAdapter dailyChildCommentAdapter;

	/**
	 * True from a refresh-started load until its onPostExecute. The load started in onCreate
	 * leaves it false.
	 */
	private boolean isLoading;
	private ProgressBar loading_progressbar;
	private LoadDailyTask loadDailyTask;
	private BroadcastReceiver mRefreshReceiver;
	private int mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(
				R.layout.activity_daily_child_comment, null);
		setContentView(rootView);

		mUserId = getIntent().getIntExtra("mUserId",
				XmppManager.getInstance().getUserId());
		currentDate = getIntent().getStringExtra("currentDate");

		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		dailyChildCommentAdapter = new DailyChildCommentAdapter(this);
		// The same day string is also sent in the request built by loadDailyFromRemote.
		dailyChildCommentAdapter.setCurrentDate(currentDate);
		listView = (PullToRefreshListView) findViewById(R.id.listview_child_daily_plv);
		// 设置模式
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(dailyChildCommentAdapter);
		ViewGroup noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
		listView.setEmptyView(noresultll);

		initView();// 初始化控件

		loadDailyTask = new LoadDailyTask();
		loadDailyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						DailyChildCommentActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!isLoading) {
					isLoading = true;
					loadDailyTask = new LoadDailyTask();
					loadDailyTask
							.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				} else {
					// A load is already under way, so the pull indicator is closed at once instead
					// of queueing another request.
					listView.onRefreshComplete();
				}
			}
		});
		mRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				listView.setRefreshing();
			}
		};
		registerReceiver(mRefreshReceiver, new IntentFilter(
				ACTION_DAIL_COMMENT_LIST_REFRESH));
	}

	private class LoadDailyTask extends AsyncTask<Boolean, Void, List<DailyInfo>> {

		/**
		 * Kept as a field so onCancelled can stop the wait for a reply from the UI thread.
		 */
		private PacketCollector collector = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DailyInfo> result) {
			// Runs on the UI thread. An empty result shows the noresult view that was set as the
			// list's empty view.
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			listView.onRefreshComplete();
			dailyChildCommentAdapter.setList(result);
			dailyChildCommentAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected List<DailyInfo> doInBackground(Boolean... params) {
			List<DailyInfo> dailyPlanList = new ArrayList<DailyInfo>();
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			// Without an authenticated connection, nothing is sent and the list stays empty.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				loadDailyFromRemote(connection, dailyPlanList);
			}
			return dailyPlanList;
		}

		private void loadDailyFromRemote(XMPPConnection connection,
				List<DailyInfo> dailyList) {

			IQ response = null;

			DailyPacket packet = new DailyPacket();
			packet.setUserId(mUserId);
			packet.setDailyDate(currentDate);
			try {

				// The collector is registered before sending, so a fast reply matching this
				// packet's id cannot be missed.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				// nextResult waits up to Smack's reply timeout and gives null when nothing
				// arrives. The check below treats that like an error reply and adds no entries.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}

			if (response == null || response.getType() == IQ.IqType.ERROR)
				return;
			
			List<DailyInfo> list = ((DailyPacket) response).getDailies();
			// Commenter details come from the local database, keyed by each entry's comment user
			// id.
			UserProviderImpl userImpl = (UserProviderImpl) DBHelper
					.getInstance().getProvider(IUserProvider.class);
			for (DailyInfo info : list) {
				if (info.getType() == 0) {
					UserInfoImpl uinfo = userImpl.getUserById(info
							.getCommentUserId());
					info.setUserName(uinfo.getUserName());
					info.setSex(uinfo.getSex());
					info.setAvator(uinfo.getAvatar());
					dailyList.add(info);
				}
			}

		}
	}

	@Override
	protected void onPause() {
		// When the screen is closing, the task is cancelled and onCancelled is called directly.
		// This cancels the collector now instead of after doInBackground returns.
		if (isFinishing() && loadDailyTask != null) {
			loadDailyTask.cancel(true);
			loadDailyTask.onCancelled();
		}
		super.onPause();
	}
}
