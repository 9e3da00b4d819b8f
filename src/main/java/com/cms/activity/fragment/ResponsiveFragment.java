/*
 * Shows a paged list of responsive records kept in a local database provider and kept current over
 * XMPP. A pull-down, a pushed AddResponsiveInfo notification or a tap on the banner clears the
 * local store, syncs from the server and shows the first 15 rows; reaching the list end or tapping
 * the loading item appends older rows by update time. With a keyword, all local matches are shown
 * first, then each tap on the loading item asks the server for the next search page. Every load is
 * a LoadResponsiveTask on the serial executor, steered by the shared fields pullDirection,
 * keyword, page and mIsLoading, and the shared list normally ends with one loading item whose
 * state and text each task sets.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ResponsiveActivity;
import com.cms.activity.ResponsiveDetailActivity;
import com.cms.activity.ResponsiveSearchDialog;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.ResponsiveStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsivesInfo;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ResponsiveFragment extends NotificationEventBaseFragment {
	/**
	 * Holds the most recently created task so onDestroy can cancel it; the field shares its name
	 * with the task class.
	 */
	private LoadResponsiveTask LoadResponsiveTask;

	private Activity context;
	private ResponsiveStateAdapter stateAdapter;
	private ArrayList<RestypeInfo> restypeInfoList;
	/**
	 * "down" rebuilds the list from the top and "up" appends older rows; the task reads it in all
	 * three phases, so it must be set before executeOnExecutor.
	 */
	private String pullDirection = "down";
	/**
	 * The same list instance is handed to the adapter, so changes show after notifyDataSetChanged;
	 * its last element is the loading item with itemType 1.
	 */
	private List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> list;

	private PullToRefreshListView refreshListView;
	private ViewGroup noresultll;
	private int iUserId;

	/**
	 * A load that yields fewer rows than this is taken as the end of the data.
	 */
	private final int pageSize = 15;
	private ProgressBar loading_progressbar;
	public static final String ACTION_REPONSIVE_LIST_REFRESH = "ACTION_REPONSIVE_LIST_REFRESH";
	private BroadcastReceiver mRefreshReceiver;
	private ResponsiveActivity.ResponsiveSreach sreach;

	private TextView tvNotification;
	private int unReadNotifiNum;

	public static String SREACH_KEY = "sreach";
	private ArrayList<Integer> followUserIds = new ArrayList<Integer>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private String minTime;
	/**
	 * Server page index for keyword search: reset to 0 by queryByKeyword and raised by each
	 * loading-item tap while a keyword is set.
	 */
	private int page = 0;
	private String keyword;
	/**
	 * Set true in onPreExecute (some callers set it earlier) and false in onPostExecute; every
	 * trigger checks it so two loads don't overlap.
	 */
	private boolean mIsLoading;
	/**
	 * Reset to true for a new keyword and set false after any load that adds no rows; it picks the
	 * text shown when a keyword search comes back empty.
	 */
	private boolean lastKeywordQueryHasResult = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These reads need the arguments that newInstance stores; without them getArguments()
		// returns null and this line throws.
		sreach = (ResponsiveActivity.ResponsiveSreach) getArguments().get(SREACH_KEY);
		restypeInfoList = (ArrayList<RestypeInfo>) getArguments()
				.getSerializable("resTypeInfos");
		iUserId = XmppManager.getInstance().getUserId();
		stateAdapter = new ResponsiveStateAdapter(this.getActivity());
		list = new ArrayList<ResponsiveStateAdapter.ResponsiveAdapterItemBean>();
		stateAdapter.setList(list);
		// Pushed notifications are routed to handleNotification.
		setResponseNotification(new NotificationEventBaseFragment.NewNotificationListener() {

			@Override
			public void onNewNotification(NotificationInfoImpl info) {
				handleNotification(info);
			}
		}, true, 16);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only AddResponsiveInfo matters: at the top of the list it reloads at once, otherwise the
	 * banner counts it, so two pushes while scrolled down show a count of 2. At the top during a
	 * running load the push is dropped.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		if ("AddResponsiveInfo".equalsIgnoreCase(info.getJsonMessage()
				.getOperate())) {
			if (refreshListView != null && refreshListView.getRefreshableView()
					.getFirstVisiblePosition() == 0) {
				if (!mIsLoading) {
					pullDirection = "down";
					LoadResponsiveTask = new LoadResponsiveTask(sreach, 0);
					LoadResponsiveTask.executeOnExecutor(
							ThreadUtils.SERIAL_EXECUTOR, new String[0]);
				}
			} else if (tvNotification != null) {
				tvNotification.setText(String.format("您有%s条新诉求",
						++unReadNotifiNum));
				tvNotification.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_responsive_state,
				container, false);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pulllistview_ask);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		// Pulling stays disabled until the first load ends; onPostExecute then enables
		// PULL_FROM_START, unless a keyword is set.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setAdapter(stateAdapter);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
		noresultll.setVisibility(View.GONE);
		((TextView) (view.findViewById(R.id.noResult_tv)))
				.setText("当前没有诉求");
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (!mIsLoading) {
							pullDirection = "down";
							LoadResponsiveTask = new LoadResponsiveTask(sreach,0);
							LoadResponsiveTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,new String[0]);
							tvNotification.setText("");
							tvNotification.setVisibility(View.GONE);
							unReadNotifiNum = 0;
						}
					}
				});
		setListOnLastItemVisibleListener();
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the pull-to-refresh header
				ResponsiveStateAdapter.ResponsiveAdapterItemBean ttb = stateAdapter.getItem(position - 1);
				// The unread tip count is cleared locally before opening the detail screen, which
				// still gets the old count through the intent.
				int tipCount = ttb.responsiveInfo.getNewTipCount();
				if (tipCount > 0) {
					ttb.responsiveInfo.setNewTipCount(0);
					ttb.loadingState = 0;
					stateAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent();
				intent.putExtra("tipCount", tipCount);
				intent.putExtra("responsiveInfo", ttb.responsiveInfo);
				intent.putExtra("resTypeInfos", restypeInfoList);
				intent.setClass(getActivity(),ResponsiveDetailActivity.class);
				startActivity(intent);
				// context is the activity saved in onAttach.
				context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		setProgressBarClickListener();
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshListView.setRefreshing();
			}
		};
		context.registerReceiver(mRefreshReceiver,new IntentFilter(ACTION_REPONSIVE_LIST_REFRESH));
		// The receiver is unregistered again in onDestroyView.
		// A tap on the banner jumps to the top, reloads and clears the unread counter.
		tvNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshListView.setSelection(0);
				if (!mIsLoading) {
					pullDirection = "down";
					LoadResponsiveTask = new LoadResponsiveTask(sreach, 0);
					LoadResponsiveTask.executeOnExecutor(
							ThreadUtils.SERIAL_EXECUTOR, new String[0]);
				}
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
				unReadNotifiNum = 0;
			}
		});
		return view;
	}
	
	private void setListOnLastItemVisibleListener() {
		// Reaching the last row pages older rows through the local/sync path (queryRemoteKeyword
		// 0); queryByKeyword removes this listener while a keyword is set.
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) { 
					pullDirection = "up";
					if (!mIsLoading) {
						mIsLoading = true;
						LoadResponsiveTask = new LoadResponsiveTask(sreach, 0);
						LoadResponsiveTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,new String[0]);
					}
				}
			}
		});
	}
	
	private void setProgressBarClickListener() {
		// Without a keyword this appends older rows by time; with one it raises page and runs a
		// remote search, so after a keyword query the first tap sends page 1.
		stateAdapter.setLoadingBtnClickListener(new ResponsiveStateAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (mIsLoading) {
					return;
				}
				pullDirection = "up";
				if (!Util.isNullOrEmpty(keyword)) {
					page++;
				}
				// with a keyword the next page is queried from the server
				LoadResponsiveTask = new LoadResponsiveTask(sreach, Util.isNullOrEmpty(keyword) ? 0 : 1);
				LoadResponsiveTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR,new String[0]);
			} 
		});
	}
	
	/**
	 * Resets paging and the list to only the loading item. An empty keyword returns to normal mode
	 * through setRefreshing, while a non-empty one searches the local store, and pages further
	 * only through the loading item; if a load is running, no search starts.
	 */
	public void queryByKeyword(String keyword) {
		this.keyword = keyword;
		lastKeywordQueryHasResult = true;
		pullDirection = "down";
		noresultll.setVisibility(View.GONE);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		page = 0;
		resetAdapterList();
		setProgressBarClickListener();
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			refreshListView.setRefreshing();
		} else {
			refreshListView.setOnLastItemVisibleListener(null);
			if (!mIsLoading) {
				mIsLoading = true;
				LoadResponsiveTask = new LoadResponsiveTask(sreach, 0);
				LoadResponsiveTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, new String[0]);
			}
		}
	}
	
	/**
	 * Leaves the list with only the loading item (itemType 1, state 0); everything else is
	 * dropped.
	 */
	private void resetAdapterList() {
		list.clear();
		ResponsiveStateAdapter.ResponsiveAdapterItemBean tbean = new ResponsiveStateAdapter.ResponsiveAdapterItemBean();
		tbean.itemType = 1;
		tbean.loadingState = 0;
		tbean.loadingText = LoadingText.getLoadingText(context);
		list.add(tbean);
	}
	
	/**
	 * Writes to the last element, so the list must not be empty; a null tip keeps the current
	 * text. This code uses state 0 while loading and -1 once finished.
	 */
	private void updateProgressBarState(int state, String loadingTip) {
		list.get(list.size() - 1).loadingState = state;
		if (loadingTip != null) {
			list.get(list.size() - 1).loadingText = loadingTip;
		}
	}
	
	@Override
	public void onDestroyView() {
		if (mRefreshReceiver != null) {
			context.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// onCancelled is called directly as well so the XMPP collector is cancelled right away.
		if (null != LoadResponsiveTask) {
			LoadResponsiveTask.cancel(true);
			LoadResponsiveTask.onCancelled();
		}
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The first load starts 200 ms after the view is created: this task, even where a load
		// started meanwhile (a refresh, a new appeal pushed) has taken the field.
		final LoadResponsiveTask first = LoadResponsiveTask = new LoadResponsiveTask(sreach, 0);
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				first.executeOnExecutor(
						ThreadUtils.SERIAL_EXECUTOR, new String[0]);
			}
		}, 200);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", drops the seconds and puts a comma between date and time; on
	 * null or unparsable input the current time is used, since cal keeps its default.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance();
		if (datetime != null) {
			try {
				cal.setTime(sdf.parse(datetime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return DATE_PARSE.format(cal.getTime()).replace(" ", ",");
	}

	public static ResponsiveFragment newInstance(ResponsiveActivity.ResponsiveSreach sreach,
			ArrayList<RestypeInfo> resTypeInfos) {
		// Stores the search object and type list in the arguments that onCreate reads back.
		ResponsiveFragment fragment = new ResponsiveFragment();
		Bundle args = new Bundle();
		args.putSerializable(SREACH_KEY, sreach);
		args.putSerializable("resTypeInfos", resTypeInfos);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * One load: queryRemoteKeyword 1 means a remote keyword search page, 0 the local query or
	 * server sync decided by keyword and pullDirection.
	 */
	class LoadResponsiveTask extends AsyncTask<String, Void, String> {
		private ResponsiveActivity.ResponsiveSreach sreach;
		private PacketCollector collector;
		private int queryRemoteKeyword;
		/**
		 * Rows produced by this load, filled in the background and merged into list on the UI
		 * thread in onPostExecute.
		 */
		private final List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> tempLoadingList = new ArrayList<ResponsiveStateAdapter.ResponsiveAdapterItemBean>();
		/**
		 * Copy taken on the UI thread so doInBackground can read the last row without touching the
		 * live list.
		 */
		private List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> listSnapshot = new ArrayList<ResponsiveStateAdapter.ResponsiveAdapterItemBean>();

		public LoadResponsiveTask(Object object, int queryRemoteKeyword) {
			this.sreach = (ResponsiveActivity.ResponsiveSreach) object;
			this.queryRemoteKeyword = queryRemoteKeyword;
		}

		@Override
		protected void onPreExecute() {
			mIsLoading = true;
			followUserIds.clear();
			tempLoadingList.clear();
			// An "up" load needs the loading item present, since the list is emptied when no rows
			// exist.
			if(pullDirection.equals("up")){
				if (list.isEmpty()) {
					resetAdapterList();
				}
				updateProgressBarState(0, LoadingText.getLoadingText(context));
			}
			listSnapshot = new ArrayList<ResponsiveStateAdapter.ResponsiveAdapterItemBean>(list);
			super.onPreExecute();
		}

		/**
		 * Merges rows before the loading item and sets its state. Example: a down load of 7 rows
		 * rebuilds the list, inserts them and marks "no more"; 15 rows leave state 0. An empty
		 * down load without a keyword leaves only the loading item, so the list is cleared and the
		 * empty view shown.
		 */
		@Override
		protected void onPostExecute(String result) {
			mIsLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			// Pulling is re-enabled after each load, then disabled again while a keyword search is
			// active.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (!Util.isNullOrEmpty(keyword)) {
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if (pullDirection.equals("down")) {
				resetAdapterList();
			}
			if (tempLoadingList.size() < pageSize) {
				updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
			}
			if (tempLoadingList.size() > 0) {
				// Inserting at size-1 keeps the loading item last.
				list.addAll(list.size() - 1, tempLoadingList);
				if (!Util.isNullOrEmpty(keyword)) {
					updateProgressBarState(-1, "点击加载更多");
				} else if (tempLoadingList.size() < pageSize) {
					updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
				}
				noresultll.setVisibility(View.GONE);
			} else {
				if (tempLoadingList.size() < pageSize) {
					updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
				} else {
					updateProgressBarState(-1, "点击加载更多");
				}
				if (list.size() == 1) {
					if (!Util.isNullOrEmpty(keyword)) {
						if (lastKeywordQueryHasResult) {
							updateProgressBarState(-1, "点击加载更多");
						} else {
							if (context != null) {
								Resources res = context.getResources();
								if (res != null) {
									updateProgressBarState(-1, res.getString(R.string.list_nomore));
								}
							}
						}
					} else {
						// The list is empty after this; the next "up" load re-adds the loading
						// item in onPreExecute.
						list.clear();
						stateAdapter.clear();
						noresultll.setVisibility(View.VISIBLE);
					}
				} else {
					noresultll.setVisibility(View.GONE);
				}
			}
			stateAdapter.setList(list);
			stateAdapter.notifyDataSetChanged();
			// Any load that adds nothing marks the keyword search as exhausted for the next empty
			// result.
			if(tempLoadingList == null || tempLoadingList.size() <= 0) {
				lastKeywordQueryHasResult = false;
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			IResponsiveProvider responsiveProvider = DBHelper.getInstance()
					.getProvider(IResponsiveProvider.class);
			if (queryRemoteKeyword == 1) {
				queryRemoteResponsiveInfos();
			} else {
				List<ResponsiveInfoImpl> responsivelist = null; 
				if (!Util.isNullOrEmpty(keyword)) {
					// sreach is the shared object from the arguments, so keyword, page and size
					// written here carry over into later loads.
					sreach.page = 0;
					sreach.size = 0;
					sreach.keyword = keyword;
					DbResult<ResponsiveInfoImpl> responsiveInfos = responsiveProvider
							.getResponsives(sreach);
					responsivelist = responsiveInfos.getList();
					converToAdapterList(responsivelist);
				} else {
					sreach.keyword = null;
					if(pullDirection.equals("down")){
						// A refresh wipes the local store, syncs from the server, then reads page
						// 1 of 15 rows.
						responsiveProvider.deleteAll();
						loadRemoteResponsiveInfo(sreach);
						sreach.page = 1;
						sreach.size = pageSize;
						DbResult<ResponsiveInfoImpl> responsiveInfos = responsiveProvider.getResponsives(sreach);
						responsivelist = responsiveInfos.getList();
					}else{
						// the last item is the loading button, so page from the one before it
						if (listSnapshot.size() > 1) {
							// The second-last snapshot item is the last real row; its update time
							// bounds the next page.
							minTime = listSnapshot.get(listSnapshot.size() - 2).updatetime;
						} else {
							minTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
									.format(Calendar.getInstance().getTime());
						}
						DbResult<ResponsiveInfoImpl> responsiveInfos = responsiveProvider
								.getResponsives(sreach.keyword, false, minTime,1,
										pageSize);
						responsivelist = responsiveInfos.getList();
						// A short local page triggers a server sync and the same query again, so
						// rows fetched from the server can fill the page.
						if (responsivelist.size() < pageSize) {
							loadRemoteResponsiveInfo(sreach);
							responsivelist = responsiveProvider.getResponsives(sreach.keyword, false, minTime,1,
									pageSize).getList();
						}
					}
					converToAdapterList(responsivelist);
				}
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			if (null != collector) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private String getMaxTime() {
			return null;
		}

		/**
		 * Reads the stored minimum time from the load-time provider, or a fixed early default when
		 * no record exists.
		 */
		private String getMinTime() {
			String minTime;
			LoadTimeImpl loadTimeImpl = DBHelper.getInstance().getProvider(ILoadTimeProvider.class)
							.getLoadTimeImpl(6);
			if (loadTimeImpl != null) {
				minTime = loadTimeImpl.getMintime();
			} else {
				minTime = "1900-01-01 00:00:00";
			}
			return minTime;
		}

		/**
		 * Maps each record to a row item (itemType 0); an update time that fails to parse leaves
		 * update_date unset, and while a keyword is set the id and title are highlighted.
		 */
		private void converToAdapterList(
				List<ResponsiveInfoImpl> responsivelist) {
			if (responsivelist != null) {
				for (ResponsiveInfoImpl responsiveInfo : responsivelist) {
					ResponsiveStateAdapter.ResponsiveAdapterItemBean tbean = new ResponsiveStateAdapter.ResponsiveAdapterItemBean();
					tbean.itemType = 0;
					tbean.responsiveid = responsiveInfo.getResponsiveid();
					tbean.typeid = responsiveInfo.getResponsivetypeid();
					tbean.state = responsiveInfo.getResponsivestate();
					tbean.isdel = responsiveInfo.getIsdel();
					tbean.createtime = responsiveInfo.getCreatetime();
					tbean.finshtime = responsiveInfo.getFinshtime();
					Calendar cal = Calendar.getInstance();
					try {
						cal.setTime(format.parse(responsiveInfo.getUpdatetime()));
						tbean.update_date = Util.showTime(cal, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (responsiveInfo.getUpdatetime() != null) {
						// Commas are turned back to spaces so later time queries compare with
						// plain date-time text.
						tbean.updatetime = responsiveInfo.getUpdatetime().replace(",", " ");
					}
					tbean.atts = responsiveInfo.getAttachmentids();
					tbean.intimity = responsiveInfo.getIntimity();
					tbean.client = responsiveInfo.getClient();
					tbean.title = responsiveInfo.getResponsivetitle();
					tbean.idChar = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, "编号:" + responsiveInfo.getFormatidstr())
							: "编号:" + responsiveInfo.getFormatidstr();
					tbean.titleChar = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, tbean.title)
							: tbean.title;
					tbean.content = responsiveInfo.getResponsivecontent();
					tbean.execid = responsiveInfo.getExecid();
					tbean.responsiveInfo = responsiveInfo;
					tbean.responsiveUsers = responsiveInfo.getUsers();
					tbean.typeList = restypeInfoList;
					tempLoadingList.add(tbean);
				}
			}
		}

		/**
		 * Sends one search request: the bound is the creation time of the last real adapter row
		 * minus one day, so a row created at 10:00 on some day gives 10:00 the day before. A
		 * numeric keyword is also sent as a record id. Rows already in the adapter are skipped.
		 */
		private void queryRemoteResponsiveInfos() {
			String createtime = null;
			if (stateAdapter.getCount() > 1) {
				createtime = stateAdapter.getItem(stateAdapter.getCount() - 2).responsiveInfo.getCreatetime();
				try {
					Date d = sdf.parse(createtime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					cal.add(Calendar.DATE, -1);
					createtime = sdf.format(cal.getTime());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
				// The collector is created before sending so the reply with this packet id can't
				// arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				ResponsivesInfo responsivesInfo = new ResponsivesInfo();
				responsivesInfo.setIsserach(1);
				responsivesInfo.setKeyword(keyword);
				responsivesInfo.setPage(page);
				responsivesInfo.setSize(pageSize);
				responsivesInfo.setAddtimee(createtime);
				if (Util.isNumber(keyword)) {
					try {
						responsivesInfo.setResponsiveid(Integer.parseInt(keyword));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				packet.addItem(responsivesInfo);
				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks for at most the Smack reply timeout; a null or error reply adds no
					// rows.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						ResponsiveInfoPacket responsiveInfoPacket = (ResponsiveInfoPacket) response;
						ResponsiveSearchResultFragment resultFragment = new ResponsiveSearchResultFragment();
						ResponsiveSearchDialog.QueryParams queryParams = new ResponsiveSearchDialog.QueryParams();
						queryParams.restypeInfoList = restypeInfoList;
						resultFragment.setQueryParams(queryParams);
						List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> retresponsivesInfo = resultFragment.getResponsiveInfos(responsiveInfoPacket, keyword);
						for(ResponsiveStateAdapter.ResponsiveAdapterItemBean i: retresponsivesInfo) {
							if(!isKeywordResultInAdapter(i)) {
								tempLoadingList.add(i); 
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != collector) {
						collector.cancel();
					}
				}
			}
		}
		
		/**
		 * Linear scan by record id over the adapter list.
		 */
		private boolean isKeywordResultInAdapter(ResponsiveStateAdapter.ResponsiveAdapterItemBean item) {
			List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> list = stateAdapter.getList();
			for(ResponsiveStateAdapter.ResponsiveAdapterItemBean i : list) {
				// the loading button item carries no responsive info
				if(i.responsiveInfo != null && i.responsiveInfo.getResponsiveid() == item.responsiveInfo.getResponsiveid()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Requests records from the server, sending the maximum time for a down load and the
		 * stored minimum time otherwise, then waits for the reply up to the timeout.
		 */
		private void loadRemoteResponsiveInfo(ResponsiveActivity.ResponsiveSreach sreach) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				ResponsivesInfo responsives = new ResponsivesInfo();
				if (sreach != null) {
					if (sreach.keyword != null) {
						responsives.setKeyword(sreach.keyword);
					}
				}
				if (pullDirection.equals("down")) {
					responsives.setMaxtime(getMaxTime());
				} else {
					responsives.setMintime(getMinTime());
				}
				packet.addItem(responsives);
				IQ response = null;
				try { 
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelled in finally so the collector is released even when sending or
					// waiting throws.
					if (null != collector) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					((ResponsiveInfoPacket) response).getItems();
				}
			}
		}
	}
}
