/*
 * Shows a paged list of card records fetched over XMPP, with pull-to-refresh, a tappable footer
 * row and item clicks that open a profile screen. Every load runs a LoadTaskList on a thread pool.
 * onPreExecute marks the load busy and places the footer. doInBackground sends a
 * CardReceivedPacket query and waits for the reply with the same packet ID. onPostExecute then
 * replaces or appends the rows. The fields isLoading, pullType, keyword, queryState and
 * loadTaskList are shared between the UI callbacks and the running task, and pullType decides
 * whether a load restarts from rowid 0 or continues after the largest rowid shown.
 */
package com.cms.activity.mingpian.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.activity.mingpian.adapter.SendCardAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MySendCardFragment extends Fragment {

	private PullToRefreshListView listView;
	private SendCardAdapter mAdapter;
	private Context context;
	/**
	 * One footer row object is reused for every load and re-added at the end of the list.
	 * loadingState 0 means loading and -1 means idle, and its text says whether more pages exist.
	 */
	private CardReceivedInfo loadingItem;
	private TextView noResult_tv;
	private ProgressBar loading_progressbar;
	private String keyword;
	private LoadTaskList loadTaskList;
	/**
	 * "down" requests the first page (rowid 0) and replaces the list. "up" requests the page after
	 * getMaxRowId and appends it. The background thread also reads this value in loadTask.
	 */
	private String pullType = "down";
	WorkTaskSearchDialog.QueryParams queryParams;
	/**
	 * Sent as cardsInfo.type. It starts at 4 and queryByKeyword resets it to 4.
	 */
	private int queryState = 4;
	/**
	 * A reply with fewer rows than this is treated as the last page.
	 */
	private static final int MAX_PAGE_SIZE = 15;
	/**
	 * Keeps a second load from starting while one is running. It is set in onPreExecute and
	 * cleared in onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Formats the query date range into sdate and edate.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static MySendCardFragment newInstance() {
		MySendCardFragment fragment = new MySendCardFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the waiting background thread, and onCancelled is called here
		// directly so the packet collector is released and loadTaskList is cleared right away.
		if (loadTaskList != null) {
			this.loadTaskList.cancel(true);
			this.loadTaskList.onCancelled();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingItem = new CardReceivedInfo();
		loadingItem.itemType = 1;

		Bundle b = getArguments();
		if (b != null) {
			// When present, these parameters override type and keyword in every request built by
			// loadTask.
			queryParams = (WorkTaskSearchDialog.QueryParams) b.getSerializable("queryParams");
		}

		mAdapter = new SendCardAdapter(getActivity(), 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_send_card_frg, null);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.pulllistview_worktask);
		// Pulling stays off until the first load finishes; onPostExecute switches the mode to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(this.mAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a load is already running, only the refresh indicator is ended and no new
				// task starts.
				if (!isLoading) {
					pullType = "down";

					loadTaskList = new LoadTaskList();
					loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				} else {
					listView.onRefreshComplete();
				}
			}
		});

		setListOnLastItemVisibleListener();

		setProgressBarClickListener();

		// 监听ListView item的click事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {

				// Adapter index is one less than the list position, e.g. position 1 reads the
				// adapter's first item.
				int userId = mAdapter
						.getItem(position - 1).userid;

				// Rows whose userid is 0 do not navigate.
				if (userId != 0) {

					MainType mainType = MainType.getObj();
					Intent intent = new Intent();
					int myId = XmppManager.getInstance().getUserId();
					// Clicking one's own card broadcasts the "mos.action.goto.personal" action and
					// then starts MainActivity with the same intent.
					if (myId == userId) {
						intent.setAction("mos.action.goto.personal");
						context.sendBroadcast(intent);
						intent.setClass(context, MainActivity.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					} else {

						// Other users open the detail screen matching the current MainType
						// variant, and PersonalDetailActivity is the fallback.
						if (mainType.isCommunity()) {
							intent.setClass(context, CmtPersonalDetailActivity.class);
						} else if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
							intent.setClass(context, CorpPersonalDetailActivity.class);
						} else if (mainType.isJinpu_xueYuan()) {
							intent.setClass(context, XueYuanPersonalDetailActivity.class);
						} else if (mainType.isJinpu_qiyexinxiku()) {
							intent.setClass(context, QiYeXinXiPersonalDetailActivity.class);
						} else {
							intent.setClass(context, PersonalDetailActivity.class);
						}

						intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID",
								userId);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}

			}

		});

		return view;
	}

	private void setProgressBarClickListener() {
		mAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {

				// A footer tap loads the next page only when no load is running.
				if (!isLoading) {
					pullType = "up";
					loadTaskList = new LoadTaskList();
					loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	private void setListOnLastItemVisibleListener() {
		this.listView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row loads the next page the same way a footer tap
						// does.
						if (!isLoading) {
							pullType = "up";

							loadTaskList = new LoadTaskList();
							loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
						}
					}
				});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Initial load, using the default pullType "down".
		this.loadTaskList = new LoadTaskList();
		loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only stores the keyword; it is used by the next load.
	 */
	public void setQueryKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The keyword search skips the isLoading check because it cancels any running task and
	 * restarts from the first page with an emptied list.
	 */
	public void queryByKeyword(String keyword) {

		this.keyword = keyword;
		queryState = 4;
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		
		if (loadTaskList!=null)
		{
			loadTaskList.cancel(true);
		}
		
		this.loadTaskList = new LoadTaskList();
		loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Switching the data state also clears the keyword, so the two filters are not combined.
	 */
	public void queryByDataState(int queryState) {

		this.queryState = queryState;
		this.keyword = null;
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);

		if (loadTaskList != null) {
			loadTaskList.cancel(true);
		}

		this.loadTaskList = new LoadTaskList();
		loadTaskList.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Scans every adapter row and returns the largest rowid, or 0 when the list is empty; for rows
	 * 12, 30 and 25 it returns 30.
	 */
	public int getMaxRowId() {
		int rowid = 0;
		int count = this.mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CardReceivedInfo info = this.mAdapter.getItem(i);
			rowid = Math.max(rowid, info.rowid);
		}
		return rowid;
	}

	private class LoadTaskList extends
			AsyncTask<Calendar, Void, List<CardReceivedInfo>> {

		/**
		 * Kept in a field so onCancelled can cancel the collector the background thread is waiting
		 * on.
		 */
		private PacketCollector collector;
		/**
		 * Captured on the UI thread in onPreExecute so the background thread never reads the
		 * adapter.
		 */
		private int maxRowId;

		@Override
		protected void onCancelled() {
			super.onCancelled();

			PacketCollector c = collector;
			if (c != null) {
				c.cancel();
				collector = null;
			}

			// Only clears the field if it still points at this task, since a newer task may
			// already have replaced it.
			if (loadTaskList == LoadTaskList.this) {
				loadTaskList = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			XmppManager xmpp = XmppManager.getInstance();
			// Only a warning: the load still proceeds, and loadTask returns an empty list when
			// disconnected.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				Toast.makeText(getActivity(), "服务器已断开连接!",
						Toast.LENGTH_SHORT).show();
			}

			isLoading = true;

			noResult_tv.setVisibility(View.GONE);

			// The footer is removed before computing maxRowId, so it is neither counted nor added
			// twice.
			mAdapter.getList().remove(loadingItem);
			maxRowId = getMaxRowId();

			// Paging up shows the footer in its loading state while the request runs.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(context);
				mAdapter.add(loadingItem);
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(List<CardReceivedInfo> result) {

			super.onPostExecute(result);

			isLoading = false;
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			// A "down" load empties the list, and an "up" load drops only the footer; the result
			// handling below runs in both cases.
			if (pullType.equals("down")) {
				mAdapter.clear();
			} else
				mAdapter.remove(loadingItem);

				if (result != null && result.size() > 0) {
					if (pullType.equals("down")) {
						mAdapter.setList(result);
					} else {
						mAdapter.addAll(result);
					}

					// For example, 15 rows set the footer to "click to load more", while 9 rows
					// set the "no more" text.
					if (result.size() < MAX_PAGE_SIZE) {
						loadingItem.loadingText = getResources().getString(
								R.string.list_nomore);
					} else {
						loadingItem.loadingText = "点击加载更多";
					}
					loadingItem.loadingState = -1;
					mAdapter.add(loadingItem);

				} else {

					// With an empty result, the footer is only re-added when earlier rows remain
					// in the list.
					loadingItem.loadingState = -1;
					loadingItem.loadingText = getActivity().getResources()
							.getString(R.string.list_nomore);
					if (mAdapter.getCount() > 0)
						mAdapter.add(loadingItem);
				}
			mAdapter.notifyDataSetChanged();
			// The footer counts as one row, so a count of 1 or less means no real rows are shown.
			if (mAdapter.getCount() > 1) {
				noResult_tv.setVisibility(View.GONE);
			} else {
				noResult_tv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<CardReceivedInfo> doInBackground(Calendar... params) {
			// Reads queryState and keyword as they are when the task runs.
			return loadTask(queryState, keyword);
		}

		private List<CardReceivedInfo> loadTask(int dataState, String keyword) {
			XmppManager xmpp = XmppManager.getInstance();
			
			xmpp.xmppPreExecute(new XmppManager.XmppParams());

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {

				XMPPConnection connection = xmpp.getConnection();

				final CardReceivedPacket packet = new CardReceivedPacket();
				packet.isgetcardlist=1;
				CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
				cardsInfo.requsttype = 2;
				// The first page starts at rowid 0; later pages use maxRowId as the cursor.
				if (pullType.equals("down"))
					cardsInfo.rowid = 0;
				else {
					cardsInfo.rowid = maxRowId;
				}
				cardsInfo.nums = MAX_PAGE_SIZE;
				cardsInfo.type = dataState;
				cardsInfo.keyword = keyword;

				// Search parameters force type 4 and supply keyword2, the task state and an
				// optional date range.
				if (queryParams != null) {
					cardsInfo.type = 4;
					cardsInfo.keyword = queryParams.keyword2;
					cardsInfo.state = queryParams.taskstate;
					if (queryParams.addDates != null) {
						cardsInfo.sdate = format.format(queryParams.addDates.getTime());
					}
					if (queryParams.addDatee != null) {
						cardsInfo.edate = format.format(queryParams.addDatee.getTime());
					}
				}
				packet.cardsInfo = cardsInfo;
				PacketCollector packetCollector = null;
				try {
					// The collector is registered before the packet is sent, so a reply cannot
					// arrive before it is listening; it matches only this packet's ID.
					packetCollector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					collector = packetCollector;

					connection.sendPacket(packet);

					// Waits up to Smack's reply timeout and returns null if no reply arrives.
					IQ response = (IQ) packetCollector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if (response != null) {
						// An ERROR reply falls through to the empty list returned at the end.
						if (response.getType() != IQ.IqType.ERROR) {

							final CardReceivedPacket taskPacket = (CardReceivedPacket) response;
							if (taskPacket.cardsInfo != null) {
								return taskPacket.cardsInfo.getCards();
							}
							return new ArrayList<>();
						}
					}
				} finally {
					// Runs on every path, including exceptions, so the collector never stays
					// registered on the connection.
					if (packetCollector != null) {
						packetCollector.cancel();
						collector = null;
					}
				}
			}
			// Disconnection, timeout or an error reply all yield an empty list, which
			// onPostExecute treats as having no rows.
			return new ArrayList<>();
		}
	}
}
