/*
 * Shows a paged list of requests for one user, fed from a local database cache and from XMPP IQ
 * queries, and lets the list pick a share target. LoadAskTask does all the loading. Callers first
 * set pullDirection, keyword, queryState, queryTagId and page, then start a new task.
 * doInBackground picks a remote keyword search, a remote filtered query or the local provider, and
 * collects rows in tempLoadingList. onPostExecute then merges those rows into list, ahead of the
 * trailing loading item. mIsLoading keeps most triggers from starting a second load while one
 * runs; broadcasts, notifications and clicks all trigger reloads through the same task.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.WRHListCache;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_share.ShareToWorkRequestActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkRequestActivity;
import com.cms.activity.fragment.SubmitRequestReplyTask.OnReplyListener;
import com.cms.activity.utils.ListNumBroadcastReceiver;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.indicatortask.IndicatorTask.OnIndicatorCompleteListener;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.activity.utils.innershare.InnerShareTask.OnInnerShareCompleteListener;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask.LoadRequestDetailListener;
import com.cms.activity.utils.sharetask.ShareToWorkRequestFilesTask;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.RequestStateAdapter.AskAdapterItemBean;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.IndicatorInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.RequestState;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.text.ParseException;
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
import org.jivesoftware.smack.packet.IQ.IqType;

/**
 * 请示列表
 * 
 */
