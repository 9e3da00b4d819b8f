/*
 * Shows a paged list of tickets for one user, by default the signed-in user, built from the local
 * database with exchange rows placed before the tickets they belong to. On create,
 * LoadRemoteTicketExchanges asks the XMPP server for exchange data and then loads every stored
 * exchange into the shared ticketExchanges map; when it finishes it starts LoadRemoteTickets. That
 * task reloads page 1 on pull down, or appends the next page on pull up, on scroll to end or on a
 * tap of the footer row. Results go into MyTicketAdapter with loadingItem as the last row. The
 * fields mIsLoading, page, pullType and canPageIncrement are shared between the listeners and the
 * tasks. Keyword search reads only the local database and turns paging off.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cms.activity.utils.LoadingText;
import com.cms.adapter.MyTicketAdapter;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.ITicketExchangeProvider;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketExchangeInfoImpl;
import com.cms.db.model.TicketInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.TicketExchangePacket;
import com.cms.xmpp.packet.TicketPacket;
import com.cms.xmpp.packet.model.TicketsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

@Deprecated
public class MyTicketListActivity extends BaseFragmentActivity {
	/**
	 * Rows asked for per page, both from the server and from the local database; a result shorter
	 * than this switches the footer to the no-more text.
	 */
	private final int page_size = 10;//分页大小
	private final int intent_to_detailActivity_requestcode = 100;
	private ProgressBar loading_progressbar;
	private ViewGroup noresultll;
	private EditText search_keyword_et;
	private ImageView quickSearchBtn;
	private UIHeaderBarView mHeader;
	private PullToRefreshListView ticketlistview;
	/**
	 * Footer row kept as a single instance, so the adapter can find and move it with contains,
	 * remove and add. loadingState is 0 while a load runs and -1 when idle.
	 */
	private TicketInfoImpl loadingItem;
	private MyTicketAdapter ticketAdapter;
	private LoadRemoteTickets loadRemoteTickets;
	private LoadRemoteTicketExchanges loadRemoteTicketExchanges;
	/**
	 * Exchange entries keyed by ticket id. They are written on one worker thread and read by
	 * loadLocalTickets on another, so every access locks the map. Keys are only put, never
	 * removed, in this class.
	 */
	private HashMap<Integer, TicketExchangeInfoImpl> ticketExchanges = new HashMap<Integer, TicketExchangeInfoImpl>();
	/**
	 * "down" means replace the list starting from page 1, and "up" means append the current page.
	 * It is set before each LoadRemoteTickets starts and read in all three of its phases.
	 */
	private String pullType = "down";
	/**
	 * True from LoadRemoteTickets.onPreExecute until its onPostExecute. The listeners start no new
	 * load while it is set.
	 */
	private boolean mIsLoading;
	private int page = 1;
	/**
	 * Cleared when a load starts and set only when a load returns rows, so a failed or empty page
	 * is asked for again with the same number. Example: page 2 comes back empty, and the next pull
	 * up asks for page 2 again, not page 3.
	 */
	private boolean canPageIncrement;
	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;
	public static String TICKET_USERID = "userId";
	/**
	 * Whose tickets are shown. When it differs from the connection's own id, the outgoing packets
	 * carry it.
	 */
	private int iUserId;// 被查看罚单的用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_list);

		// The footer row; itemType 1 sets it apart from ticket rows in the adapter.
		loadingItem = new TicketInfoImpl();
		loadingItem.itemType = 1;

		int myId = XmppManager.getInstance().getUserId();
		iUserId = getIntent().getIntExtra(TICKET_USERID, myId);

		ticketAdapter = new MyTicketAdapter(this);
		ticketAdapter.setUserId(iUserId);

		initView();
		initEvent();

		// The first load runs as a chain, exchanges first and then tickets, so exchange rows can
		// be merged when the first page is built.
		loadRemoteTicketExchanges = new LoadRemoteTicketExchanges();
		loadRemoteTicketExchanges.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

		showMyTicketOperationGuide();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

		ticketlistview = (PullToRefreshListView) findViewById(R.id.mybill_listview);
		ticketlistview.setAdapter(ticketAdapter);
		// Pull gestures stay off until the first ticket load completes and sets PULL_FROM_START.
		ticketlistview.setMode(Mode.DISABLED);

		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);
		search_keyword_et.setHint("请输入罚单编号");

		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);

		noresultll = (ViewGroup) findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.noResult_tv);
		tv.setText("当前没有罚单");

		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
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

		ticketlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is shifted by one before indexing the adapter. The same
				// shifted index is sent as "position" and comes back in onActivityResult.
				TicketInfoImpl infoImpl = ticketAdapter.getItem(position - 1);
				// Rows without a positive ticket id, such as the exchange rows built in
				// loadLocalTickets, open the exchange dialog instead of the detail screen.
				if (infoImpl.getTicketId() <= 0) {// 罚款信息
					infoImpl.getExchangeInfo().showDialog(getSupportFragmentManager(), false);
				} else {
					Intent intent = new Intent();
					intent.putExtra("ticketId", infoImpl.getTicketId());
					intent.putExtra("ticketState", infoImpl.getTicketState());
					intent.putExtra("appealState", infoImpl.getAppealState());
					if (infoImpl.getNewTipCount() > 0) {
						intent.putExtra("isNeedListRefresh", true);
					}
					intent.putExtra("isNeedListRefresh", true);// 返回list时总刷新列表
					intent.putExtra("position", position - 1);
					intent.putExtra(TICKET_USERID, iUserId);
					intent.setClass(MyTicketListActivity.this, MyTicketDetailActivity.class);
					startActivityForResult(intent, intent_to_detailActivity_requestcode);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});

		ticketlistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils
						.formatDateTime(MyTicketListActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull down restarts the whole chain from the exchange load, so exchange rows
				// are refreshed along with the tickets.
				if (!mIsLoading) {
					pullType = "down";
					page = 1;
					loadRemoteTicketExchanges = new LoadRemoteTicketExchanges();
					loadRemoteTicketExchanges.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					// The page number moves forward only if the previous load returned rows.
					if (canPageIncrement)
						page++;
					pullType = "up";
					loadRemoteTickets = new LoadRemoteTickets();
					loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		search_keyword_et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. Returning false leaves other editor actions
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imn = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imn.isActive())
						imn.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					search();
					return true;
				}
				return false;
			}
		});
		quickSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	/**
	 * A tap on the footer row follows the same path as a pull up; this is also how the retry text
	 * shown after a failure is acted on.
	 */
	private void setProgressBarClickListener() {
		ticketAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!mIsLoading) {
					if (canPageIncrement)
						page++;
					pullType = "up";
					loadRemoteTickets = new LoadRemoteTickets();
					loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * search() removes this listener while a keyword search is shown and installs it again when
	 * the keyword is cleared.
	 */
	private void setListOnLastItemVisibleListener() {
		ticketlistview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					if (canPageIncrement)
						page++;
					pullType = "up";
					loadRemoteTickets = new LoadRemoteTickets();
					loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * A non-empty keyword searches the local database only and turns off pull and scroll paging,
	 * so results are not mixed with pages. An empty keyword restores scroll paging and reloads
	 * from page 1 as a pull down does.
	 */
	private void search() {
		final String keyword = search_keyword_et.getText().toString();
		// Searching disables pulls and end-of-list paging, so those paths cannot append pages onto
		// the search results.
		if (!Util.isNullOrEmpty(keyword)) {
			ticketlistview.setMode(Mode.DISABLED);
			loading_progressbar.setVisibility(View.VISIBLE);
			ticketlistview.setOnLastItemVisibleListener(null);
			new QueryTicketTask(keyword).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
		} else {
			// Cancels any ticket load still running and calls onCancelled directly so that its
			// packet collector stops, before a fresh page 1 load starts.
			if (loadRemoteTickets != null) {
				loadRemoteTickets.cancel(true);
				loadRemoteTickets.onCancelled();
			}
			setListOnLastItemVisibleListener();
			page = 1;
			pullType = "down";
			loadRemoteTickets = new LoadRemoteTickets();
			loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
		}
	}

	/**
	 * Runs a keyword query against the local ticket table and replaces the whole list with the
	 * result, with no footer row.
	 */
	class QueryTicketTask extends AsyncTask<Boolean, Void, List<TicketInfoImpl>> {
		String keyword;

		public QueryTicketTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			noresultll.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<TicketInfoImpl> result) {
			loading_progressbar.setVisibility(View.GONE);
			// Clearing first makes the result replace the list, footer included; a null or empty
			// result leaves the list empty and shows the no-result panel.
			ticketAdapter.clear();
			if (result != null && result.size() > 0) {
				ticketAdapter.addAll(result);
			} else {
				noresultll.setVisibility(View.VISIBLE);
			}
			ticketAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected List<TicketInfoImpl> doInBackground(Boolean... params) {
			ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
			List<TicketInfoImpl> list = ticketProvider.queryAllTickets(keyword);
			return list;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, and only then is data read. The position is the adapter index
		// sent when the detail screen was opened.
		if (-1 == resultCode) {
			int position = data.getIntExtra("position", -1);
			int ticketState = data.getIntExtra("ticketState", 0);
			// Clears the row's unread tip count when asked, and copies back whatever ticket state
			// the detail screen returned.
			if (data.getBooleanExtra("isNeedListRefresh", false)) {
				ticketAdapter.getItem(position).setNewTipCount(0);
			}
			ticketAdapter.getItem(position).setTicketState(ticketState);
			ticketAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server for exchange data for iUserId, then reads all exchanges from the database
	 * into ticketExchanges, keyed by ticket id.
	 */
	class LoadRemoteTicketExchanges extends AsyncTask<Boolean, Void, List<TicketExchangeInfoImpl>> {
		private PacketCollector collector;

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<TicketExchangeInfoImpl> result) {
			// The ticket load is chained here whatever the result, so the list still fills from
			// the database when the server cannot be reached.
			loadRemoteTickets = new LoadRemoteTickets();
			loadRemoteTickets.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			super.onPostExecute(result);
		}

		@Override
		protected List<TicketExchangeInfoImpl> doInBackground(Boolean... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			// The server is asked only when connected and authenticated; otherwise the task goes
			// straight to the database read.
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				TicketExchangePacket packet = new TicketExchangePacket();
				int myId = conn.getUserId();
				if (myId != iUserId)
					packet.setUserId(iUserId);

				// The collector is created before sending and filters on this packet's id, so the
				// reply cannot arrive before anything is listening for it.
				collector = (PacketCollector) conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				IQ iq = null;
				try {
					conn.sendPacket(packet);
					// Waits up to the configured reply timeout; on timeout iq stays null.
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelled in finally so the collector is unregistered after success, timeout
					// or exception alike.
					if (collector != null)
						collector.cancel();
				}
			}

			// The database is read whatever happened on the server side.
			ITicketExchangeProvider dbProvider = DBHelper.getInstance().getProvider(ITicketExchangeProvider.class);
			List<TicketExchangeInfoImpl> infoImpls = dbProvider.getAllTicketExchanges();
			if (infoImpls != null && infoImpls.size() > 0) {
				synchronized (ticketExchanges) {
					for (int i = 0; i < infoImpls.size(); i++) {
						TicketExchangeInfoImpl infoImpl = infoImpls.get(i);
						ticketExchanges.put(infoImpl.getTicketid(), infoImpl);
					}
				}
			}
			return infoImpls;
		}
	}

	/**
	 * Loads one page of tickets, talking to the server when needed, and merges the result into the
	 * adapter on the UI thread.
	 */
	class LoadRemoteTickets extends AsyncTask<Boolean, Void, List<TicketInfoImpl>> {
		private PacketCollector collector;
		private boolean remoteFailed;

		@Override
		protected void onPostExecute(List<TicketInfoImpl> result) {
			super.onPostExecute(result);
			ticketlistview.onRefreshComplete();
			loading_progressbar.setVisibility(View.GONE);
			ticketlistview.setVisibility(View.VISIBLE);
			ticketlistview.setMode(Mode.PULL_FROM_START);
			mIsLoading = false;
			// A null result means a server request got no reply. The footer then shows retry text
			// and the rows already shown stay unchanged.
			if (result == null) {
				loadingItem.loadingState = -1;
				loadingItem.loadingText = "加载失败，点击重试";
			} else if (result.size() > 0) {
				canPageIncrement = true;
				// A pull down replaces every row. A pull up removes the footer first, so that
				// after the append it is again the last row.
				if (pullType.equals("down")) {
					ticketAdapter.clear();
				} else {
					ticketAdapter.remove(loadingItem);
				}
				// The count includes exchange rows. Example: 8 tickets plus 2 exchange rows make
				// 10 rows, so "load more" is shown; 7 plain tickets show the no-more text.
				if (result.size() < page_size) {
					Resources res = getResources();
					if (res != null) {
						loadingItem.loadingText = res.getString(R.string.list_nomore);
					}
				} else {
					loadingItem.loadingText = "点击加载更多";
				}
				loadingItem.loadingState = -1;
				ticketAdapter.addAll(result);
				ticketAdapter.add(loadingItem);
			} else {
				// With no rows, the list is not cleared, even on a pull down, and the footer is
				// not added back; only its text changes.
				loadingItem.loadingState = -1;
				loadingItem.loadingText = getResources().getString(R.string.list_nomore);
			}
			ticketAdapter.notifyDataSetChanged();
			// The no-result panel appears only when the adapter holds no rows at all.
			if (ticketAdapter.getCount() <= 0) {
				noresultll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			canPageIncrement = false;
			noresultll.setVisibility(View.GONE);
			// Only an appending load shows the spinner footer. A pull down relies on the pull
			// header and the progress bar instead.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = LoadingText.getLoadingText(MyTicketListActivity.this);
				if (!ticketAdapter.contains(loadingItem)) {
					ticketAdapter.add(loadingItem);
				}
				ticketAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected List<TicketInfoImpl> doInBackground(Boolean... params) {
			List<TicketInfoImpl> tickets = null;
			// A pull down empties the local ticket table, asks the server for page 1, then reads
			// page 1 back from the database.
			if (pullType.equals("down")) {
				ITicketProvider dbProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
				dbProvider.deleteAllTickets();
				loadRemoteTicketInfo();
				tickets = loadLocalTickets(1, page_size);
			} else {
				tickets = loadLocalTickets(page, page_size);
				// An appending load tries the database first and asks the server only when the
				// page has fewer than page_size real tickets. Example: 6 tickets plus 2 exchange
				// rows count as 6, so the server is asked and the page is read again.
				if (tickets == null || countTickets(tickets) < page_size) {
					loadRemoteTicketInfo();
					tickets = loadLocalTickets(page, page_size);
				}
			}
			DBHelper dbHelper = DBHelper.getInstance();
			INotificationProvider dbProvider = dbHelper.getProvider(INotificationProvider.class);
			dbProvider.updateNotification(6, 1);
			// remoteFailed is set only when a request was actually sent. If there is no
			// connection, the local rows are still returned.
			return remoteFailed ? null : tickets;
		}

		@Override
		protected void onCancelled() {
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		/**
		 * Counts only rows with a positive ticket id, leaving out exchange rows.
		 */
		private int countTickets(List<TicketInfoImpl> list) {
			int count = 0;
			for (TicketInfoImpl info : list) {
				if (info.getTicketId() > 0)
					count++;
			}
			return count;
		}

		private void loadRemoteTicketInfo() {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isConnected() && xm.isAuthenticated()) {
				XMPPConnection conn = xm.getConnection();
				TicketPacket packet = new TicketPacket();

				TicketsInfo ticksInfo = new TicketsInfo();
				ticksInfo.setPage(page);
				ticksInfo.setSize(page_size);
				int myId = conn.getUserId();
				if (myId != iUserId)
					ticksInfo.setUserId(iUserId);

				collector = (PacketCollector) conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				packet.addItem(ticksInfo);
				IQ iq = null;
				try {
					conn.sendPacket(packet);
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				// A timeout or exception counts as failure; an ERROR reply does not.
				remoteFailed = iq == null;
				if (iq != null && iq.getType() != IQ.IqType.ERROR) {
					TicketPacket tpacket = (TicketPacket) iq;
					if (tpacket.getItems().size() > 0) {
					}
				}
			}
		}

		/**
		 * Reads one page with an empty condition. Each ticket that has an entry in ticketExchanges
		 * gets a separate exchange row placed before it, so 10 tickets with 3 exchanges yield 13
		 * rows. An empty page gives an empty list, not null.
		 */
		public List<TicketInfoImpl> loadLocalTickets(int page, int pageSize) {
			List<TicketInfoImpl> tickets = null;

			ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
			TicketInfoImpl condition = new TicketInfoImpl();
			tickets = new ArrayList<TicketInfoImpl>();
			DbResult<TicketInfoImpl> dbtickInfos = ticketProvider.getAllTickets(page, pageSize, condition);
			List<TicketInfoImpl> ticketInfos = dbtickInfos.getList();

			if (ticketInfos != null && ticketInfos.size() > 0) {
				for (TicketInfoImpl info : ticketInfos) {
					TicketExchangeInfoImpl exinfo;
					synchronized (ticketExchanges) {
						exinfo = ticketExchanges.get(info.getTicketId());
					}
					TicketInfoImpl tinfo = null;
					if (exinfo != null) {
						tinfo = new TicketInfoImpl();
						tinfo.setExchangeInfo(exinfo);
						tickets.add(tinfo);
					}
					tickets.add(info);
				}
			}
			return tickets;
		}
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled and their onCancelled is called directly, so that any open
		// packet collector is cancelled right away.
		if (loadRemoteTicketExchanges != null) {
			loadRemoteTicketExchanges.cancel(true);
			loadRemoteTicketExchanges.onCancelled();
		}

		if (loadRemoteTickets != null) {
			loadRemoteTickets.cancel(true);
			loadRemoteTickets.onCancelled();
		}

		// Broadcast on leaving, so that other screens can refresh their notification state.
		Intent intent = new Intent();
		intent.setAction("ACTION_REFRESH_NOTIFICATION");
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * 首次进罚单页面操作引导
	 */
	public void showMyTicketOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// The flag is saved as false as soon as the guide is shown, so it appears only once, even
		// if the user never dismisses it.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_person_myticket", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			// Tapping either the image or its container hides both.
			ivOperationGuide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			guideContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtils.saveParam("FIRST_RUNNING_person_myticket", false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}

}
