/*
 * Shows a paged ranking list for the efficiency centre, fetched over XMPP for the time window held
 * in the application's efficiencydetailsInfo. onCreate starts a first background load, and
 * pull-down, pull-up or reaching the last row each start another LoadMyRankings only while
 * mIsLoading is false, after adjusting page and pullType. The task sends one ranking request,
 * waits for the reply with the same packet ID, and colours each entry by its running position in
 * index. onPostExecute then replaces or appends rows, with one shared loadingItem footer row
 * showing loading, failure or no-more text.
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
import com.cms.activity.efficiency.adapter.ScoreRangeAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/*
 * 效能中心分值区间
 * */
public class EfficiencyScoreRangActivity extends BaseFragmentActivity {
	private Context context;
	private UIHeaderBarView mHeader;
	private ProgressBar progress_bar_pb;
	ScoreRangeAdapter scoreRangeAdapter;
	/**
	 * Single footer row (itemType 1) reused by every load; each task phase rewrites its
	 * loadingState and loadingText instead of creating a new row.
	 */
	EfficiencyRankingInfo loadingItem;

	/**
	 * Set true in onPreExecute and false in onPostExecute, so the listeners never start a second
	 * request while one is running.
	 */
	private boolean mIsLoading;
	/**
	 * Cleared before each load and set only after a non-empty page, so after a failure or an empty
	 * page the next pull-up asks for the same page again.
	 */
	private boolean canPageIncrement;
	private int page = 1;
	/**
	 * "down" makes a successful result replace the list and "up" makes it append; the initial
	 * "down" means the first load replaces.
	 */
	private String pullType = "down";
	private PullToRefreshListView listView;
	private LoadMyRankings loadMyRankings;
	private final int pageSize = 10;
	TicketEfficiencydetailsInfo efficiencydetailsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcy_scorerange);
		// Created before the first task runs, because onPreExecute and onPostExecute both write to
		// it.
		loadingItem = new EfficiencyRankingInfo();
		loadingItem.itemType = 1;
		BaseApplication app = BaseApplication.getInstance();

		// Read once here; loadRemoteInfos takes begintime and endtime from it, so it must be set
		// before this screen opens.
		efficiencydetailsInfo = app.efficiencydetailsInfo;
		initView();
		initEvent();
		loadMyRankings = new LoadMyRankings();
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private ViewGroup noresultll;

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		listView = (PullToRefreshListView) findViewById(R.id.scores_lv);
		// Pulling stays off until the first load finishes; onPostExecute then allows pulling from
		// the start only.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		scoreRangeAdapter = new ScoreRangeAdapter(this);
		listView.setAdapter(scoreRangeAdapter);
		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);

		TextView noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setText("暂无数据");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The task is cancelled only when the screen is closing, so a pause caused by another
		// screen on top lets it finish.
		if (isFinishing() && loadMyRankings != null)
			loadMyRankings.cancel(true);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				EfficiencyScoreRangActivity.this.finish();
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

				String label = DateUtils.formatDateTime(EfficiencyScoreRangActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					// Restarts the colour ranking so the first three rows of page 1 get the
					// highlight colours again.
					index=0;
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// Example: page 2 fails, canPageIncrement stays false, and the next pull-up
					// requests page 2 again with pullType still "up".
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

	class LoadMyRankings extends AsyncTask<Boolean, Void, List<EfficiencyRankingInfo>> {
		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<EfficiencyRankingInfo> result) {
			super.onPostExecute(result);
			// Runs on every outcome, so the refresh header and progress bar never stay visible
			// after a failure.
			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			// Null covers no connection, a timeout, an error reply and a reply without ranking
			// data; only the footer text changes, so on a "down" failure the old rows stay.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else if (result.size() > 0) {
				canPageIncrement = true;
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				} else {
					scoreRangeAdapter.remove(loadingItem);
				}
				// With pageSize 10, a page of 7 rows shows the no-more text, while exactly 10 rows
				// shows load-more even if the next page turns out empty.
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
				scoreRangeAdapter.add(loadingItem);
			} else {
				// On "up" the footer added in onPreExecute stays with the no-more text; on "down"
				// the list is emptied and the no-result panel appears.
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);
			}
			scoreRangeAdapter.notifyDataSetChanged();
			// The footer counts as a row, so this panel shows only when nothing at all is listed.
			if (scoreRangeAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);

			// Only paging loads show the footer spinner; a "down" load relies on the pull header
			// or the progress bar.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(EfficiencyScoreRangActivity.this);
				if (!scoreRangeAdapter.contains(loadingItem))
					scoreRangeAdapter.add(loadingItem);
				scoreRangeAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyRankingInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyRankingInfo> tickets = loadRemoteInfos();
			return tickets;
		}

		private List<EfficiencyRankingInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (!xm.isConnected() || !xm.isAuthenticated())
				return null;

			XMPPConnection conn = xm.getConnection();

			TicketNewPacket packet = new TicketNewPacket();
			packet.isgetrankinglist = 1;
			EfficiencyRankingsInfo ticksInfo = new EfficiencyRankingsInfo();
			ticksInfo.page = page;
			ticksInfo.size = pageSize;
			ticksInfo.begintime = efficiencydetailsInfo.begintime;
			ticksInfo.endtime = efficiencydetailsInfo.endtime;

			// The collector is registered before sending so the reply cannot arrive unobserved;
			// the finally block removes it even when sending throws.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			packet.efficiencyRankingsInfo = ticksInfo;

			IQ response = null;
			try {
				conn.sendPacket(packet);
				// Smack's nextResult returns null when the timeout passes, which ends in a null
				// result and the retry footer.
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
					List<EfficiencyRankingInfo> rankings = tpacket.efficiencyRankingsInfo.rankings;
					// Positions 0, 1 and 2 get three highlight background colours with white text;
					// later rows store a drawable id in bgcolor and get grey text. Because index
					// carries over between pages, every row on page 2 is grey.
					for (EfficiencyRankingInfo info : rankings) {
						info.textcolor = Color.parseColor("#FFFFFF");
						if (index == 0) {
							info.bgcolor = Color.parseColor("#FF5E48");
						} else if (index == 1) {
							info.bgcolor = Color.parseColor("#FFBB3D");
						} else if (index == 2) {
							info.bgcolor = Color.parseColor("#FEDC4B");
						} else
						{
							 	info.bgcolor =R.drawable.shape_circle_grey_border;
							    info.textcolor = Color.parseColor("#999999");
						}

						index++;
					}
					return rankings;
				}
			}
			return null;
		}
	}

	/**
	 * Running count of rows coloured so far across pages; it is written on the task's background
	 * thread and reset only by pull-down, which mIsLoading keeps from overlapping a load.
	 */
	private int index = 0;
}
