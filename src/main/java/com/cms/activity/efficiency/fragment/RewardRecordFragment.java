/*
 * Shows a paged list of reward records fetched over XMPP, ten per page, with pull-down refresh and
 * load-more when the last row becomes visible. The fragment's listeners and a fresh
 * LoadMyEfficiencylist task per load share the page, pullType, mIsLoading and canPageIncrement
 * fields: the listeners set the page and direction, the task requests that page on a background
 * thread and then replaces or extends the adapter. A single footer item reports loading, failure
 * or end of list. Search arguments from onAttach add cycle and user filters, and destroying the
 * view cancels the running task.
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
import com.cms.activity.efficiency.adapter.RewardRecordsAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardsInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * 奖励记录列表
 * 
 */
public class RewardRecordFragment extends Fragment {


	/**
	 * Set in onPreExecute and cleared in onPostExecute; the listeners start no new load while it
	 * is true.
	 */
	private boolean mIsLoading;
	/**
	 * True only after a load returned records; while false, a load-more re-requests the current
	 * page, e.g. after page 2 fails, the next pull-up asks for page 2 again.
	 */
	private boolean canPageIncrement;
	private Context context;
	/**
	 * One-based page requested next; a pull-down sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Read by both onPreExecute and onPostExecute: "down" replaces the list, "up" appends to it
	 * and shows the loading footer.
	 */
	private String pullType = "down";

	/**
	 * Also the end-of-list threshold: a page shorter than 10 records means nothing more to load.
	 */
	private final int pageSize = 10;
	private ViewGroup noresultll;// 无数据提示

	private ProgressBar progress_bar_pb;
	RewardRecordsAdapter myefficiencylistAdapter;
	private PullToRefreshListView listView;

	TicketEfficiencydetailsInfo efficiencydetailsInfo;
	LoadMyEfficiencylist loadMyEfficiencylist;

	// 跟搜索相关信息
	boolean isSearch = false;
	EfficiencyCycleInfo cycleInfo;
	String begintime, endtime;
	String userids;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		BaseApplication mApp = BaseApplication.getInstance();
		efficiencydetailsInfo = mApp.efficiencydetailsInfo;

		// getArguments() must return a Bundle; it is read here without a null check.
		Bundle b = getArguments();
		isSearch = b.getBoolean("isSearch");
		begintime = b.getString("begintime");
		endtime = b.getString("endtime");
		cycleInfo = (EfficiencyCycleInfo) b.getSerializable("cycleInfo");
		userids = b.getString("userids");

