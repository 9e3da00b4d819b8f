/*
 * Shows a paged list of work requests for one user, loaded over XMPP by the inner LoadAskTask and
 * filled into RequestStateAdapter through the shared list field. Loads start from pull-to-refresh,
 * scrolling to the end, the footer button, notifications, broadcasts and the public query methods.
 * Each trigger sets pullDirection first, because the task reads it on the background thread and
 * again in onPostExecute. The mIsLoading flag keeps most triggers from starting a second load
 * while one runs. In share mode, clicking a row selects it as the target for share() instead of
 * opening the request detail.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_share.ShareToWorkRequestActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkRequestActivity;
import com.cms.activity.fragment.AskCommon.RequestIntentParam;
import com.cms.activity.fragment.SubmitRequestReplyTask.OnReplyListener;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.tasks.GetLoseGratuityUserTask;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.indicatortask.IndicatorTask.OnIndicatorCompleteListener;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask.LoadRequestDetailListener;
import com.cms.activity.utils.sharetask.ShareToWorkRequestFilesTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.RequestStateAdapter.AskAdapterItemBean;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.RequestInfoImpl;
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

public class RequestFragment extends NotificationEventBaseFragment implements OnIndicatorCompleteListener, LoadRequestDetailListener{
	/**
	 * Action string for a broadcast that makes the list refresh; the receiver created in
	 * onCreateView listens for it.
	 */
	public static final String ACTION_ASK_LIST_REFRESH="ACTION_ASK_LIST_REFRESH";//刷新我的请示列表
	/**
	 * Static, so it holds the red packet task built by the most recently created view of any
	 * instance.
	 */
	static WeilingRedPacketInfoTask weilingRedPacketInfoTask;
	
	private Activity context;
	private RequestStateAdapter stateAdapter;
	/**
	 * Owner of the list being shown, read from the arguments; it differs from iUserId when another
	 * user's requests are viewed.
	 */
	private int mUserId;
	/**
	 * Logged-in user; when it equals mUserId the fragment treats the list as the user's own, which
	 * enables notifications and the time-based getMyRequests path.
	 */
	private int iUserId;
	private PullToRefreshListView refreshListView;
	/**
	 * Backing list handed to the adapter; resetAdapterList rebuilds it as a single footer item,
	 * and loaded rows are inserted in front of that footer.
	 */
	private List<AskAdapterItemBean> list;
	private TextView tvNotification;// 通知条
	private IndicatorTask indicatorTask;
	private LoadAskTask loadAskTask;
	private int moduleId;
	/**
	 * Detail reloads started by notifications, kept so onDestroy can cancel them.
	 */
	private ArrayList<LoadRequestDetailTask> taskList;
	/**
	 * Lasttime of the oldest loaded row, sent as the lower bound when the own list pages upward.
	 */
	private String minTime;

	public static String ASK_USERID_KEY = "userId";
	public static String ASK_USER_LEVEL = "mlevel";
	private BroadcastReceiver mRefreshReceiver;
	private ProgressBar loading_progressbar;
	private boolean mIsLoading;
	/**
	 * One-based page for keyword and filter queries; the query methods reset it to 1, and later
	 * loads increment it in setProgressBarClickListener or doInBackground depending on the mode.
	 */
	private int page;
	private String keyword;
	private int unReadNotifiNum;
	/**
	 * Cleared after any load that adds no rows and reset by queryByKeyword; it picks the footer
	 * text when a keyword search has nothing to show.
	 */
	private boolean lastKeywordQueryHasResult = true;
	/**
	 * A non-keyword load returning fewer rows than this is taken as the last page.
	 */
	private final int pageSize = 10;// 每页多少条数据
	/**
	 * "down" reloads from the newest entries and rebuilds the list; "up" appends the next older
	 * page.
	 */
	private String pullDirection = "down";// 刷新的方式，还是上拉下拉
	private ArrayList<Integer> followUserIds = new ArrayList<Integer>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * Parses the input of getDate.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat DATE_PARSE2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	private boolean isShare = false;// 是否为分享模式，点击条目时选择分享目标
	private ShareSubmitRequestReplyTask submitRequestReplyTask;
	private String shareText;
	private ArrayList<String> shareFiles;
	private OnReplyListener onReplyListener;
	private TextView noResult_tv;
	private ShareToWorkRequestFilesTask shareToWorkRequestFilesTask;
	private BroadcastReceiver mReLoginRefreshReceiver;
	private boolean isInnerShare = false;
	private InnerShareTask.OnInnerShareCompleteListener onInnerShareCompleteListener;
	private InnerShareInfo innerShareInfo;
	private InnerShareTask innerShareTask;
	/**
	 * -1 means no state filter; any other value routes loads through fastTask, and 14 also marks
	 * opened requests closed.
	 */
	private int queryState = -1;
	/**
	 * -1 means no tag filter; any other value also routes loads through fastTask.
	 */
	private int queryTagId = -1;
	/**
	 * Set by loadRemoteRequestInfo when the connection is down or a send fails; the relogin
	 * broadcast reloads only while it is true, and it suppresses the empty-list guide.
	 */
	private boolean isNetDisconnect = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		// Arguments are required here; the newInstance factories always set them.
		mUserId = bundle.getInt(ASK_USERID_KEY);
		bundle.getInt(ASK_USER_LEVEL);
		stateAdapter = new RequestStateAdapter(getActivity());
		list = new ArrayList<AskAdapterItemBean>();
		// Needs context for the loading text; onAttach sets context before onCreate runs.
		resetAdapterList();
		stateAdapter.setList(list);

		moduleId = bundle.getInt("moduleid");

		// Only the user's own list subscribes to notifications of type 4.
		if (iUserId == mUserId) {
			setResponseNotification(new NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					handleNotification(info);
				}
			}, true, 4);// 仅在本人的请示列表中显示
		}

		// Uses the context from onAttach; the receiver is unregistered in onDestroy.
		registReLoginBroadCastReceiver();
		super.onCreate(savedInstanceState);
	}

	/**
	 * AddRequest reloads from the top, but only when the list is scrolled to the first row and no
	 * load is running. EditUser and DelAlertUsers reload one row's details when the request list
	 * activity is in front. The result arrives in onLoadRequestDetailFinish.
	 */
	private void handleNotification(NotificationInfoImpl info) {
		String operation = info.getJsonMessage().getOperate();
		if ("AddRequest".equalsIgnoreCase(operation))// 增加请示并刷新
		{
			if (refreshListView == null || refreshListView.getRefreshableView().getFirstVisiblePosition() != 0)
				return;// 如果用户当前列表不在顶部则不刷新

			if (!mIsLoading) {
				pullDirection = "down";
				loadAskTask = new LoadAskTask(0);
				loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		} else if ("EditUser".equalsIgnoreCase(operation)|| "DelAlertUsers".equalsIgnoreCase(operation))// 在列表有此请示时刷新该请示
		{
			Activity activity=ActivityStack.getInstance().getCurrentActivity();
			if (!(activity instanceof RequestActivity))
				return;// 请示列表Activity不在顶部

			// A probe bean carrying only the request id, so the indexOf match depends on how the
			// bean's equals compares items.
			AskAdapterItemBean item = new AskAdapterItemBean();
			item.requestId = info.getDataId();
			int index = stateAdapter.getList().indexOf(item);

			if (index >= 0) {
				RequestInfoImpl mTaskInfo = stateAdapter.getItem(index).requestInfo;

				LoadRequestDetailTask loadTask = new LoadRequestDetailTask(mTaskInfo, XmppManager.getInstance()
						.getUserId(), this);
				loadTask.startTask();

				if (taskList == null)
					taskList = new ArrayList<LoadRequestDetailTask>();
				taskList.add(loadTask);
			}
		}
	}
	
	/**
	 * After a reconnect broadcast, reloads from the top, but only if the previous load had marked
	 * the network as disconnected.
	 */
	private void registReLoginBroadCastReceiver(){
		mReLoginRefreshReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if("ACTION_UPDATE_NET_RELOGIN".equals(action))
				{
					if(isNetDisconnect){
						pullDirection = "down";
						loadAskTask = new LoadAskTask(0);
						loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}
			}
		};
		
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("ACTION_UPDATE_NET_RELOGIN");
		context.registerReceiver(mReLoginRefreshReceiver, mFilter);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored for receiver registration and for the loading text used by resetAdapterList in
		// onCreate.
		this.context = activity;
		// Share host activities must implement the listener interfaces, because the casts below
		// fail otherwise.
		if(activity instanceof ShareToWorkRequestActivity){
			 onReplyListener=(OnReplyListener)activity;
		}
		if(activity instanceof InnerShareToWorkRequestActivity){
			onInnerShareCompleteListener=(InnerShareTask.OnInnerShareCompleteListener)activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_state, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_ask);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);

		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		// Pulling stays off until the first load finishes, when onPostExecute switches it on.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setAdapter(stateAdapter);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					pullDirection = "down";
					loadAskTask = new LoadAskTask(0);
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

					tvNotification.setText("");
					tvNotification.setVisibility(View.GONE);

					unReadNotifiNum = 0;
				}
			}
		});

		setListOnLastItemVisibleListener();
		refreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one higher than adapter indexes, so position - 1 gives the
				// adapter row.
				AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);
				// itemType 1 is the footer row, and clicks on it are ignored.
				if (ttb.itemType != 1) {
					if (isShare) {
						stateAdapter.selectShareItem(position - 1);
					} else {
						RequestIntentParam paramIntent = new RequestIntentParam();
						paramIntent.requestId = ttb.requestId;
						paramIntent.requestState = ttb.state;
						if (ttb.users != null && ttb.users.size() > 0) {
							// The users map is keyed by role value; the first user under each role
							// supplies the sender and receiver ids.
							int sendUserId = ttb.users.get(RequestUserRole.REQUESTUSER.getValue()).get(0).getUserId();
							int receiveUserId = ttb.users.get(RequestUserRole.BEIREQUESTUSER.getValue()).get(0)
									.getUserId();
							paramIntent.senderUserId = sendUserId;
							paramIntent.receiverUserId = receiveUserId;
						}
						paramIntent.userRole = ttb.userRole;
						paramIntent.client = ttb.requestInfo.getClient();

						// 有未读回复，点击请示条目后 清空该条目上的 未读回复标记
						int tipCount = ttb.requestInfo.getNewTipCount();
						// Clears the unread reply badge locally before opening the detail, while
						// the original count still travels in the intent.
						if (tipCount > 0) {
							ttb.requestInfo.setNewTipCount(0);
							ttb.loadingState = 0;
							stateAdapter.notifyDataSetChanged();
						}

						Intent intent = new Intent();
						intent.putExtra("tipCount", tipCount);
						intent.putExtra(AskCommon.RequestIntentParam.ASK_PARAM_INTEN_NAME, paramIntent);
						intent.putExtra(ASK_USERID_KEY, mUserId);
						// Under state filter 14, the request is flagged closed before it is passed
						// to the detail screen.
						if (queryState == 14) {
							ttb.requestInfo.isclose = 1;
						}
						intent.putExtra("requestInfoImpl", ttb.requestInfo);

						intent.setClass(getActivity(), RequestDetailActivity.class);
						startActivity(intent);

						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				}
			}
		});

		setProgressBarClickListener();
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Puts the list into its refreshing state when either registered action arrives.
				refreshListView.setRefreshing();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NOTIFICATION_EVENT_REQUEST");
		filter.addAction(ACTION_ASK_LIST_REFRESH);
		// Registered for each created view and unregistered in onDestroyView.
		this.context.registerReceiver(mRefreshReceiver, filter);
		
		tvNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the new-notification banner jumps to the top, reloads if idle, and
				// clears the unread counter.
				refreshListView.setSelection(0);
				if (!mIsLoading) {
					pullDirection = "down";
					loadAskTask = new LoadAskTask(0);
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
				unReadNotifiNum = 0;
			}
		});
		
		// Asks for gratuities missed by the user; the prompt dialog appears only for a non-null
		// result, with its Result text built into the message.
		final GetLoseGratuityUserTask task = new GetLoseGratuityUserTask(getActivity());
		task.setOnResultListener(new GetLoseGratuityUserTask.OnResultListener() {
			@Override
			public void onResult(JSONObject result) {
				if (result != null) {
					String res = result.getString("Result");
					final String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + res
							+ "打赏。为了减少您的损失，请尽快参与活动。";
					MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(getActivity(), "我要参加\n(查看活动协议)", "知道了",
							tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
						@Override
						public void onOk() {
							Intent i = new Intent(getActivity(), MingPianChiXieYiActivity.class);
							i.putExtra("intentFrom", "tongyixieyi");
							startActivity(i);
						}

						@Override
						public void onCancel() {
						}
					});
					enterDialog.show();
				}
			}
		});
		task.action();


		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(getActivity(), new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
			@Override
			public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				// The dialog is skipped when there is no bean or the missed-user text is empty.
				if (redPacketInfoBean == null || Util.isNullOrEmpty(redPacketInfoBean.getGratuityFailUser())) {
					return;
				}
				String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + redPacketInfoBean.getGratuityFailUser()
						+ "的打赏。为了减少您的损失，请尽快参与活动。";
				MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(getActivity(), "我要参加\n(查看活动协议)", "知道了",
						tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
					@Override
					public void onOk() {
						Intent i = new Intent(getActivity(), MingPianChiXieYiActivity.class);
						i.putExtra("intentFrom", "tongyixieyi");
						startActivity(i);
					}

					@Override
					public void onCancel() {
					}
				});
				enterDialog.show();
			}

			@Override
			public void onLoadFinish() {

			}
		});
		return view;
	}
	
	/**
	 * Sets a state filter and clears any tag filter, resets to page 1, and starts a refresh.
	 * Because queryState is then not -1, the next load goes through fastTask.
	 */
	public void queryData(int queryState) {
		this.queryState = queryState;
		queryTagId = -1;
		resetAdapterList();
		page = 1;
		pullDirection = "down";

		noResult_tv.setVisibility(View.GONE);
		if (context instanceof RequestActivity) {
			((RequestActivity) context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * Same as queryData(int) but also applies a tag filter.
	 */
	public void queryData(int queryState, int quryeTagId) {
		this.queryState = queryState;
		queryTagId = quryeTagId;
		resetAdapterList();
		page = 1;
		pullDirection = "down";

		noResult_tv.setVisibility(View.GONE);
		if (context instanceof RequestActivity) {
			((RequestActivity) context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * An empty keyword falls back to a normal refresh. Otherwise, any running load is cancelled,
	 * mIsLoading is set at once so other triggers stay idle, and a search task (mode 1) starts on
	 * page 1. Pulling stays disabled while a keyword is active.
	 */
	public void queryByKeyword(String keyword) {
		this.keyword = keyword;
		this.lastKeywordQueryHasResult = true;

		queryTagId = -1;
		pullDirection = "down";
		page = 1;
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar.setVisibility(View.VISIBLE);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		resetAdapterList();
		stateAdapter.clear();
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();

		if (Util.isNullOrEmpty(keyword)) {
			refreshListView.setRefreshing();
		} else {
			if (loadAskTask != null) {
				loadAskTask.cancel(true);
			}
			mIsLoading = true;
			loadAskTask = new LoadAskTask(1);
			loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Changes only the tag filter and keeps the current state filter.
	 */
	public void queryByTagId(int tagId) {
		queryTagId = tagId;
		resetAdapterList();
		page = 1;
		pullDirection = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof WorkTaskActivity) {
			((WorkTaskActivity) context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * Leaves the list with just the footer: itemType 1, loadingState 0 and the loading text.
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
	 * Always writes to the last element, which is the footer as long as resetAdapterList has run.
	 * State 0 is paired with the loading text in this class, and -1 with the "load more" or "no
	 * more" messages.
	 */
	private void updateProgressBarState(int state, String loadingTip) {
		list.get(list.size() - 1).loadingState = state;
		if (loadingTip != null) {
			list.get(list.size() - 1).loadingText = loadingTip;
		}
	}

	/**
	 * 指标生成完毕后回调函数
	 */
	@Override
	public void onIndicatorComplete(IndicatorInfo info) {
		// Missing count is needcount minus truecount; for example, need 5 and true 3 append
		// "提出2个请示。", and the span colours the text between the first 出 and the first 个.
		if (info != null) {
			String temp = String.format(getResources().getString(R.string.work_indicator_new_top), info.getEnddate(), "提出"
					+ (info.getNeedcount() - info.getTruecount()) + "个请示。");
			SpannableString spanTextTop = new SpannableString(temp);
			spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), temp.indexOf("出") + 1, temp.indexOf("个"),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// A banner row is added at the front of the list and the adapter only when requests
			// are still missing.
			if (stateAdapter != null && info.getNeedcount() - info.getTruecount() > 0) {
				AskAdapterItemBean item = new AskAdapterItemBean();
				item.spanTextTop = spanTextTop;
				list.add(0, item);

				stateAdapter.addIndicator(item);

				if (context instanceof RequestActivity) {
					((RequestActivity) context).showEmptyIndicatorText(item);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (loadAskTask != null) {
			loadAskTask.cancel(true);
			loadAskTask.onCancelled();// 中断正在执行的异步任务
		}

		if (indicatorTask != null)
			indicatorTask.cancleTask();

		if (taskList != null) {
			for (LoadRequestDetailTask task : taskList) {
				if (task != null) {
					task.cancel(true);
				}
			}
		}

		context.unregisterReceiver(mReLoginRefreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// First load runs 200 ms after the activity is created, in the default "down" direction,
		// and without checking mIsLoading.
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAskTask = new LoadAskTask(0);
				loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}, 200);

		super.onActivityCreated(savedInstanceState);
	}

	private void setListOnLastItemVisibleListener() {
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end loads the next older page when idle.
				if (!mIsLoading) {
					pullDirection = "up";
					loadAskTask = new LoadAskTask(0);
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	/**
	 * With a keyword, the page is incremented here and a search (mode 1) runs; otherwise mode 0
	 * runs, and the filter path increments page itself in doInBackground.
	 */
	private void setProgressBarClickListener() {
		stateAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (mIsLoading)
					return;
				// 点击加载更多，按关键字查询时翻到下一页
				pullDirection = "up";
				if (!Util.isNullOrEmpty(keyword)) {
					page++;
				}

				loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0 : 1);
				loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Mode 1 runs a keyword search and drops rows already shown; mode 0 loads the own list by time
	 * or a filtered page. Rows gather in tempLoadingList on the background thread and are merged
	 * into list only in onPostExecute on the UI thread.
	 */
	class LoadAskTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept as a field so onCancelled can stop a pending wait for the server reply.
		 */
		private PacketCollector collector;
		private final List<AskAdapterItemBean> tempLoadingList = new ArrayList<AskAdapterItemBean>();
		private final List<AskAdapterItemBean> shownList = new ArrayList<AskAdapterItemBean>();
		private int queryRemoteKeyword;

		public LoadAskTask(int queryRemoteKeyword) {
			this.queryRemoteKeyword = queryRemoteKeyword;
		}

		@Override
		protected void onPreExecute() {
			XmppManager xmpp = XmppManager.getInstance();
			// Only warns; the load still runs and the background methods check the connection
			// again.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
			
			mIsLoading = true;
			followUserIds.clear();
			tempLoadingList.clear();
			shownList.clear();
			// Snapshot of rows already in the adapter, used to drop duplicate search results.
			if (queryRemoteKeyword == 1) {
				shownList.addAll(stateAdapter.getList());
			}
			
			// When paging up, the footer switches to its loading state before the request is sent.
			if (pullDirection.equals("up")) {
				updateProgressBarState(0, LoadingText.getLoadingText(context));
				stateAdapter.setList(list);
				stateAdapter.notifyDataSetChanged();
			}

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Pulling is enabled after each load, except while a keyword search is active.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(keyword)) {
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			mIsLoading = false;
			refreshListView.onRefreshComplete();
			// A "down" load rebuilds the list from the footer alone, then requests indicators of
			// type 4 when no keyword is set.
			if (pullDirection.equals("down")) {// 下拉刷新时更新指标列表
				resetAdapterList();
				if (Util.isNullOrEmpty(keyword)) {// 如果指定了是查询某关键字则不查询指标
					indicatorTask = new IndicatorTask(RequestFragment.this);
					indicatorTask.execute(4);
				}
			}

			if (tempLoadingList.size() > 0) {
				// Inserted at size - 1 so the new rows sit in front of the footer.
				list.addAll(list.size() - 1, tempLoadingList);

				if (!Util.isNullOrEmpty(keyword)) {
					updateProgressBarState(-1, "点击加载更多");
				} else {
					// For example, 7 rows is fewer than 10 and shows "no more". Exactly 10 leaves
					// the footer in its loading state, so reaching the end fetches another page.
					if (tempLoadingList.size() < pageSize) {
						updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
					}
				}

				noResult_tv.setVisibility(View.GONE);

				if (context instanceof RequestActivity) {
					((RequestActivity) context).showEmptyListGuide(false);
				}
			} else {
				if (tempLoadingList.size() < pageSize) {
					updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
				} else {
					updateProgressBarState(-1, "点击加载更多");
				}

				// Size 1 means only the footer is left, so there is nothing to show.
				if (list.size() == 1) {
					if (!Util.isNullOrEmpty(keyword)) {
						if (lastKeywordQueryHasResult)
							updateProgressBarState(-1, "点击加载更多");
						else if (context != null) {
							Resources res = context.getResources();
							if (res != null)
								updateProgressBarState(-1, res.getString(R.string.list_nomore));
						}
					} else {
						// Without a keyword, an empty result removes even the footer. The guide
						// appears only when connected, unfiltered and inside the request list
						// activity.
						list.clear();
						stateAdapter.clear();
						noResult_tv.setVisibility(View.VISIBLE);
						if (!isNetDisconnect && context instanceof RequestActivity && queryState == -1) {
							((RequestActivity) context).showEmptyListGuide(true);
						}
					}
				} else {
					noResult_tv.setVisibility(View.GONE);

					if (context instanceof RequestActivity) {
						((RequestActivity) context).showEmptyListGuide(false);
					}
				}
			}

			stateAdapter.setList(list);
			stateAdapter.notifyDataSetChanged();

			// Updated after the footer text is chosen, so the first empty keyword result still
			// offers "load more" and a second one shows "no more".
			if (tempLoadingList == null || tempLoadingList.size() <= 0)
				lastKeywordQueryHasResult = false;

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {// 异步任务
			// A "down" load first empties the local request table.
			if (pullDirection.equals("down")) {
				IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
				requestProvider.deleteAll();
			}

			if (queryRemoteKeyword == 1) {
				queryRemoteResponsiveInfos();
			} else {
				// Without a keyword, any filter or viewing another user's list goes through
				// fastTask paging. Otherwise, only the own list loads by time; with a keyword in
				// mode 0 on another user's list, nothing is fetched.
				if (Util.isNullOrEmpty(keyword) &&
						(queryState != -1 || queryTagId != -1 || iUserId != mUserId)) {
					if (pullDirection.equals("down")) {
						// The filter path keeps its own page: 1 for "down", the next page for
						// "up".
						page = 1;
					} else {
						page++;
					}
					fastTask(queryState, queryTagId);
				} else {
					if (iUserId == mUserId) {
						getMyRequests(mUserId);
					}
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		private IRequestProvider getIRequestProvider() {
			IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
			return requestProvider;
		}

		/**
		 * "down" fetches the newest records with no bound. "up" uses the lasttime of the last data
		 * row; for example, with [A, B, footer], size - 2 is 1 and B's lasttime is used. With only
		 * the footer, the current time is used instead.
		 */
		private void getMyRequests(int userId) {
			getIRequestProvider();
			RequestUserRole.REQUESTUSER.getValue();
			RequestUserRole.BEIREQUESTUSER.getValue();

			if (pullDirection.equals("down")) {
				loadRemoteRequestInfo(null);// 获取远端最新的记录
			} else {
				// 以列表中最早一条的时间向后加载
				if (list.size() > 1) {
					minTime = list.get(list.size() - 2).lasttime;
				} else {
					minTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Calendar.getInstance().getTime());
				}

				loadRemoteRequestInfo(minTime);
			}
		}

		/*
		 * 获取远程数据库数据
		 */
		private void loadRemoteRequestInfo(String time) {
			RequestPacket packet = null;
			IQ response = null;
			XMPPConnection conn = null;

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				isNetDisconnect = false;
				conn = xm.getConnection();
				packet = new RequestPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				RequestsInfo requests = new RequestsInfo();
				requests.setUserId(iUserId);
				if (pullDirection.equals("down")) {
					requests.setMaxTime(time);
				} else {
					requests.setMinTime(time);
				}
				packet.addItem(requests);
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					isNetDisconnect = true;
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					packet = (RequestPacket) response;
					RequestSearchResultFragment rf = new RequestSearchResultFragment();
					List<AskAdapterItemBean> res = rf.getConverAdapterList(packet, keyword);
					tempLoadingList.addAll(res);
				}
			} else {
				isNetDisconnect = true;
			}
		}

		/**
		 * Sends a search for mUserId with keyword, page, pageSize and the state filter, and also
		 * sets an id when the keyword is numeric. Rows from a non-error reply are added unless
		 * their request id is already shown. Failures in send are not caught here.
		 */
		private void queryRemoteResponsiveInfos() {
			String updatetime = null;
			XmppManager xmpp = XmppManager.getInstance();

			xmpp.xmppPreExecute(new XmppParams());

			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				RequestsInfo tasks = new RequestsInfo();
				tasks.setUserId(mUserId);
				tasks.setIsSearch(1);
				tasks.setKeyWord(keyword);
				tasks.setPage(page);
				tasks.setSize(pageSize);
				tasks.setFinishDateE(updatetime);
				tasks.fast = queryState;
				if (Util.isNumber(keyword)) {
					try {
						tasks.setId(Integer.parseInt(keyword));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				RequestPacket packet = new RequestPacket();
				packet.addItem(tasks);
				IQ response;

				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));// 获取服务器响应
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();// 关闭响应
						collector = null;
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					RequestPacket requestPacket = (RequestPacket) response;
					RequestSearchResultFragment rf = new RequestSearchResultFragment();
					List<AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
					for (AskAdapterItemBean i : res) {
						if (!isKeywordResultInAdapter(i))
							tempLoadingList.add(i);
					}
				}
			}
		}

		private boolean isKeywordResultInAdapter(AskAdapterItemBean item) {
			// Matches by request id and skips rows with no requestInfo, such as the footer.
			List<AskAdapterItemBean> list = shownList;
			for (AskAdapterItemBean i : list) {
				if (i.requestInfo != null && i.requestInfo.getId() == item.requestInfo.getId()) {
					return true;
				}
			}
			return false;
		}


		/**
		 * 按状态和标签从服务器查询请示
		 */
		private void fastTask(int queryState, int queryTagId) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				RequestsInfo tasks = new RequestsInfo();
				tasks.setUserId(mUserId);
				tasks.setIsSearch(1);
				tasks.fast = queryState;
				tasks.setPage(page);
				tasks.setSize(pageSize);
				tasks.setTagid(queryTagId);
				RequestPacket packet = new RequestPacket();
				packet.addItem(tasks);
				IQ response;
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(50000);
				} finally {
					if (collector != null) {
						collector.cancel();// 关闭响应
						collector = null;
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					RequestPacket requestPacket = (RequestPacket) response;
					RequestSearchResultFragment rf = new RequestSearchResultFragment();
					List<AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
					tempLoadingList.addAll(res);
				}
			}
		}
	}

	/**
	 * Only stores the keyword; it takes effect in the next load's branch choice and footer text.
	 */
	public void setQueryKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; if parsing fails, the calendar keeps the current time and that
	 * time is formatted instead.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String showtime = Util.showTime(cal, "");
		return showtime;
	}

	/**
	 * Stores the list owner, level and module id under the keys onCreate reads.
	 */
	public static RequestFragment newInstance(int userId, int mLevel, int moduleId) {
		RequestFragment fragment = new RequestFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, userId);
		args.putInt(ASK_USER_LEVEL, mLevel);
		args.putInt("moduleid", moduleId);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The owner is the logged-in user, so the list takes the own-list path; share mode is switched
	 * on later by setShareText or setShareFiles.
	 */
	public static RequestFragment newInstanceFromShare(int moduleId){
		RequestFragment fragment = new RequestFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
		args.putInt("moduleid",moduleId);
		fragment.setArguments(args);
			return fragment;
		}
		
	/**
	 * Turns share mode on directly and keeps the info, so share() runs an inner share.
	 */
	public static RequestFragment newInstanceFromInnerShare(InnerShareInfo innerShareInfo,int moduleId){
	RequestFragment fragment = new RequestFragment();
	Bundle args = new Bundle();
	args.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
	args.putInt("moduleid",moduleId);
	fragment.isInnerShare=true;
	fragment.isShare=true;
	fragment.innerShareInfo=innerShareInfo;
	fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Requires a selected row. A receiver of a request still in the New state cannot share it.
	 * Inner share sends the row's request id as the target; otherwise text and files are each sent
	 * when set, so both run if both are present.
	 */
	public void share(){
		AskAdapterItemBean ttb= stateAdapter.getSelectShareItem();
		if(ttb==null){
			Toast.makeText(getActivity(), "请选择要分享的目标请示", Toast.LENGTH_SHORT).show();
		}else{
			//判断分享状态是否可用
			boolean canShare=true;
			if(ttb.userRole==RequestUserRole.BEIREQUESTUSER.getValue()&&RequestState.New.getValue()==ttb.requestInfo.getState()){
				canShare=false;
			}
			if(!canShare){
				Toast.makeText(getActivity(), "您未接受请求,无法分享", Toast.LENGTH_SHORT).show();
			}else{
				if(isInnerShare){
					innerShareTask=new InnerShareTask(getActivity(),onInnerShareCompleteListener);
					innerShareInfo.setTargetId((int) ttb.requestId);
					innerShareTask.execute(innerShareInfo);
				}else{
					if(shareText!=null){
						submitRequestReplyTask = new ShareSubmitRequestReplyTask(getActivity(),0,false);
						submitRequestReplyTask.setReplyListener(onReplyListener);
						submitRequestReplyTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, Long.toString(ttb.requestId), shareText, null, null);
					}
					if (shareFiles != null) {
						shareToWorkRequestFilesTask = new ShareToWorkRequestFilesTask(getActivity(), onReplyListener, ttb.requestId);
						shareToWorkRequestFilesTask.execute(shareFiles);
					}
				}
			}
		}
	}
	/**
	 * Also turns on share mode, so clicking a row selects it instead of opening it.
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
		isShare = true;
	}

	public void setShareFiles(ArrayList<String> shareFiles) {
		this.shareFiles = shareFiles;
		isShare = true;
	}

	
	@Override
	public void onDestroyView() {
		if (submitRequestReplyTask != null)
			submitRequestReplyTask.cancel(true);
		if (shareToWorkRequestFilesTask != null)
			shareToWorkRequestFilesTask.cancleTask();
		this.context.unregisterReceiver(mRefreshReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onLoadRequestDetailFinish(RequestInfoImpl result, boolean isFinishActivity) {
		if (isFinishActivity) {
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
