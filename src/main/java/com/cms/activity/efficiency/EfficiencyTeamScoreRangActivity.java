/*
 * Shows a paged ranking of teams for the period stored in the application's efficiency details.
 * Each page is fetched by a LoadMyRankings task: onPreExecute marks loading and, for pull-up,
 * shows the footer row as loading; doInBackground sends an XMPP request and waits for the reply
 * with the same packet ID; onPostExecute replaces or extends the list and sets the footer text.
 * The listeners and the task share page, pullType, index, canPageIncrement and mIsLoading. A new
 * task starts only from onCreate or from a listener that finds mIsLoading false. index keeps
 * counting across pages, so the rank colours follow overall position.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.TeamScoreRangeAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.EfficiencyTeamRankingInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class EfficiencyTeamScoreRangActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private Context context;
	private ProgressBar progress_bar_pb;

	private PullToRefreshListView listView;
	private ViewGroup noresultll;
	private LoadMyRankings loadMyRankings;
	/**
	 * Set true in onPreExecute and false in onPostExecute; each list listener starts a new load
	 * only while it is false.
	 */
	private boolean mIsLoading;

	/**
	 * Supplies begintime and endtime for every request; it is read from the application instance
	 * in onCreate.
	 */
	TicketEfficiencydetailsInfo efficiencydetailsInfo;
	TeamScoreRangeAdapter scoreRangeAdapter;
	// 分页
	private int page = 1;
	/**
	 * Cleared when each load starts and set only when a page comes back with at least one row, so
	 * page is advanced only after a successful, non-empty load.
	 */
	private boolean canPageIncrement;
	/**
	 * "down" makes the next result replace the list; "up" makes it append after removing the
	 * footer row.
	 */
	private String pullType = "down"; // 默认下拉

	/**
	 * A single footer row, marked by itemType 1, is reused for the loading, retry, "load more" and
	 * "no more" texts. Because it is the same instance each time, contains and remove can find it
	 * in the adapter.
	 */
	EfficiencyTeamRankingInfo loadingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcy_team_scorerange);

		loadingItem = new EfficiencyTeamRankingInfo();
		loadingItem.itemType = 1;

		BaseApplication app = BaseApplication.getInstance();
		efficiencydetailsInfo = app.efficiencydetailsInfo;

		initView();
		initEvent();

		loadMyRankings = new LoadMyRankings();
		// The first load runs with page 1 and pullType "down", so its rows replace the empty list.
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		listView = (PullToRefreshListView) findViewById(R.id.scores_lv);
		// Pulling stays disabled until the first load finishes; onPostExecute then switches the
		// list to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		scoreRangeAdapter = new TeamScoreRangeAdapter(EfficiencyTeamScoreRangActivity.this);
		listView.setAdapter(scoreRangeAdapter);

		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The task is cancelled only when the activity is finishing, so a load survives an
		// ordinary pause.
		if (this.isFinishing()) {
			if (loadMyRankings != null)
				loadMyRankings.cancel(true);
		}
	}

	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(EfficiencyTeamScoreRangActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					// Resetting index together with page makes the rank colours start again from
					// the first row of the refreshed list.
					index = 0;
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// If the last load failed or was empty, page is left unchanged and the same
					// page is requested again.
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

		});
		setListOnLastItemVisibleListener();
	}

	private void setListOnLastItemVisibleListener() {
		// Reaching the last visible row triggers the same paging as a pull-up.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	class LoadMyRankings extends AsyncTask<Boolean, Void, List<EfficiencyTeamRankingInfo>> {

		/**
		 * One collector per request, filtered on the request's packet ID and cancelled in the
		 * finally block.
		 */
		private org.jivesoftware.smack.PacketCollector collector;

		@Override
		protected void onPostExecute(final List<EfficiencyTeamRankingInfo> result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;

			// Pull-down is enabled after every result, including a failed one.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// A null result covers no connection, no reply before the timeout, an error reply, and
			// a reply without rankings info.
			if (result == null) {
				// 加载失败
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";

			} else if (result.size() > 0) {
				canPageIncrement = true;// 下一页加载控制
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				} else {
					scoreRangeAdapter.remove(loadingItem);
				}
				// 当前加载返回数小于每页,无更多可加载界面
				if (result.size() < pageSize) {
					Resources res = getResources();
					if (res != null) {
						loadingItem.loadingText = res.getString(R.string.list_nomore);
					}
				} else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;

				scoreRangeAdapter.addAll(result);
				// The footer is added after the new rows so that it stays last.
				scoreRangeAdapter.add(loadingItem);

			} else {
				// 加载到最后一页
				if (pullType.equals("down")) {
					// On a refresh, an empty reply clears the list, which then shows the no-result
					// panel. On a pull-up, the existing rows and footer are kept.
					scoreRangeAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);

			}

			scoreRangeAdapter.notifyDataSetChanged();

			// The empty panel appears only when nothing is left in the adapter, so a failed
			// pull-up does not hide rows that are already shown.
			if (scoreRangeAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;

			noresultll.setVisibility(View.GONE);
			// 上拉加载,设置加载状态
			if (pullType.equals("up")) {
				// For a pull-up the footer switches to its loading state. The contains check stops
				// a second copy from being added.
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(EfficiencyTeamScoreRangActivity.this);
				if (!scoreRangeAdapter.contains(loadingItem)) {
					scoreRangeAdapter.add(loadingItem);
				}
				scoreRangeAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyTeamRankingInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyTeamRankingInfo> tickets = null;
			tickets = loadRemoteInfos();
			return tickets;

		}

		// 加载远程数据
		@SuppressWarnings("unused")
		private List<EfficiencyTeamRankingInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// A request is sent only on a connected, authenticated session; otherwise the method
			// returns null.
			if (xm.isConnected() && xm.isAuthenticated()) {
				TicketNewPacket packet = null;
				XMPPConnection conn = xm.getConnection();
				packet = new TicketNewPacket();
				packet.isgetteamrankinglist = 1;
				EfficiencyRankingsInfo ticksInfo = new EfficiencyRankingsInfo();
				ticksInfo.page = page;
				ticksInfo.size = pageSize;
				ticksInfo.begintime = efficiencydetailsInfo.begintime;
				ticksInfo.endtime = efficiencydetailsInfo.endtime;
				// The collector is created before sendPacket so that a fast reply cannot arrive
				// before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				packet.efficiencyRankingsInfo = ticksInfo;
				IQ response = null;
				try {
					conn.sendPacket(packet);

					// nextResult waits up to Smack's reply timeout and returns null if no matching
					// packet arrives in that time.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TicketNewPacket tpacket = (TicketNewPacket) response;
					if (tpacket.efficiencyRankingsInfo != null) {
						List<EfficiencyTeamRankingInfo> teamRangkings = tpacket.efficiencyRankingsInfo.teamRangkings;
						for (EfficiencyTeamRankingInfo info : teamRangkings) {

							info.textcolor = Color.parseColor("#FFFFFF");

							// index counts rows since the last refresh, so only the three rows at
							// overall positions 0 to 2 get their own background colours. Later
							// rows get a drawable resource id and grey text. For example, the
							// first row of page 2 has index 10 and is grey.
							if (index == 0) {
								info.bgcolor = Color.parseColor("#FF5E48");

							} else if (index == 1) {
								info.bgcolor = Color.parseColor("#FFBB3D");
							} else if (index == 2) {
								info.bgcolor = Color.parseColor("#FEDC4B");

							} else {

								info.bgcolor = R.drawable.shape_circle_grey_border;
								info.textcolor = Color.parseColor("#999999");

							}

							index++;

						}

						return teamRangkings;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Sent as the request size and also used to detect the last page.
	 */
	private final int pageSize = 10;
	private int index=0;
}