		// One footer instance is kept for the fragment's life so the adapter's contains and remove
		// calls match it across loads.
		loadingItem = new EfficiencyRewardInfo();
		loadingItem.itemType = 1;
	}

	EfficiencyRewardInfo loadingItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_effciendcys_rewardrecord,
				null);

		// 初始化listview
		listView = (PullToRefreshListView) v.findViewById(R.id.scores_lv);

		progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);

		myefficiencylistAdapter = new RewardRecordsAdapter(context);
		listView.setAdapter(myefficiencylistAdapter);

		noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);

		TextView view = (TextView) v.findViewById(R.id.noResult_tv);
		view.setText("暂无数据");

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Restarts from page 1 and replaces the list; skipped while a load runs, though
				// the updated-time label still changes.
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {

					// Without records from the last load the page and pullType stay as they were,
					// so the same request is sent again.
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});

		// Needed because each finished load leaves only pull-from-start enabled, so further pages
		// come from reaching the last row.
		setListOnLastItemVisibleListener();

		// First load: page 1 with pullType "down", so no footer is shown and the result replaces
		// the list.
		loadMyEfficiencylist = new LoadMyEfficiencylist();
		loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

	}

	@Override
	public void onDestroyView() {
		// The next onViewCreated starts a new load.
		if (loadMyEfficiencylist != null) {
			// With false a running request is left to finish, but AsyncTask then calls onCancelled
			// instead of onPostExecute, so the old views are not updated.
			loadMyEfficiencylist.cancel(false);
		}
		super.onDestroyView();
	}

	/**
	 * 上滑加载更多
	 */
	private void setListOnLastItemVisibleListener() {

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

				if (!mIsLoading) {
					if (canPageIncrement) {
						page++;
						pullType = "up";
					}
					loadMyEfficiencylist = new LoadMyEfficiencylist();
					loadMyEfficiencylist
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});

	}

	/**
	 * Each instance serves one load, as an AsyncTask runs only once: onPreExecute marks loading,
	 * doInBackground fetches one page over XMPP, and onPostExecute updates the adapter and footer.
	 */
	class LoadMyEfficiencylist extends
			AsyncTask<Boolean, Void, List<EfficiencyRewardInfo>> {
		@Override
		protected void onPostExecute(List<EfficiencyRewardInfo> result) {

			super.onPostExecute(result);

			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;

			// Only the pull-down gesture stays enabled after a load; the last-item listener drives
			// further pages.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			// Null means no connection, a timeout, an error reply or no records element; existing
			// rows stay and only the footer text changes.
			if (result == null) {

				// 失败或无返回，取消“正在加载“。更新为"加载失败"
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";

			} else if (result.size() > 0) {// 有返回则显示结果

				canPageIncrement = true;

				// A refresh clears everything; a load-more removes the footer first so it ends up
				// after the newly added records.
				if (pullType.equals("down")) {
					myefficiencylistAdapter.clear();
				} else {
					myefficiencylistAdapter.remove(loadingItem);
				}
				// For example, 4 records on a page of 10 marks the end of the list; a full 10
				// leaves the footer offering another page.
				if (result.size() < pageSize) {

					// 分页了如果返回数据小于每页需要数据，代表没有更多数据。更新加载状态为 没更多数据可以加载！
					Resources res = getResources();
					// 从res中获取数据
					if (res != null) {
						loadingItem.loadingText = res.getString(R.string.list_nomore);
					}

				} else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;

				myefficiencylistAdapter.addAll(result);
				myefficiencylistAdapter.add(loadingItem);

			} else {

				// 取消“正在加载“。更新为 没更多数据可以加载
				if (pullType.equals("down")) {
					myefficiencylistAdapter.clear();
				}
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);
			}
			myefficiencylistAdapter.notifyDataSetChanged();

			// The no-result view appears only when the adapter ends up empty and is hidden again
			// when the next load starts.
			if (myefficiencylistAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			// Cleared here so a failed or empty load does not let the next load-more move to a
			// later page.
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// The footer is shown as loading only for a load-more; the contains check avoids
			// adding it twice.
			if (pullType.equals("up")) {
				// 底部显示 正在加载……
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				if (!myefficiencylistAdapter.contains(loadingItem)) {
					myefficiencylistAdapter.add(loadingItem);
				}
				myefficiencylistAdapter.notifyDataSetChanged();

			}
			super.onPreExecute();
		}

		@Override
		protected List<EfficiencyRewardInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyRewardInfo> tickets = loadRemoteInfos();

			return tickets;

		}

		/**
		 * Runs on the background thread and waits up to the Smack reply timeout, returning the
		 * page's reward records or null on any failure.
		 */
		private List<EfficiencyRewardInfo> loadRemoteInfos() {
			// 创建xmpp连接
			XmppManager xm = XmppManager.getInstance();
			// The request goes out only if the connection is connected and authenticated after
			// this call.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				// The connection was built successfully
				XMPPConnection conn = xm.getConnection();

				TicketNewPacket packet = new TicketNewPacket();
				packet.isgetrewardlist = 1;

				EfficiencyRewardsInfo ticksInfo = new EfficiencyRewardsInfo();
				ticksInfo.page = page;
				ticksInfo.size = pageSize;

				// When searching, cycleInfo must be present, since its cycleid is read without a
				// null check.
				if (isSearch) {
					ticksInfo.cycleid = cycleInfo.cycleid;
					ticksInfo.userids = userids;
				}

				// 添加请求信息collector，以便后面接收xmpp返回值
				collector = conn.createPacketCollector(new PacketIDFilter(packet
						.getPacketID()));

				packet.efficiencyRewardsInfo = ticksInfo;
				IQ response = null;
				// Send the request out
				try {
					// The collector was registered before this send and matches only this
					// request's packet ID; an exception or timeout leaves response null.
					conn.sendPacket(packet);
					// Wait up to a certain number of seconds for a reply.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector from the connection whether the
					// wait succeeded, timed out or threw.
					if (collector != null)
						collector.cancel(); // 停止请求results（是否成功结束）
				}

				// 获取数据
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
				// A null response or an ERROR reply both end in the null return below.
				if (response != null) {
					if (response.getType() == IQ.IqType.ERROR) {

					} else {
						TicketNewPacket tpacket = (TicketNewPacket) response;

						// The reply is cast to TicketNewPacket and its records list is returned as
						// parsed, possibly empty.
						if (tpacket.efficiencyRewardsInfo != null) {
							List<EfficiencyRewardInfo> tickets = tpacket
									.efficiencyRewardsInfo.records;

							return tickets;

						} else {
							return null;
						}
					}
				}
				return null;

			} else {
				return null;
			}

		}

	}

}
