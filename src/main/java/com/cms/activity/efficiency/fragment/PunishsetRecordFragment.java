/*
 * Shows a paged list of punishment records fetched over XMPP, ten per page, with pull-down refresh
 * and load-more at the end of the list. onViewCreated wires the refresh and last-item listeners
 * and starts the first load. Each load is a new LoadMyEfficiencylist task whose onPreExecute,
 * background request and onPostExecute all read and write the shared page, pullType, mIsLoading
 * and canPageIncrement fields. A pull-down resets to page 1 and replaces the adapter contents,
 * while a load-more appends before a reused footer item that shows loading, failure or end-of-list
 * text.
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
import com.cms.activity.efficiency.adapter.PunishsetRecordsAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishsInfo;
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
 * 处罚记录列表
 * 
 */
public class PunishsetRecordFragment extends Fragment {


	/**
	 * True from onPreExecute until onPostExecute; every listener checks it, so a new load is only
	 * started once the previous one has posted its result.
	 */
	private boolean mIsLoading;
	/**
	 * Cleared when a load starts and set only when a load returns records; while false, a
	 * load-more repeats the same page, e.g. after page 3 fails or comes back empty, the next
	 * pull-up asks for page 3 again.
	 */
	private boolean canPageIncrement;
	private Context context;
	/**
	 * One-based page number sent to the server; a pull-down resets it to 1 and a load-more
	 * increments it.
	 */
	private int page = 1;
	/**
	 * "down" replaces the list with the result and "up" appends to it; it must be set before the
	 * task executes, since both onPreExecute and onPostExecute branch on it.
	 */
	private String pullType = "down";

	/**
	 * Also the end-of-list threshold: a page with fewer than 10 records means there is nothing
	 * more to load.
	 */
	private final int pageSize = 10;
	private ViewGroup noresultll;// 无数据提示

	private ProgressBar progress_bar_pb;
	PunishsetRecordsAdapter myefficiencylistAdapter;
	private PullToRefreshListView listView;

	TicketEfficiencydetailsInfo efficiencydetailsInfo;
	LoadMyEfficiencylist loadMyEfficiencylist;
	private int type;

	// 跟搜索相关信息
	boolean isSearch = false;
	EfficiencyCycleInfo cycleInfo;
	String begintime, endtime;
	String userids;
	int zhongLeiId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		BaseApplication mApp = BaseApplication.getInstance();
		efficiencydetailsInfo = mApp.efficiencydetailsInfo;

		// getArguments() must return a Bundle, as it is read here without a null check.
		Bundle b = getArguments();
		// Default punishment type sent with every request; a search replaces it with zhongLeiId.
		type = b.getInt("type");
		isSearch = b.getBoolean("isSearch");
		begintime = b.getString("begintime");
		endtime = b.getString("endtime");
		cycleInfo = (EfficiencyCycleInfo) b.getSerializable("cycleInfo");
		zhongLeiId = b.getInt("zhongLeiId");
		userids = b.getString("userids");

