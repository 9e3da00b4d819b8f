/*
 * Shows the honor wall: the top three ranks on a podium and the remaining ranks in a list, for the
 * department held in the application's efficiency details. onCreate builds the views and
 * listeners, then starts a LoadMyRankings task. That task sends one XMPP request, waits for the
 * reply on a background thread and fills the podium and list in onPostExecute. onPreExecute sets
 * mIsLoading and onPostExecute clears it, and the pull and scroll listeners check it so that one
 * load runs at a time. Tapping a list row opens a certificate dialog built from that row, the
 * current cycle and the stored company short name.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.HonorWallListAdapter;
import com.cms.activity.efficiency.widget.JiangZhuangDialog;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.CompanyInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 荣誉墙
 * 
 */
public class EfficiencyHonorWallActivity extends BaseFragmentActivity {

	/**
	 * Page counter: pulling down resets it to 1, and pulling up or reaching the last row advances
	 * it only while canPageIncrement is true.
	 */
	private int page = 1;
	/**
	 * True from onPreExecute until onPostExecute of the running task, and every listener skips
	 * starting a new task while it is set.
	 */
	private boolean mIsLoading;
	private boolean canPageIncrement;
	HonorWallListAdapter scoreRangeAdapter;
	TicketEfficiencydetailsInfo efficiencydetailsInfo;
	CompanyInfo companyInfo;
	private PullToRefreshListView listView;
	private ProgressBar progress_bar_pb;
	private ViewGroup noresultll;
	private UIHeaderBarView mHeader;
	TextView noResult_tv;
	// 记录标签的上拉下拉状态 可为“up”,"down"
	private String pullType = "down";
	private final int pageSize = 10;
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;

