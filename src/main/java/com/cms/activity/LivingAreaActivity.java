/*
 * Shows the living-area screen with three entries whose notification counts appear as badges on
 * their logos. onCreate binds the views, registers a refresh receiver and starts
 * LoadNotificationCatalogTask. On a pool thread, that task can query the XMPP server, then reads
 * the hint and notification catalogs from the local database; back on the UI thread, it maps
 * module ids to badges. A refresh broadcast starts a new task unless isLoading shows one is still
 * running, and onDestroy cancels the latest task and unregisters the receiver. Tapping an entry
 * opens its screen, and the society entry forwards its current badge count.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.activity.activity_society.SocietyListActivity;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.BadgeView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 生活区界面
 *
 */
public class LivingAreaActivity extends BaseFragmentActivity {

	private ImageView responsive_iv, society_iv, learn_iv;
	/**
	 * Each badge is attached to the matching logo image, and its text holds the count shown for
	 * that entry.
	 */
	private BadgeView responsive_num, society_num, learn_num;
	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;
	private BroadcastReceiver mRefreshReceiver;

	private LinearLayout responseRl;
	private LinearLayout societyRl;
	private LinearLayout learnRl;

	/**
	 * Set true in onPreExecute and false in onPostExecute, so the refresh receiver skips
	 * broadcasts that arrive while a load is in flight.
	 */
	private boolean isLoading = false;
	/**
	 * Holds only the most recently started task; each refresh replaces it, and onDestroy cancels
	 * whichever one it holds.
	 */
	private LoadNotificationCatalogTask loadNotificationCatalogTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living_area);

		UIHeaderBarView headerBar = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		headerBar.getButtonPrev().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				});

		responseRl = (LinearLayout) findViewById(R.id.r_l_1);
		societyRl = (LinearLayout) findViewById(R.id.r_l_2);
		learnRl = (LinearLayout) findViewById(R.id.r_l_3);
		responsive_iv = (ImageView) findViewById(R.id.r1_logo);
		society_iv = (ImageView) findViewById(R.id.r2_logo);
		learn_iv = (ImageView) findViewById(R.id.r3_logo);
		responsive_num = new BadgeView(this, responsive_iv);
		society_num = new BadgeView(this, society_iv);
		learn_num = new BadgeView(this, learn_iv);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		initEvents();
		loadNotificationCatalogTask = new LoadNotificationCatalogTask();
		// The false argument makes doInBackground skip the server request and read only the local
		// database.
		loadNotificationCatalogTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,false);
		showLivingOperationGuide();
	}

	private void initEvents() {
		// Each ACTION_REFRESH_NOTIFICATION broadcast reloads the badges; the receiver lives from
		// initEvents until onDestroy unregisters it.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("ACTION_REFRESH_NOTIFICATION".equals(action)) {
					if(!isLoading){
						loadNotificationCatalogTask = new LoadNotificationCatalogTask();
						loadNotificationCatalogTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,false);
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		registerReceiver(mRefreshReceiver, mFilter);

		View.OnClickListener mWorkareaClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				switch (v.getId()) {
				case R.id.r_l_1:
					i = new Intent(LivingAreaActivity.this,
							ResponsiveActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case R.id.r_l_2:
					i = new Intent(LivingAreaActivity.this,
							SocietyListActivity.class);
					// The count sent is 0 when the badge is hidden or its text is empty, and
					// otherwise the parsed badge text; for example, a visible badge showing "3"
					// passes 3.
					i.putExtra(
							"tipCount",
							society_num.getVisibility() != View.VISIBLE
									|| Util.isNullOrEmpty(society_num.getText().toString()) ? 0
									: Integer.parseInt(society_num.getText()
											.toString()));
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				case R.id.r_l_3:
					i = new Intent(LivingAreaActivity.this, LearnActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
					break;
				}
			}
		};

		responseRl.setOnClickListener(mWorkareaClick);
		societyRl.setOnClickListener(mWorkareaClick);
		learnRl.setOnClickListener(mWorkareaClick);
	}

	@Override
	protected void onDestroy() {
		if(loadNotificationCatalogTask != null){
			// cancel(true) may interrupt the background thread, and calling onCancelled directly
			// closes any packet collector that is still waiting for a server reply.
			loadNotificationCatalogTask.cancel(true);
			loadNotificationCatalogTask.onCancelled();
			loadNotificationCatalogTask = null;
		}
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 操作指南显现
	 */
	public void showLivingOperationGuide() {

		SharedPreferencesUtils sharedPreferencesUtil = SharedPreferencesUtils
				.getInstance(this);
		// The flag defaults to true, so the guide overlay appears on the first visit; it is saved
		// as false straight away, so it never shows again even if it is not tapped.
		boolean isFirstRunnning = sharedPreferencesUtil.getParam(
				"FIRST_RUNNING_person_living", true);
		if (isFirstRunnning) {
			// app第一次运行
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			// 给引导图片设置点击事件
			ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			// 给布局页面设置点击事件
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtil.saveParam("FIRST_RUNNING_person_living",
					false);
		} else {
			// app不是第一次运行
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs its work in three stages: it marks loading on the UI thread, reads catalogs in the
	 * background, then redraws the three badges from the combined list.
	 */
	public class LoadNotificationCatalogTask extends AsyncTask<Boolean, Void, List<NotificationInfoImpl.CatalogInfo>> {

		/**
		 * Kept as a field so onCancelled can close a reply wait that is still pending.
		 */
		private PacketCollector collector;
		@Override
		protected void onPreExecute() {
			isLoading = true;
			super.onPreExecute();
		}

		/**
		 * 任务被取消时关闭数据包收集器
		 */
		@Override
		protected void onCancelled()
		{
			if(collector != null){
				collector.cancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<NotificationInfoImpl.CatalogInfo> result) {
			super.onPostExecute(result);
			isLoading = false;
			// All badges are hidden first, so a module that is missing from the result or has a
			// zero count loses any stale badge. Module id 16 maps to the responsive badge, 17 to
			// society and 18 to learn. If the same module appears in both merged lists, the later
			// entry's count overwrites the earlier one.
			responsive_num.hide();
			society_num.hide();
			learn_num.hide();
			for (NotificationInfoImpl.CatalogInfo item : result) {
				int moduleId = item.getCatalogModuleId();
				int counts = item.getEventsCount();
				if (moduleId == 16 && counts > 0) {
					responsive_num.setText(counts+"");
					responsive_num.show();
				} else if (moduleId == 17 && counts > 0) {
					society_num.setText(counts+"");
					society_num.show();
				} else if (moduleId == 18 && counts > 0) {
					learn_num.setText(counts+"");
					learn_num.show();
				}
			}
		}

		@Override
		protected List<NotificationInfoImpl.CatalogInfo> doInBackground(Boolean... params) {
			// 连接Xmpp
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// The local read below runs whether or not the connection succeeds, so badges still
			// update offline.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection connection = xm.getConnection();
				if (params[0]) {
					// 从远程拿出所有的Hints
					this.loadCatalogFromRemote(connection);
				}
			}
			return this.loadCatalogFromLocal();
		}

		private void loadCatalogFromRemote(XMPPConnection connection) {
			NotificationPacket packet = new NotificationPacket();
			// The collector is created before the packet is sent, so a fast reply matching the
			// packet id cannot be missed.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			// Blocks for up to the Smack reply timeout and yields null if nothing arrives; the
			// collector is cancelled afterwards in either case.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
		}

		/**
		 * Appends the notification catalog to the hint catalog for the current user and treats a
		 * null list as empty. The result is therefore never null, and the loop in onPostExecute
		 * can always iterate it.
		 */
		private List<NotificationInfoImpl.CatalogInfo> loadCatalogFromLocal() {
			INotificationProvider provider = DBHelper.getInstance().getProvider(
							INotificationProvider.class);
			DbResult<NotificationInfoImpl.CatalogInfo> hintsResult = provider.getHintsCatalog(XmppManager
					.getInstance().getUserId());

			List<NotificationInfoImpl.CatalogInfo> cis = hintsResult.getList();
			if(cis == null){
				cis = new ArrayList<NotificationInfoImpl.CatalogInfo>();
			}
			DbResult<NotificationInfoImpl.CatalogInfo> catalogResult = provider.getNotificationCatalog(XmppManager
					.getInstance().getUserId());
			if(catalogResult.getList() != null){
				cis.addAll(catalogResult.getList());
			}
			return cis;
		}
	}
}