		// A single footer item is reused across loads, so the adapter's contains and remove calls
		// find the same object.
		loadingItem = new EfficiencyPunishInfo();
		loadingItem.itemType = 1;
	}

	EfficiencyPunishInfo loadingItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_effciendcys_rewardrecord,
				null);

		// 初始化listview
		listView = (PullToRefreshListView) v.findViewById(R.id.scores_lv);

		progress_bar_pb = (ProgressBar) v.findViewById(R.id.progress_bar_pb);

		myefficiencylistAdapter = new PunishsetRecordsAdapter(context, type);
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
				// Resets to the first page and replaces the list; while a load is running the
				// request is skipped, though the last-updated label is still refreshed.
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

					// The page only advances when the previous load returned records; otherwise
					// the same page and pullType are sent again.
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

		// Reaching the end of the list runs the same load-more step as a pull-up, which matters
		// because onPostExecute leaves only pull-from-start enabled.
		setListOnLastItemVisibleListener();

		// Initial load uses page 1 and pullType "down", so no footer is shown while it runs and
		// its result replaces the list.
		loadMyEfficiencylist = new LoadMyEfficiencylist();
		loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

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
	 * One page request: onPreExecute marks loading and shows the footer for a load-more,
	 * doInBackground fetches the page, and onPostExecute merges it into the adapter. A new
	 * instance is made per load because an AsyncTask executes only once.
	 */
	class LoadMyEfficiencylist extends
			AsyncTask<Boolean, Void, List<EfficiencyPunishInfo>> {
		@Override
		protected void onPostExecute(List<EfficiencyPunishInfo> result) {

			super.onPostExecute(result);

			listView.onRefreshComplete();
			progress_bar_pb.setVisibility(View.GONE);
			mIsLoading = false;

			// After each load only the pull-down gesture stays enabled; later pages come from the
			// last-item listener.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			// Null covers no connection, a timeout, an error reply or a reply without records; the
			// rows are left unchanged and only the footer text is updated.
			if (result == null) {

				// 失败或无返回，取消“正在加载“。更新为"加载失败"
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";

			} else if (result.size() > 0) {// 有返回则显示结果

				canPageIncrement = true;

				// A pull-down replaces the whole list; a load-more takes the footer off first so
				// it can be added back after the new records.
				if (pullType.equals("down")) {
					myefficiencylistAdapter.clear();
				} else {
					myefficiencylistAdapter.remove(loadingItem);
				}
				// For example, 7 records on a page of 10 means the server has no more, so the
				// footer says so; exactly 10 offers another page.
				if (result.size() < pageSize) {

					// 分页了如果返回数据小于每页需要数据，代表没有更多数据。更新加载状态为 没更多数据可以加载！
					Resources res = context.getResources();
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
				loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
			}
			myefficiencylistAdapter.notifyDataSetChanged();

			// The no-result view is shown only here and hidden again at the start of each load.
			if (myefficiencylistAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			// Cleared so that a failed or empty load cannot let the next load-more advance the
			// page.
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// Only a load-more shows the footer as loading; the contains check keeps a second copy
			// out when the footer is already in the list.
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
		protected List<EfficiencyPunishInfo> doInBackground(Boolean... booleen) {
			List<EfficiencyPunishInfo> tickets = loadRemoteInfos();

			return tickets;

		}

		/**
		 * Blocks the background thread until the reply arrives or the Smack reply timeout passes,
		 * returning the page's records or null on any failure.
		 */
		private List<EfficiencyPunishInfo> loadRemoteInfos() {
			// 创建xmpp连接
			XmppManager xm = XmppManager.getInstance();
			// The request is built and sent only when the connection is both connected and
			// authenticated after this call.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				// The connection was built successfully
				XMPPConnection conn = xm.getConnection();

				TicketNewPacket packet = new TicketNewPacket();
				packet.isgetpunishlist = 1;

				EfficiencyPunishsInfo ticksInfo = new EfficiencyPunishsInfo();
				ticksInfo.page = page;
				ticksInfo.size = pageSize;
				// A search overrides this type and adds cycle and user filters; cycleInfo must be
				// present whenever isSearch is true, as cycleid is read without a check.
				ticksInfo.punishtypeid = type;

				if (isSearch) {
					ticksInfo.cycleid = cycleInfo.cycleid;
					ticksInfo.punishtypeid = zhongLeiId;
					ticksInfo.userids = userids;
				}

				// 添加请求信息collector，以便后面接收xmpp返回值
				collector = conn.createPacketCollector(new PacketIDFilter(packet
						.getPacketID()));

				packet.efficiencyPunishsInfo = ticksInfo;
				IQ response = null;
				// Send the request out
				try {
					// The collector is registered before sending and filters on this request's
					// packet ID, so the reply is caught even if it arrives at once; any exception
					// leaves response null.
					conn.sendPacket(packet);
					// Wait up to a certain number of seconds for a reply.
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally removes the collector from the connection after a
					// reply, a timeout or an exception alike.
					if (collector != null)
						collector.cancel(); // 停止请求results（是否成功结束）
				}

				// 获取数据
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
				// A timeout leaves response null, and an ERROR reply falls through to the null
				// return below.
				if (response != null) {
					if (response.getType() == IQ.IqType.ERROR) {

					} else {
						TicketNewPacket tpacket = (TicketNewPacket) response;

						// The reply is cast to TicketNewPacket and its records list is returned as
						// parsed, possibly empty.
						if (tpacket.efficiencyPunishsInfo != null) {
							List<EfficiencyPunishInfo> tickets = tpacket
									.efficiencyPunishsInfo.records;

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
