/*
 * Shows a paged list of efficiency entries fetched over XMPP for the time range held in the
 * application-wide efficiency details. Each load runs a LoadMyRankings task: onPreExecute sets a
 * busy flag and, for an "up" load, shows a loading footer row. doInBackground sends a request
 * carrying page, page size, begin time and end time, then waits for the reply with the same packet
 * ID. onPostExecute clears the flag and either replaces or appends the rows. The listeners and the
 * task share the page, pullType, mIsLoading, canPageIncrement and loadingItem fields.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.MyEfficiencysScoreAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyInfo;
import com.cms.xmpp.packet.model.EfficiencysInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyEfficiencyScoresFragment extends Fragment implements
		View.OnClickListener {

	private PullToRefreshListView listView;
	MyEfficiencysScoreAdapter scoreRangeAdapter;
	private ProgressBar progress_bar_pb;
	private ViewGroup noresultll;

	TicketEfficiencydetailsInfo efficiencydetailsInfo;

	private LoadMyRankings loadMyRankings;

	/**
	 * True from onPreExecute until onPostExecute; each listener checks it, so a pull or scroll
	 * during a load starts no second task.
	 */
	private boolean mIsLoading;
	/**
	 * Set true only after a load returns at least one row, and cleared when each load starts. A
	 * failed or empty page is therefore requested again with the same page number rather than
	 * skipped.
	 */
	private boolean canPageIncrement;
	private int page = 1;
	/**
	 * With "down", a non-empty result replaces all rows; with "up", it is appended after the
	 * existing rows.
	 */
	private String pullType = "down";

	/**
	 * One footer row (itemType 1) whose loadingState and loadingText show progress, failure or end
	 * of list. The same object is removed and re-added, so it stays the last row.
	 */
	EfficiencyInfo loadingItem;
	/**
	 * A reply shorter than this marks the end of the list; for example, 7 rows sets the footer to
	 * the no-more text, while 10 rows offers loading more.
	 */
	private final int pageSize = 10;
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingItem = new EfficiencyInfo();
		loadingItem.itemType = 1;
		BaseApplication app = BaseApplication.getInstance();
		// Loads read begintime and endtime from this object, so it must be non-null before the
		// first load runs.
		efficiencydetailsInfo = app.efficiencydetailsInfo;

	}

	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_effciendcys_myscores, null);
		listView = (PullToRefreshListView) v.findViewById(R.id.scores_lv);
		// Pulling stays off until the first load finishes; onPostExecute then enables
		// pull-from-start.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);
		scoreRangeAdapter = new MyEfficiencysScoreAdapter(context);
		listView.setAdapter(scoreRangeAdapter);
		noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);
		((TextView) v.findViewById(R.id.noResult_tv)).setText("\u6682\u65e0\u6570\u636e");
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (!mIsLoading) {
					pullType = "down";
					// Restarts at the first page; because pullType is "down", the result replaces
					// every row.
					page = 1;
					index = 0;
					loadMyRankings = new LoadMyRankings();
					loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				if (!mIsLoading) {
					// After a failed or empty load, page is left as it was, so the same page is
					// fetched again.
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

		// The first load uses page 1 and pullType "down" and does not check mIsLoading.
		loadMyRankings = new LoadMyRankings();
		loadMyRankings.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.left_arraw:
			getActivity().finish();
			break;
		}
	}

	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					// Same paging rule as pull-up: advance only if the previous load returned
					// rows.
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

	class LoadMyRankings extends
			AsyncTask<Boolean, Void, List<EfficiencyInfo>> {

		@Override
		protected void onPostExecute(List<EfficiencyInfo> result) {
			super.onPostExecute(result);
			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			// 解锁
			mIsLoading = false;

			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// Null covers no connection, no reply within the timeout, an error reply, or a reply
			// without efficiency data. Existing rows stay and the footer offers a retry.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5";
			} else if (result.size() > 0) {
				canPageIncrement = true;
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				} else {
					scoreRangeAdapter.remove(loadingItem);
				}
				// For example, page 3 returning 4 rows keeps canPageIncrement true, but the footer
				// shows the no-more text.
				if (result.size() < pageSize) {
					Resources res = context.getResources();
					if (res != null) {
						loadingItem.loadingText = res
								.getString(R.string.list_nomore);
					}
				} else {
					loadingItem.loadingText = "\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a";
				}
				loadingItem.loadingState = -1;
				scoreRangeAdapter.addAll(result);
				// loadingItem is kept as the footer row of the list
				scoreRangeAdapter.add(loadingItem);
			} else {
				// An empty page clears the list only on pull-down, which lets the no-result view
				// appear. On pull-up the rows are kept and only the footer text changes.
				if (pullType.equals("down")) {
					scoreRangeAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = context.getResources().getString(
						R.string.list_nomore);
			}
			scoreRangeAdapter.notifyDataSetChanged();
			// The count includes the footer, so this view appears only when nothing at all is
			// listed, such as when the very first load fails.
			if (scoreRangeAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}// end onPostExecute

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			// 锁住不许加载
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// Only "up" loads show the footer spinner; "down" loads rely on the refresh header and
			// the progress bar.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				if (!scoreRangeAdapter.contains(loadingItem)) {
					scoreRangeAdapter.add(loadingItem);
				}
				scoreRangeAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyInfo> doInBackground(Boolean... booleen) {

			List<EfficiencyInfo> tickets = loadRemoteInfos();

			return tickets;
		}

		private PacketCollector collector;

		private List<EfficiencyInfo> loadRemoteInfos() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();

				TicketNewPacket packet = new TicketNewPacket();
				packet.isgetmyefficiencylist = 1;

				EfficiencysInfo ticksInfo = new EfficiencysInfo();
				ticksInfo.page = page;
				ticksInfo.size = pageSize;
				ticksInfo.begintime =  efficiencydetailsInfo.begintime;
				ticksInfo.endtime =  efficiencydetailsInfo.endtime;
				// The collector is registered before sending, so a fast reply is not missed; it
				// matches only this packet's ID.
				collector = conn.createPacketCollector(new PacketIDFilter(packet
						.getPacketID()));
				packet.efficiencysInfo = ticksInfo;
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// nextResult waits up to the configured reply timeout and gives null if
					// nothing arrives.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelled on every path so the connection stops handing packets to this
					// collector.
					if (collector != null) {
						collector.cancel();
					}
				}

				// The reply is cast to TicketNewPacket, the same type as the request.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TicketNewPacket tpacket = (TicketNewPacket) response;

					if (tpacket.efficiencysInfo != null) {
						List<EfficiencyInfo> efficiencys = tpacket.efficiencysInfo.efficiencys;
						for (EfficiencyInfo info : efficiencys) {

						}
						return efficiencys;
					}
				}
			}
			return null;
		}

	}// end LoadMyRankings

}