public class AssemblyFragment extends
		NotificationEventBaseFragment implements OnIndicatorCompleteListener,LoadRequestDetailListener {

	/**
	 * Broadcast action whose receiver, registered in onCreateView, puts the pull-to-refresh list
	 * into its refreshing state.
	 */
	public static final String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";

	/**
	 * Argument key for the user whose requests are listed; also passed to RequestDetailActivity
	 * when a row is opened.
	 */
	public static String ASK_USERID_KEY = "userId";
	public static String ASK_USER_LEVEL = "mlevel";

	/**
	 * Backing list shared with the adapter. resetAdapterList leaves one loading item (itemType 1)
	 * as its last element, and updateProgressBarState always writes that last element. Rows are
	 * inserted before it, and an indicator banner may be inserted at index 0. Only an empty,
	 * unfiltered result clears it completely.
	 */
	private List<RequestStateAdapter.AskAdapterItemBean> list;
	/**
	 * Detail reload tasks started by handleNotification, kept so onDestroy can cancel them.
	 */
	private ArrayList<LoadRequestDetailTask> taskList;

	/**
	 *List 每页加载条数
	 */
	private final int pageSize = 10;
	/**
	 * Lower time bound for paging up in getMyRequests: the lasttime of the last real row, or the
	 * current time when there are no rows.
	 */
	private String minTime;

	private RequestStateAdapter stateAdapter;

	private PullToRefreshListView refreshListView;// 请示列表
	private LoadAskTask loadAskTask;
	/**
	 * User whose list is shown, taken from the arguments; compared with iUserId (the logged-in
	 * user) to choose between the local-cache path and the remote query path.
	 */
	private int mUserId;
	private int iUserId;
	private ProgressBar loading_progressbar;
	/**
	 * "down" rebuilds the list from the top in onPostExecute; "up" appends the next page before
	 * the loading item.
	 */
	private String pullDirection = "down";// 加载数据的方向，up=上啦，down=下拉
	/**
	 * True from onPreExecute until onPostExecute; queryByKeyword also sets it before starting its
	 * task, so a click in between is ignored.
	 */
	private boolean mIsLoading;
	/**
	 * Sent only by remote queries. For fastTask, doInBackground sets it to 1 on "down" and
	 * increments it on "up". For keyword searches, the loading-button click increments it before
	 * the load.
	 */
	private int page;//当前页码

	/**
	 * Only cleared, in onPreExecute; nothing else in this class reads it.
	 */
	private ArrayList<Integer> followUserIds = new ArrayList<Integer>();
	private int unReadNotifiNum;
	private TextView tvNotification;
	private int moduleId;
	private String keyword;
	private Activity context;

	private BroadcastReceiver mRefreshReceiver;

	private boolean isShare = false;
	private boolean isInnerShare = false;

	private InnerShareTask innerShareTask;
	private ShareToWorkRequestFilesTask shareToWorkRequestFilesTask;
	private ShareSubmitRequestReplyTask submitRequestReplyTask;
	private InnerShareInfo innerShareInfo;
	private String shareText;
	private ArrayList<String> shareFiles;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat DATE_PARSE2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	private BroadcastReceiver mNumRefreshReceiver;
	private BroadcastReceiver mListNumReceiver;
	private TextView noResult_tv;
	/**
	 * -1 means no state filter; any other value sends the load to fastTask, unless a keyword is
	 * set.
	 */
	private int queryState = -1;
	/**
	 * Reset to true by queryByKeyword and set to false after any load that returns no rows. On an
	 * empty keyword page it chooses between "load more" and "no more" text.
	 */
	private boolean lastKeywordQueryHasResult = true;
	private IndicatorTask indicatorTask;
	private OnReplyListener onReplyListener;
	private OnInnerShareCompleteListener onInnerShareCompleteListener;
	/**
	 * -1 means no tag filter; any other value, like queryState, routes an unfiltered-keyword load
	 * to fastTask.
	 */
	private int queryTagId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onAttach has already stored context, so WRHListCache and the receivers can use it here.
		// list must exist before resetAdapterList fills it and before the adapter gets it. The
		// new-notification listener is only installed when viewing one's own requests. When
		// connected and the cached list belonged to another user, the whole local request table is
		// deleted, so the local query never shows the previous user's rows.
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		mUserId = bundle.getInt(ASK_USERID_KEY);
		bundle.getInt(ASK_USER_LEVEL);
		// adapter
		stateAdapter = new RequestStateAdapter(getActivity());
		list = new ArrayList<RequestStateAdapter.AskAdapterItemBean>();

		// 加载数据
		resetAdapterList();
		stateAdapter.setList(list);

		// 取出当前绑定的ModuleId
		moduleId = bundle.getInt("moduleid");
		registListNumBroadcastReceiver();
		if (iUserId == mUserId) {
			setResponseNotification(
					new NewNotificationListener() {
						@Override
						public void onNewNotification(NotificationInfoImpl info) {
							handleNotification(info);
						}
					}, true,
					4);
		}
		registRefreshNotificationBroadCastReceiver();
		XmppManager xmpp = XmppManager.getInstance();
		if (xmpp.isConnected()&& xmpp.isAuthenticated()) {
			WRHListCache cache = new WRHListCache(context);
			int cuserid = cache.getViewRequestUserId();
			if (mUserId != cuserid) {
				cache.setViewRequestUserId(mUserId);
				// 清除数据库缓存
				IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
				requestProvider.deleteAll();
			}
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * An "AddRequest" notification reloads from the top, but only when the list is scrolled to the
	 * first row and idle, so a reader's scroll position is not disturbed. "EditUser" and
	 * "DelAlertUsers" reload one request's detail, and only while RequestActivity is in front. The
	 * row is found with indexOf on a probe bean that holds only requestId, so it matches only
	 * through the bean's equals.
	 */
	private void handleNotification(NotificationInfoImpl info){
		String operation = info.getJsonMessage().getOperate();
		if ("AddRequest"
				.equalsIgnoreCase(operation)) {
			if (refreshListView != null && refreshListView.getRefreshableView().getFirstVisiblePosition() == 0 && !mIsLoading) {
				pullDirection = "down";
				loadAskTask = new LoadAskTask(0);
				loadAskTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, "");

			}
		} else if ("EditUser"
				.equalsIgnoreCase(operation)
				|| "DelAlertUsers".equalsIgnoreCase(operation)) {
			Activity activity = ActivityStack.getInstance().getCurrentActivity();
			if (activity instanceof RequestActivity) {
				AskAdapterItemBean item = new AskAdapterItemBean();
				item.requestId = info.getDataId();
				int index = stateAdapter.getList().indexOf(item);
                if (index >= 0) {
                    RequestInfoImpl mTaskInfo = stateAdapter.getItem(index).requestInfo;
                    //1:请求某1个请示详情
                    LoadRequestDetailTask loadTask = new LoadRequestDetailTask(mTaskInfo, XmppManager.getInstance().getUserId(), this);
                    loadTask.startTask();
                    if (taskList == null) {
                        taskList = new ArrayList<LoadRequestDetailTask>();
                    }
                    taskList.add(loadTask);
                }
			}
		}
	}

	/**
	 * Reloads from the top on either notification action, unless the extra "isNeedRefresh" is
	 * false (it defaults to true). It also skips the reload when the list is scrolled down or a
	 * keyword search is active. A running load is cancelled, and its onCancelled is also called
	 * directly so its packet collector is cancelled at once. Registered on the host activity;
	 * unregistered in onDestroy.
	 */
	public void registRefreshNotificationBroadCastReceiver() {
		mNumRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
						|| "ACTION_REFRESH_NOTIFICATION".equals(action)) {
					boolean isNeedRefresh = intent.getBooleanExtra("isNeedRefresh", true);
					if (isNeedRefresh) {
						if (refreshListView != null) {
						ListView listView = refreshListView.getRefreshableView();
							if (listView.getFirstVisiblePosition() == 0 && Util.isNullOrEmpty(keyword)) {
								if (loadAskTask != null) {
									loadAskTask.cancel(true);
									loadAskTask.onCancelled();
								}
								pullDirection = "down";
								if (Util.isNullOrEmpty(keyword)) {
									loadAskTask = new LoadAskTask(0);
									loadAskTask.executeOnExecutor(
											ThreadUtils.THREAD_POOL_EXECUTOR,
											"");
								}
							}
						}
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
		mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
		context.registerReceiver(mNumRefreshReceiver, mFilter);
	}

	/**
	 * Passes badge counts to the adapter only when the broadcast's item number equals this
	 * fragment's moduleId; unregistered in onDestroy through the same activity stored as context.
	 */
	private void registListNumBroadcastReceiver() {
        mListNumReceiver = new ListNumBroadcastReceiver(
                new ListNumBroadcastReceiver.OnNoticeNumLitener() {
                    @Override
                    public void showBadgeNum(int num, int mitemNum, int visible) {
                        if (mitemNum == moduleId && stateAdapter != null) {
                            stateAdapter.showBadgeNum(num, mitemNum, visible);
                        }
                    }
                });
        getActivity().registerReceiver(mListNumReceiver, new IntentFilter("com.mos.action.NOTICE.NUM"));
    }


	/**
	 * Stores the activity before onCreate runs. Share host activities are cast to the reply or
	 * inner-share listener that share() passes on to its tasks.
	 */
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		if (activity instanceof ShareToWorkRequestActivity) {
			onReplyListener = (OnReplyListener) activity;
		}
		if(activity instanceof InnerShareToWorkRequestActivity){
			onInnerShareCompleteListener =(OnInnerShareCompleteListener)activity;
		}
		super.onAttach(activity);
	}

	/**
	 * Pull-to-refresh stays disabled until the first load completes; onPostExecute then enables
	 * pulling from the start, except during keyword searches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_state, container,
				false);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pulllistview_ask);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		refreshListView.setMode(Mode.DISABLED);
		refreshListView.setAdapter(stateAdapter);
		// A manual pull reloads from the top and clears the unread banner; it does nothing while a
		// load is running.
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					pullDirection = "down";
					loadAskTask = new LoadAskTask(0);
					loadAskTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, "");
					tvNotification.setText("");
					tvNotification.setVisibility(View.GONE);
					unReadNotifiNum = 0;
				}
			}
		});

		setListOnLastItemVisibleListener();
		refreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions run one ahead of adapter indices, hence position - 1.
						// Clicks on the loading item (itemType 1) are ignored.
						RequestStateAdapter.AskAdapterItemBean ttb = stateAdapter
								.getItem(position - 1);

						if (ttb.itemType != 1) {							
							// In share mode a click only marks the row as the share target for
							// share().
							if(isShare){
								stateAdapter.selectShareItem(position-1);
							}else{
								// 打开请示处理
								AskCommon.RequestIntentParam paramIntent = new AskCommon.RequestIntentParam();
								paramIntent.requestId= ttb.requestId;
								// 请示任务请求的状态
								paramIntent.requestState= ttb.state;
								// Sender and receiver are the first user of each role list; both
								// ids go to the detail screen.
								int sendUserId = ttb.users.get(
										RequestUserRole.REQUESTUSER.getValue()).get(0).getUserId();
								int receiveUserId = ttb.users.get(
										RequestUserRole.BEIREQUESTUSER.getValue()).get(0).getUserId();
								// 当前用户在请示中的角色
								paramIntent.userRole = ttb.userRole;
								// 发送人的UserId
								paramIntent.senderUserId = sendUserId;
								// 接收人的UserId
								paramIntent.receiverUserId = receiveUserId;

								paramIntent.client = ttb.requestInfo.getClient();

								// The row's unread tip count is cleared locally before the detail
								// screen opens, while the original count is still passed in the
								// intent.
								int tipCount = ttb.requestInfo.getNewTipCount();
								if (tipCount > 0) {
									ttb.requestInfo.setNewTipCount(0);
									ttb.loadingState = 0;
									stateAdapter.notifyDataSetChanged();
								}
								Intent intent = new Intent();
								intent.putExtra("tipCount", tipCount);
								intent.putExtra(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, paramIntent);
								intent.putExtra(AssemblyFragment.ASK_USERID_KEY, mUserId);

								intent.setClass(getActivity(), RequestDetailActivity.class);
								startActivity(intent);
								context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
							}
						}
					}
				});

		setProgressBarClickListener();

		// Tied to the view's lifetime because it touches refreshListView; unregistered in
		// onDestroyView.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshListView.setRefreshing();
			}
		};
		context.registerReceiver(mRefreshReceiver, new IntentFilter(
				ACTION_ASK_LIST_REFRESH));
		// 点击提示框，刷新列表
		tvNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshListView.setSelection(0);
				if (!mIsLoading) {
					pullDirection = "down";
					loadAskTask = new LoadAskTask(0);
					loadAskTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, "");
				}
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
				unReadNotifiNum = 0;
			}
		});
		return view;
	}
	
	
	/**
	 * Switches to a state filter and drops any tag filter. The list is cut back to the loading
	 * item and page reset to 1; setRefreshing then drives the refresh listener to load from the
	 * top. With an empty keyword, doInBackground then calls fastTask.
	 */
	public void queryData(int queryState) {
		this.queryState = queryState;
		queryTagId = -1;
		resetAdapterList();
		page = 1;
		pullDirection = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof RequestActivity) {
			((RequestActivity)context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * An empty keyword restores normal paging: last-item auto-load returns and the list is
	 * refreshed. A non-empty keyword disables pulling and auto-load, so further pages come only
	 * from the loading-button click. When connected, the server search runs (queryRemoteKeyword
	 * 1). Offline, only one's own list is searched, in the local database, and for another user's
	 * list nothing is loaded.
	 */
	public void queryByKeyword(String keyword) {
		this.keyword = keyword;
		lastKeywordQueryHasResult = true;
		queryState = -1;
		queryTagId = -1;
		pullDirection = "down";
		page = 1;
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar.setVisibility(View.VISIBLE);
		refreshListView.setMode(Mode.DISABLED);
		resetAdapterList();
		stateAdapter.clear();
		setProgressBarClickListener();
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			refreshListView.setRefreshing();
			return;
		}
		refreshListView.setOnLastItemVisibleListener(null);
		if(loadAskTask != null){
			loadAskTask.cancel(true);
		}
		mIsLoading = true;
		XmppManager xmpp = XmppManager.getInstance();
		int queryRemoteKeyword = (xmpp.isConnected() && xmpp.isAuthenticated()) ? 1 : 0;
		loadAskTask = new LoadAskTask(queryRemoteKeyword);
		loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, "");
	}
	
	/**
	 * Same reset as queryData, but filters by tag and clears the state filter; the empty-list
	 * guide is turned off on WorkTaskActivity hosts.
	 */
	public void queryByTagId(int tagId) {
		queryTagId = tagId;
		queryState = -1;
		resetAdapterList();
		page = 1;
		pullDirection = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof WorkTaskActivity) {
			((WorkTaskActivity)context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * Leaves list holding only a fresh loading item in state 0, which keeps the "last element is
	 * the loading item" rule.
	 */
	private void resetAdapterList() {
		list.clear();

		AskAdapterItemBean tbean = new AskAdapterItemBean();
		tbean.itemType = 1;
		tbean.loadingState = 0;
		tbean.loadingText = LoadingText.getLoadingText(context);
		list.add(tbean);
	}

	/**
	 * Writes the last element, which must be the loading item, so list must not be empty. Code
	 * here uses state 0 while loading and -1 when idle; a null tip keeps the old text.
	 */
	private void updateProgressBarState(int state, String loadingTip) {
		list.get(list.size() - 1).loadingState = state;
		if (loadingTip != null) {
			list.get(list.size() - 1).loadingText = loadingTip;
		}
	}

	/**
	 * Undoes what onCreate registered and cancels the list load, the indicator task and every
	 * detail reload task still held.
	 */
	@Override
	public void onDestroy() {
		if (mNumRefreshReceiver != null) {
			context.unregisterReceiver(mNumRefreshReceiver);
			mNumRefreshReceiver = null;
		}
		if (mListNumReceiver != null) {
			context.unregisterReceiver(mListNumReceiver);
			mListNumReceiver = null;
		}
		if (loadAskTask != null) {
			loadAskTask.cancel(true);
			loadAskTask.onCancelled();
		}

		if(indicatorTask != null){
			indicatorTask.cancleTask();
		}
		if(taskList != null){
			for(LoadRequestDetailTask task:taskList){
				if(task != null){
					task.cancel(true);
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load runs 200 ms later, posted to the list view, with pullDirection still at
		// its initial "down".
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAskTask = new LoadAskTask(0);
				loadAskTask.executeOnExecutor(
						ThreadUtils.THREAD_POOL_EXECUTOR, "");
			}
		}, 200);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Starts an "up" load when the last row scrolls into view, unless a load is running;
	 * queryByKeyword removes this listener for keyword searches.
	 */
	private void setListOnLastItemVisibleListener() {
		refreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!mIsLoading) {
							pullDirection = "up";
							loadAskTask = new LoadAskTask(0);
							loadAskTask.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, "");
						}
					}
				});
	}

	/**
	 * For keyword searches the page number is advanced here, because the server search is
	 * page-based; other loads set their own bounds in doInBackground.
	 */
	private void setProgressBarClickListener() {
		stateAdapter
				.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {
					@Override
					public void onLoadingBtnClick() {
						if (mIsLoading)
							return;
						pullDirection = "up";
						if (!Util.isNullOrEmpty(keyword)) {
							page++;
						}
						loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0: 1);
						loadAskTask.executeOnExecutor(
								ThreadUtils.THREAD_POOL_EXECUTOR, "");
					}
				});
	}

	/**
	 * Only stores the keyword; the next load started by any trigger uses it.
	 */
	public void setQueryKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * One load per instance. doInBackground fills tempLoadingList off the UI thread, and
	 * onPostExecute merges it into list on the UI thread. collector holds the pending reply wait
	 * so onCancelled can cancel it.
	 */
	class LoadAskTask extends
			AsyncTask<String, Void, String> {

		private PacketCollector collector;
		private final List<RequestStateAdapter.AskAdapterItemBean> tempLoadingList = new ArrayList<RequestStateAdapter.AskAdapterItemBean>();
		/**
		 * 1 sends the load to the server keyword search; 0 lets doInBackground choose between
		 * fastTask and the local provider.
		 */
		private int queryRemoteKeyword = 0;

		public LoadAskTask(int queryRemoteKeyword){
			this.queryRemoteKeyword = queryRemoteKeyword;
		}


		@Override
		protected void onPreExecute() {
			// A disconnected client only shows a toast here; each loading path checks the
			// connection again and returns with no rows.
			XmppManager xmpp = XmppManager.getInstance();
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				Toast.makeText(getActivity(), "服务器已断开连接!",
						Toast.LENGTH_SHORT).show();
			}
			mIsLoading = true;
			followUserIds.clear();
			tempLoadingList.clear();
			// Paging up shows the loading text on the loading item while the task runs; a "down"
			// load keeps the current rows until it finishes.
			if (pullDirection.equals("up")) {
				updateProgressBarState(0, LoadingText.getLoadingText(context));
				stateAdapter.setList(list);
				stateAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			refreshListView.setMode(Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(keyword)) {
				refreshListView.setMode(Mode.DISABLED);
			}
			mIsLoading = false;
			refreshListView.onRefreshComplete();
			// A "down" load drops the old rows only now, so they stay on screen during the load.
			// Without a keyword, the indicator query is also started and may add a banner row at
			// index 0.
			if (pullDirection.equals("down")) {
				resetAdapterList();
				if(Util.isNullOrEmpty(keyword)){
					indicatorTask = new IndicatorTask(AssemblyFragment.this);
					indicatorTask.execute(4);
				}
			}
			if (tempLoadingList.size() > 0) {
				// New rows go before the loading item. For example, with list [r1, r2, loading]
				// (size 3), four new rows are inserted at index 2 and the loading item ends at
				// index 6.
				list.addAll(list.size() - 1, tempLoadingList);
				if(!Util.isNullOrEmpty(keyword)){
					updateProgressBarState(-1, "点击加载更多");
				}else{
					// A short page means the end was reached: with pageSize 10, seven new rows set
					// the "no more" text. Keyword results always offer "load more" instead.
					if (tempLoadingList.size() < pageSize) {
						updateProgressBarState(-1, getActivity().getResources()
								.getString(R.string.list_nomore));
					}
				}
				noResult_tv.setVisibility(View.GONE);
				if (context instanceof RequestActivity) {
					((RequestActivity)context).showEmptyListGuide(false);
				}
			} else {
				if (tempLoadingList.size() < pageSize) {
					updateProgressBarState(-1, getActivity().getResources()
							.getString(R.string.list_nomore));
				} else {
					updateProgressBarState(-1, "点击加载更多");
				}
				// Only the loading item is left. A keyword search keeps it and picks its text from
				// lastKeywordQueryHasResult. Otherwise the list is emptied, the no-result text
				// shown, and the empty guide shown only when no state filter is set.
				if (list.size() == 1) {
					if(!Util.isNullOrEmpty(keyword)){
						if(lastKeywordQueryHasResult){
							updateProgressBarState(-1, "点击加载更多");
						}else{
							if(context != null){
								Resources res = context.getResources();
								if(res != null){
									updateProgressBarState(-1, res.getString(R.string.list_nomore));
								}
							}
						}
					}else{
						list.clear();
						stateAdapter.clear();
						noResult_tv.setVisibility(View.VISIBLE);
						if (context instanceof RequestActivity) {
							if(queryState == -1){
								((RequestActivity)context).showEmptyListGuide(true);
							}
						}
					}
				} else {
					noResult_tv.setVisibility(View.GONE);
					if (context instanceof RequestActivity) {
						((RequestActivity)context).showEmptyListGuide(false);
					}
				}
			}
			stateAdapter.setList(list);
			stateAdapter.notifyDataSetChanged();
			// Recorded after the list update so the check at 615 on the next empty load sees
			// whether this load found anything.
			if (tempLoadingList == null || tempLoadingList.size() <= 0) {
				lastKeywordQueryHasResult = false;
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Routing example: with an empty keyword, queryState 2 and pullDirection "up", page is
			// incremented and fastTask runs. With an empty keyword, no filters and one's own list,
			// getMyRequests runs. With a keyword and queryRemoteKeyword 0, one's own list is
			// searched locally and another user's gets nothing.
			if (queryRemoteKeyword == 1) {
				queryRemoteResponsiveInfos();
			} else {
				if(Util.isNullOrEmpty(keyword)
						&& (queryState != -1
						|| queryTagId !=-1
						|| iUserId != mUserId )){
					if(pullDirection.equals("down")){
						page = 1;
					}else{
						page++;
					}
					fastTask(queryState, queryTagId);
				}else if(iUserId == mUserId){
					getMyRequests(mUserId);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Cancels the packet collector of any pending server query; cancelling alone does not
			// do this.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private IRequestProvider getIRequestProvider() {
			IRequestProvider requestProvider = DBHelper.getInstance()
					.getProvider(IRequestProvider.class);
			return requestProvider;
		}

		/**
		 * Reads the newer bound from the load-time record stored under key 2; null when no record
		 * exists yet. getMinTime reads the older bound from the same record.
		 */
		private String getMaxTime() {
			ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
					.getProvider(ILoadTimeProvider.class);
			LoadTimeImpl loadTimeImpl = loadTimeProvider
					.getLoadTimeImpl(2);
			String maxTime = null;
			if (loadTimeImpl != null) {
				maxTime = loadTimeImpl.getMaxtime();
			}
			return maxTime;
		}
		
		private String getMinTime() {
			ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
					.getProvider(ILoadTimeProvider.class);
			LoadTimeImpl loadTimeImpl = loadTimeProvider
					.getLoadTimeImpl(2);
			String minTime = null;
			if (loadTimeImpl != null) {
				minTime = loadTimeImpl.getMintime();
			}
			return minTime;
		}

		/**
		 * Only reached when iUserId equals mUserId, so the rows listed are the logged-in user's
		 * own. With a keyword, the local provider is searched in one call with no time bound and
		 * no page size.
		 */
		private void getMyRequests(int userId) {
			IRequestProvider requestProvider = getIRequestProvider();
			// 作为发起者
			int userStatus1 = RequestUserRole.REQUESTUSER.getValue();
			// 作为接受者
			int userStatus2 = RequestUserRole.BEIREQUESTUSER.getValue();

			List<RequestInfoImpl> requestlist = null;
			if(!Util.isNullOrEmpty(keyword)){
				DbResult<RequestInfoImpl> requestInfos = requestProvider.getMyRequests(userId,
						userStatus1, userStatus2, true, null, 0,0, queryState, keyword);
				requestlist = requestInfos.getList();
				
				converToAdapterList(requestlist);
			}else{
				// A "down" load first asks the server for requests newer than the stored bound,
				// then reads the bound again. When there is still none, a time one year ahead is
				// used, so the page of pageSize rows starts from the newest cached request.
				if(pullDirection.equals("down")){
					String maxTime = getMaxTime();
					loadRemoteRequestInfo(maxTime);
					maxTime = getMaxTime();
					if (Util.isNullOrEmpty(maxTime)) {
						Calendar tempCal = Calendar.getInstance();
						tempCal.add(Calendar.YEAR, 1);
						maxTime = format.format(tempCal.getTime());
					}
					DbResult<RequestInfoImpl> requestInfos = requestProvider.getMyRequests(userId,
							userStatus1, userStatus2, true, maxTime, 1,pageSize, queryState, keyword);
					requestlist = requestInfos.getList();
				}else{
					// The second-to-last element is the last real row. For example, with ten rows
					// plus the loading item (size 11), index 9 supplies minTime.
					if (list.size() > 1) {
						minTime = list.get(
								list.size() - 2).lasttime;
					}else{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
						minTime = format.format(Calendar.getInstance().getTime());
					}
					DbResult<RequestInfoImpl> requestInfos = requestProvider.getMyRequests(userId,
							userStatus1, userStatus2, false, minTime, 1,pageSize, queryState, keyword);
					requestlist = requestInfos.getList();
					// When the cache holds less than a full page below minTime, older requests are
					// requested from the server using the stored lower bound, and the same local
					// query is run again.
					if(requestlist.size() < pageSize){
						String tminTime = getMinTime();
						loadRemoteRequestInfo(tminTime);
						requestlist = requestProvider.getMyRequests(userId,
								userStatus1, userStatus2, false, minTime, 1, pageSize, queryState, keyword).getList();
					}
				}
				
				converToAdapterList(requestlist);
			}
		}

		/**
		 * Turns provider rows into adapter beans and appends them to tempLoadingList. With a
		 * keyword, the id label and title are highlighted through changeTextBgColor.
		 */
		private void converToAdapterList(List<RequestInfoImpl> requestlist) {
			if (requestlist != null) {
				for (RequestInfoImpl requestInfo : requestlist) {
					RequestStateAdapter.AskAdapterItemBean tbean = new RequestStateAdapter.AskAdapterItemBean();
					tbean.itemType=(0);
					tbean.update_date = getDate(requestInfo.getLastTime());
					tbean.addtime= requestInfo.getAddTime();
					tbean.finishdate= requestInfo.getFinishDate();
					tbean.replydate= requestInfo.getReplyDate();
					tbean.lasttime= requestInfo.getLastTime();

					tbean.state= requestInfo.getState();

					tbean.requestId= requestInfo.getId();

					tbean.requestIdChar = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter
							.changeTextBgColor(
									keyword,
									"编号:"
									+ requestInfo.getFormatidstr()) : "编号:"
											+ requestInfo.getFormatidstr();
									tbean.title = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter
											.changeTextBgColor(keyword,
													requestInfo.getTitle()) : requestInfo
															.getTitle();
									tbean.content = requestInfo.getContent();
									tbean.users = requestInfo.getUsers();
									tbean.stateText= requestInfo.getStatetext();

									// Missing role lists leave the ids at 0. The viewer's role is
									// sender when the first requester matches iUserId, receiver
									// when the first requested user matches, and assistor
									// otherwise.
									int sendUserId = 0;
									int receiveUserId = 0;

									if (tbean.users != null) {
										// 提请人
										List<RequestUserInfoImpl> tusers = tbean.users.get(RequestUserRole.REQUESTUSER.getValue());
										if (tusers != null && tusers.size() > 0) {
											sendUserId = tusers.get(0).getUserId();
										}
										// 被提请人
										List<RequestUserInfoImpl> tusers2 = tbean.users.get(RequestUserRole.BEIREQUESTUSER.getValue());
										if (tusers2 != null && tusers2.size() > 0) {
											receiveUserId = tusers2.get(0).getUserId();
										}
									}

									if (sendUserId == iUserId) {
										tbean.userRole= RequestUserRole.REQUESTUSER.getValue();// 提请人
									} else if (receiveUserId == iUserId) {
										tbean.userRole= RequestUserRole.BEIREQUESTUSER.getValue();// 被提请人
									} else {
										tbean.userRole= RequestUserRole.ASSISTOR_REQUEST_USER.getValue();
									}
									tbean.requestInfo = requestInfo;
									tempLoadingList.add(tbean);
				}	
			}
		}

		/**
		 * Sends a RequestPacket with the logged-in user id and the time as max time ("down") or
		 * min time ("up"). It waits for the reply with the same packet id up to Smack's reply
		 * timeout. Send errors are only logged, and the collector is always cancelled. Callers
		 * then read the local provider again.
		 */
		private void loadRemoteRequestInfo(String time) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return;
			}
			XMPPConnection conn = xm.getConnection();			

			// 创建packet collector
			RequestPacket packet = new RequestPacket();
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			RequestsInfo requests = new RequestsInfo();
			requests.setUserId(iUserId);

			if(pullDirection.equals("down")){
				requests.setMaxTime(time);
			}else{
				requests.setMinTime(time);
			}
			packet.addItem(requests);

			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response == null) {
				return;
			}
			if (response.getType() == IqType.ERROR) {
				return;
			}
			RequestPacket tp = (RequestPacket) response;
			tp.getItems();

		}
		
		/**
		 * Server keyword search for mUserId: the given page, 10 rows per page. A numeric keyword
		 * is also sent as a request id, e.g. "1024" sets id 1024. Rows already in the adapter are
		 * skipped, so a page overlapping earlier results adds only new requests.
		 */
		private void queryRemoteResponsiveInfos() {
			String updatetime = null;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return;
			}
			XMPPConnection connection = xmpp.getConnection();

			RequestsInfo tasks = new RequestsInfo();
			tasks.setUserId(mUserId);
			tasks.setIsSearch(1);
			tasks.setKeyWord(keyword);
			tasks.setPage(page);
			tasks.setSize(10);
			tasks.setFinishDateE(updatetime);
			
			if(Util.isNumber(keyword)){
				try {
					tasks.setId(Integer.parseInt(keyword));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			
			RequestPacket packet = new RequestPacket();
			packet.addItem(tasks);
			IQ response = null;
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} finally {
				if (collector != null) {
					collector.cancel();
					collector = null;
				}
			}

			if (response == null) {
				return;
			}
			if (response.getType() == IqType.ERROR) {
				return;
			}
			RequestPacket requestPacket = (RequestPacket) response;
			RequestSearchResultFragment rf = new RequestSearchResultFragment();
			List<RequestStateAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
			for (RequestStateAdapter.AskAdapterItemBean i : res) {
				if(!isKeywordResultInAdapter(i)){
					tempLoadingList.add(i);
				}
			}
		}

		/**
		 * Linear scan matching on requestInfo id; adapter rows with no requestInfo, such as the
		 * loading item, never match.
		 */
		private boolean isKeywordResultInAdapter(RequestStateAdapter.AskAdapterItemBean item) {
			List<RequestStateAdapter.AskAdapterItemBean> list = stateAdapter.getList();
			boolean f  = false;
			for (RequestStateAdapter.AskAdapterItemBean i : list) {
				if (i.requestInfo != null && i.requestInfo.getId() == item.requestInfo.getId()) {
					f = true;
					break;
				}
			}
			return f;
		}
		
		/**
		 * Server query with the state filter as fast, the tag id, the current page and 10 rows per
		 * page; it waits up to 50000 ms for the reply. Results are appended without checking for
		 * duplicates.
		 */
		private void fastTask(int queryState,int queryTagId){
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return;
			}
			XMPPConnection connection = xmpp.getConnection();

			RequestsInfo tasks = new RequestsInfo();
			tasks.setUserId(mUserId);
			tasks.setIsSearch(1);
			tasks.fast=queryState;
			tasks.setPage(page);
			tasks.setSize(10);
			tasks.setTagid(queryTagId);
			RequestPacket packet = new RequestPacket();
			packet.addItem(tasks);
			IQ response = null;
			try {
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				connection.sendPacket(packet);
				response = (IQ) collector.nextResult(50000L);
			} finally {
				if (collector != null) {
					collector.cancel();
					collector = null;
				}
			}

			if (response == null) {
				return;
			}
			if (response.getType() == IqType.ERROR) {
				return;
			}
			RequestPacket requestPacket = (RequestPacket) response;
			RequestSearchResultFragment rf = new RequestSearchResultFragment();
			List<RequestStateAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
			tempLoadingList.addAll(res);
		}
	}

	/**
	 * Parses the start of the string as "yyyy-MM-dd HH:mm:ss"; parse(String) need not use the
	 * whole text, so a trailing ".SSS" still parses. An unparseable value is returned unchanged.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
			return datetime;
		}
		return Util.showTime(cal, "");
	}

	/**
	 * Arguments are read back in onCreate; moduleid also filters the badge broadcasts.
	 */
	public static AssemblyFragment newInstance(int userId,int mLevel, int moduleId) {
		AssemblyFragment fragment = new AssemblyFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, userId);
		args.putInt(ASK_USER_LEVEL, mLevel);
		args.putInt("moduleid", moduleId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Lists the logged-in user's requests; share mode starts only when setShareText or
	 * setShareFiles is called.
	 */
	public static AssemblyFragment newInstanceFromShare(int moduleId) {
		AssemblyFragment fragment = new AssemblyFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
		args.putInt("moduleid", moduleId);
		fragment.setArguments(args);		
		return fragment;
	}
	
	/**
	 * The share flags and share info are set directly on the instance, not in the arguments
	 * bundle.
	 */
	public static AssemblyFragment newInstanceFromInnerShare(InnerShareInfo innerShareInfo, int moduleId) {
		AssemblyFragment fragment = new AssemblyFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
		args.putInt("moduleid", moduleId);
		fragment.isInnerShare = true;
		fragment.isShare = true;
		fragment.innerShareInfo = innerShareInfo;
		fragment.setArguments(args);		
		return fragment;
	}

	public void share() {
		// A target must be selected first. Only the receiver of a request still in the New state
		// is refused, with a toast.
		RequestStateAdapter.AskAdapterItemBean ttb = stateAdapter.getSelectShareItem();
		if (ttb == null) {
			Toast.makeText(getActivity(), "请选择要分享的目标请示", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		boolean canShare = true;		
		if(ttb.userRole == RequestUserRole.BEIREQUESTUSER.getValue()
				&& RequestState.New.getValue() == ttb.requestInfo.getState()){
			canShare = false;
		}		
		if(!canShare){
			Toast.makeText(getActivity(), "您未接受请求,无法分享", Toast.LENGTH_SHORT).show();
		}else{
			// Inner shares send the selected request id, cast to int, as the target. Otherwise the
			// text and the files are each sent by their own task when present, so both may run for
			// one share.
			if(isInnerShare){
				innerShareTask = new InnerShareTask(getActivity(), onInnerShareCompleteListener);
				innerShareInfo.setTargetId((int) ttb.requestId);
				innerShareTask.execute(innerShareInfo);
			}else{
				if(shareText != null){
					submitRequestReplyTask = new ShareSubmitRequestReplyTask(getActivity(),
							0, false);
					submitRequestReplyTask.setReplyListener(onReplyListener);
					submitRequestReplyTask.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR,
							Long.toString(ttb.requestId), shareText, null,
							null);
				
				}
				if(shareFiles != null){
					shareToWorkRequestFilesTask = new ShareToWorkRequestFilesTask(
							getActivity(), onReplyListener, ttb.requestId);
					shareToWorkRequestFilesTask.execute(shareFiles);
				}
			}			
			
		}

	}
	

	/**
	 * Setting share text or files turns on share mode, so row clicks select a target instead of
	 * opening details.
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
		isShare = true;
	}

	public void setShareFiles(ArrayList<String> shareFiles) {
		this.shareFiles = shareFiles;
		isShare = true;
	}

	/**
	 * Cancels the share tasks and removes the refresh receiver registered in onCreateView, before
	 * the view goes away.
	 */
	@Override
	public void onDestroyView() {
		if (submitRequestReplyTask != null) {
			submitRequestReplyTask.cancel(true);
		}
		if(shareToWorkRequestFilesTask != null){
			shareToWorkRequestFilesTask.cancleTask();
		}
		if (mRefreshReceiver != null) {
			context.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}





	@Override
	public void onIndicatorComplete(IndicatorInfo info) {
		if(info != null){
			// The count is need count minus true count, e.g. 5 needed and 3 done gives "提出2个请示。".
			// The red span runs from just after the first "出" to the first "个", covering the
			// number.
			String temp = String.format(getResources().getString(R.string.work_indicator_new_top), info.getEnddate(), "提出" + (info.getNeedcount() - info.getTruecount() ) + "个请示。");
			SpannableString spanTextTop = new SpannableString(temp);
			spanTextTop.setSpan(new ForegroundColorSpan(Color.RED),
					temp.indexOf("出") + 1, temp.indexOf("个"),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// A banner row is added only when requests remain. It is inserted at index 0 of list,
			// given to the adapter, and passed to RequestActivity hosts.
			if(stateAdapter != null && info.getNeedcount()-info.getTruecount() > 0){
				AskAdapterItemBean item = new AskAdapterItemBean();
				item.spanTextTop = spanTextTop;
				list.add(0, item);
				stateAdapter.addIndicator(item);
				if (context instanceof RequestActivity) {
					((RequestActivity)context).showEmptyIndicatorText(item);
				}

			}
		}
	}

	/**
	 * Removes the row for the loaded request when the loader reports isFinishActivity. The row is
	 * found by requestId the same way as in handleNotification; otherwise nothing changes.
	 */
	@Override
	public void onLoadRequestDetailFinish(RequestInfoImpl result,boolean isFinishActivity) {
		if(isFinishActivity){
			AskAdapterItemBean item = new AskAdapterItemBean();
			item.requestId = result.getId();
			int index = stateAdapter.getList().indexOf(item);
            if (index >= 0) {
                stateAdapter.remove(index);
                stateAdapter.notifyDataSetChanged();
			}
		}
	}
}