	TextView two_username_tv;
	private LoadMyRankings loadMyRankings;
	CircularImage two_avator_iv;
	CircularImage one_avator_iv;
	CircularImage three_avator_iv;
	TextView one_username_tv;
	TextView three_username_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcy_honorwalllist);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		companyInfo = sharedPrefsUtils.getCompanyInfo(this);
		BaseApplication baseApplication = BaseApplication.getInstance();
		// Holds the departid sent in the request and the cycle name and end time shown on
		// certificates; it is read without a null check in both places.
		efficiencydetailsInfo = baseApplication.efficiencydetailsInfo;
		initView();
		initEvent();
		loadMyRankings = new LoadMyRankings();
		// Starts the first load at once, and onPostExecute hides the progress bar when it
		// finishes.
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (PullToRefreshListView) findViewById(R.id.scores_lv);
		// Pull gestures are turned off here and set off again after every load in onPostExecute.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		two_avator_iv = (CircularImage) findViewById(R.id.two_avator_iv);
		one_avator_iv = (CircularImage) findViewById(R.id.one_avator_iv);
		three_avator_iv = (CircularImage) findViewById(R.id.three_avator_iv);
		two_username_tv = (TextView) findViewById(R.id.two_username_tv);
		one_username_tv = (TextView) findViewById(R.id.one_username_tv);
		three_username_tv = (TextView) findViewById(R.id.three_username_tv);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		scoreRangeAdapter = new HonorWallListAdapter(this);
		listView.setAdapter(scoreRangeAdapter);
		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the activity is really closing, so a pause while the certificates
		// screen is on top leaves the load running; a cancelled AsyncTask skips onPostExecute and
		// leaves the views as they are.
		if (isFinishing()) {
			if (loadMyRankings != null) {
				loadMyRankings.cancel(true);
			}
		}
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				EfficiencyHonorWallActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// Opens the certificates screen on top without finishing this one.
				Intent i = new Intent(EfficiencyHonorWallActivity.this,EfficiencyCertificatesActivity.class);
				startActivity(i);
			}
			@Override
			public void onButtonLastClick(View v) {
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils
						.formatDateTime(
								EfficiencyHonorWallActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!mIsLoading) {
					pullType = "down";
					// Resets to the first page, and unlike pull up it does not check
					// canPageIncrement.
					page = 1;
					loadMyRankings = new LoadMyRankings();
					loadMyRankings
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// onPreExecute clears canPageIncrement at the start of every load, so the page
					// advances only if the flag is set true between loads.
					if (canPageIncrement)
						page++;
					pullType = "up";
					loadMyRankings = new LoadMyRankings();
					loadMyRankings
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Subtracts one from the clicked position before reading the adapter, so view
				// position 1 maps to adapter item 0.
				EfficiencyRankingInfo item = scoreRangeAdapter.getItem(i - 1);
				JiangZhuangDialog.DialogCertificate certificate = new JiangZhuangDialog.DialogCertificate();
				certificate.userName = item.realname;
				certificate.sex = item.sex;
				certificate.avatar = item.avatar;
				certificate.cyclename = efficiencydetailsInfo.cyclename;
				certificate.departName = item.departname;
				certificate.order = item.num;
				certificate.cycleDate = efficiencydetailsInfo.endtime;
				certificate.orgName = companyInfo.getSmallname();
				JiangZhuangDialog dialog = new JiangZhuangDialog(
						EfficiencyHonorWallActivity.this,
						new JiangZhuangDialog.OnDialogButtonClickListener() {

							@Override
							public void onShareButtonClick() {

							}
						});
				dialog.setCertificate(certificate);
				dialog.show();
			}
		});
	}

	private void setListOnLastItemVisibleListener() {
		// Same paging step as pull up, run when the last row scrolls into view.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					if (canPageIncrement)
						page++;
					pullType = "up";
					loadMyRankings = new LoadMyRankings();
					loadMyRankings
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * 加载列表信息
	 */
	class LoadMyRankings extends
			AsyncTask<Boolean, Void, List<EfficiencyRankingInfo>> {
		/**
		 * Created in loadRemoteInfos before the request is sent, so a reply matched by packet id
		 * cannot arrive before anything listens for it; it is cancelled in finally whatever the
		 * outcome.
		 */
		private PacketCollector collector;
		String errorMsg;//错误信息

		/**
		 * Podium entries set on the background thread in loadRemoteInfos and read on the UI thread
		 * in onPostExecute; each new task starts with all three null.
		 */
		EfficiencyRankingInfo one;
		EfficiencyRankingInfo two;
		EfficiencyRankingInfo three;

		@Override
		protected void onPostExecute(List<EfficiencyRankingInfo> list) {
			super.onPostExecute(list);
			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			// Cleared before the null check, so a failed load still lets the listeners start
			// another one.
			mIsLoading = false;
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			if (list != null) {

				if (one != null) {
					loadUserImageHeader(one.avatar, one_avator_iv, one.sex);
					one_username_tv.setText(one.realname);
				}
				if (two != null) {
					loadUserImageHeader(two.avatar, two_avator_iv, two.sex);
					two_username_tv.setText(two.realname);
				}
				if (three != null) {
					loadUserImageHeader(three.avatar, three_avator_iv, three.sex);
					three_username_tv.setText(three.realname);
				}

				// Replaces the adapter's rows with the ranks from this reply that are not in the
				// top three.
				scoreRangeAdapter.setList(list);
				scoreRangeAdapter.notifyDataSetChanged();
			}
			// Shows the empty view only when both the list and the podium are empty; if the server
			// returned an error its message replaces the text, otherwise the "暂无数据" text set in
			// initView stays.
			if (scoreRangeAdapter.getCount() <= 0 && one == null && two == null && three == null) {
				noresultll.setVisibility(View.VISIBLE);
				if (errorMsg != null) {
					noResult_tv.setText(errorMsg);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyRankingInfo> doInBackground(Boolean... params) {
			List<EfficiencyRankingInfo> list = loadRemoteInfos();
			return list;
		}

		private List<EfficiencyRankingInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Returns null without sending anything when the connection is not both connected and
			// authenticated; onPostExecute then leaves the rows unchanged.
			if (!xm.isConnected() || !xm.isAuthenticated()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			TicketNewPacket reqPacket = new TicketNewPacket();
			reqPacket.isgethonorwalllist = 1;
			EfficiencyRankingsInfo ticksInfo = new EfficiencyRankingsInfo();
			ticksInfo.departid = efficiencydetailsInfo.departid;
			collector = conn.createPacketCollector(new PacketIDFilter(reqPacket
					.getPacketID()));
			reqPacket.efficiencyRankingsInfo = ticksInfo;
			IQ rsp = null;
			try {
				conn.sendPacket(reqPacket);
				// Blocks for up to the Smack reply timeout; on timeout nextResult gives null, and
				// this method then returns null.
				rsp = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// A null or ERROR reply ends in a null result, but only an ERROR reply supplies a
			// message for errorMsg.
			if (rsp != null && rsp.getType() != IQ.IqType.ERROR) {
				TicketNewPacket tpacket = (TicketNewPacket) rsp;
				// A reply without rankings info also returns null, but errorMsg stays unset.
				if (tpacket.efficiencyRankingsInfo != null) {
					List<EfficiencyRankingInfo> list = new ArrayList<EfficiencyRankingInfo>();
					List<EfficiencyRankingInfo> rankings = tpacket.efficiencyRankingsInfo.rankings;
					// Ranks 1 to 3 go only into the podium fields and never into the returned
					// list. With exactly three rankings the list is empty and the adapter count is 0,
					// but the filled podium keeps the "no data" view hidden.
					for (EfficiencyRankingInfo info : rankings) {
						if (info.num == 1) {
							one = info;
						} else if (info.num == 2) {
							two = info;
						} else if (info.num == 3) {
							three = info;
						}else{
							list.add(info);
						}
					}
					return list;
				}
			} else {
				if (rsp != null){
					errorMsg = rsp.getError().getMessage();
				}
			}
			return null;
		}
	}
}
