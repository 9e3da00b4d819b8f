/*
 * Shows a paged, pull-to-refresh list of assembly procedures for the user id passed in the
 * arguments, and opens a detail screen when a row is tapped. onCreate first fills the adapter from
 * a JSON list cached in shared preferences. onCreateView, onResume and each query method then
 * start a LoadAskTask on a shared executor. That task's background step sends an AssemblyPacket
 * over the XMPP connection, waits for the reply by packet id, fills in user names, avatars and sex
 * from the local user table, and hands the result to the adapter on the UI thread. Keyword, page,
 * pullDirection and mIsLoading are shared state that listeners, receivers and query methods change
 * before starting the next load.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.WRHListCache;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_share.ShareToWorkRequestActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkRequestActivity;
import com.cms.activity.community_versign.CmtAssemblyActivity;
import com.cms.activity.community_versign.CmtAssemblyDetailActivity;
import com.cms.activity.community_versign.adapter.AssemblyStateAdapter;
import com.cms.activity.fragment.AssemblySearchResultFragment;
import com.cms.activity.fragment.NotificationEventBaseFragment;
import com.cms.activity.fragment.ShareSubmitRequestReplyTask;
import com.cms.activity.fragment.SubmitRequestReplyTask;
import com.cms.activity.utils.ListNumBroadcastReceiver;
import com.cms.activity.utils.assemblyTask.LoadAssemblyDetailTask;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.activity.utils.sharetask.ShareToWorkRequestFilesTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyPacket;
import com.cms.xmpp.packet.model.AssemblyInfo;
import com.cms.xmpp.packet.model.IndicatorInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.nostra13.universalimageloader.utils.L;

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

/**
 * List fragment for one user's assemblies; it is called back by an indicator task and by
 * assembly-detail load tasks.
 */
public class CmtAssemblyFragment extends NotificationEventBaseFragment implements
        IndicatorTask.OnIndicatorCompleteListener,
        LoadAssemblyDetailTask.LoadAssemblyDetailListener {
    /**
     * 刷新请示列表
     */
    public static final String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";

    /**
     * Bundle key for the user whose list is shown; it is read back into mUserId in onCreate.
     */
    public static String ASK_USERID_KEY = "userId";

    public static String ASK_USER_LEVEL = "mlevel";
    private AssemblyStateAdapter stateAdapter;
    private Activity context;

    private ShareToWorkRequestFilesTask shareToWorkRequestFilesTask;

    private ShareSubmitRequestReplyTask submitRequestReplyTask;
    /**
     * Number of items asked for per request; the server request carries it together with the
     * current page.
     */
    private final int pageSize = 10;

    private SubmitRequestReplyTask.OnReplyListener onReplyListener;

    /**
     * Id of the user logged in over XMPP; it names the cache key and is sent to the detail screen.
     */
    private int iUserId;
    /**
     * Id of the user whose list is displayed; when it equals iUserId the list is the viewer's own,
     * which enables notifications and cache writes.
     */
    private int mUserId;

    private LoadAskTask loadAskTask;

    private int moduleId;

    private PullToRefreshListView refreshListView;
    private TextView tvNotification;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;

    // "down" 下拉刷新列表；"up" 上拉加载更多列表
    private String pullDirection = "down";

    /**
     * Load guard checked by pull refresh, the notification handler and the last-item listener;
     * only queryByKeyword with a null keyword sets it true.
     */
    private boolean mIsLoading;

    /**
     * Collector for the reply to the request currently being sent; the request methods cancel it
     * in their finally blocks, and queryRemoteResponsiveInfos also nulls it there.
     */
    private PacketCollector collector;

    private String minTime;

    private IndicatorTask indicatorTask;

    /**
     * Shared-preferences key for the cached list JSON, one per logged-in user.
     */
    private String cacheJsonKey;

    public CmtAssemblyFragment() {

    }

    private ArrayList<String> shareFiles;
    private String shareText;

    private InnerShareTask innerShareTask;

    private InnerShareInfo innerShareInfo;

    private InnerShareTask.OnInnerShareCompleteListener onInnerShareCompleteListener;

    private int unReadNotifiNum;
    private ArrayList<Integer> followUserIds = new ArrayList<Integer>();

    /**
     * Detail-load tasks that onDestroy cancels when the list is not null.
     */
    private ArrayList<LoadAssemblyDetailTask> taskList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The viewer id is read before anything else because both the cache key and the own-list
        // check depend on it.
        iUserId = XmppManager.getInstance().getUserId();
        // The char '_' is appended as a string, so user 42 gets the key "assembly_42".
        cacheJsonKey = "assembly" + '_' + iUserId;

        Bundle bundle = getArguments();
        // Missing keys read as 0, so a bundle without a user id yields 0.
        mUserId = bundle.getInt(ASK_USERID_KEY);
        bundle.getInt(ASK_USER_LEVEL);

        String json = SharedPreferencesUtils.getInstance(getActivity()).getParam(cacheJsonKey, "");

        stateAdapter = new AssemblyStateAdapter(getActivity());
        resetAdapterList();

        // A cached list is shown at once so the screen is not empty while the server query runs;
        // an empty or absent entry starts the adapter with an empty list.
        if (json != null && json.length() > 0) {
            ArrayList<ProcedureInfo> pInfoList = (ArrayList<ProcedureInfo>) JSON
                    .parseArray(json, ProcedureInfo.class);
            stateAdapter.setList(pInfoList);
        } else {
            stateAdapter.setList(new ArrayList<ProcedureInfo>());
        }

        int size = stateAdapter.getCount();
        L.d("ProcedureInfo List", size + "");
        moduleId = bundle.getInt("moduleid");
        // 注册列表角标数量广播接收器
        registListNumBroadcastReceiver();

        // Push notifications are only wired up when the viewer is looking at their own list.
        if (iUserId == mUserId) {
            // 消息通知
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    handleNotification(info);
                }

            }, true, 4);
        }
        // This registers through the context field, which onAttach sets before onCreate runs, so
        // this order must be kept.
        registRefreshNotificationBroadCastReceiver();
        XmppManager xmppManager = XmppManager.getInstance();
        if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
            WRHListCache cache = new WRHListCache(context);
            int cuserid = cache.getViewRequestUserId();
            if (mUserId != cuserid) {

            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * @param info 处理协助发起的广播通知
     */
    private void handleNotification(NotificationInfoImpl info) {
        // The operate value from the notification JSON decides the action, compared without regard
        // to case.
        String operation = info.getJsonMessage().getOperate();
        if ("AddRequest"
                .equalsIgnoreCase(operation)) {
            // An "AddRequest" reload only starts when the list is scrolled to the top and no load
            // is flagged, so a user reading further down keeps their position.
            if (refreshListView != null
                    && refreshListView.getRefreshableView()
                    .getFirstVisiblePosition() == 0 && !mIsLoading) {

                pullDirection = "down";

                // 不用校验是否有未执行完的task
                loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0
                        : 1);
                // Loads go to ThreadUtils.LOADROSTER_ASSEMBLY instead of the default AsyncTask
                // executor.
                loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);
            }
        } else if ("EditUser"
                .equalsIgnoreCase(operation)
                || "DelAlertUsers"
                .equalsIgnoreCase(operation)) {// 有人修改了请示成员

            Activity currentActivity = ActivityStack.getInstance()
                    .getCurrentActivity();
            if ((currentActivity instanceof CmtAssemblyActivity)) {

            }
        }
    }

    /**
     * 刷新协助广播
     */
    private BroadcastReceiver mNumRefreshReceiver;

    private ListNumBroadcastReceiver mListNumReceiver;

    /**
     * Creates and registers a receiver for the two notification-refresh actions; onDestroy
     * unregisters it through the same context.
     */
    public void registRefreshNotificationBroadCastReceiver() {
        mNumRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
                        || "ACTION_REFRESH_NOTIFICATION"
                        .equals(action)) {
                    // 判断是否当前请示模块
                    boolean isNeedRefresh = intent.getBooleanExtra(
                            "isNeedRefresh", true);
                    if (!isNeedRefresh
                            || refreshListView == null
                            || refreshListView.getRefreshableView()
                            .getFirstVisiblePosition() != 0) {
                        return;
                    }
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.mos.client.SHOW_NOTIFICATION");
        mFilter.addAction("ACTION_REFRESH_NOTIFICATION");
        // Uses the activity stored in onAttach, so this must only be called after the fragment is
        // attached.
        context.registerReceiver(mNumRefreshReceiver, mFilter);
    }

    /**
     * Receiver for badge counts; it is registered on getActivity() and unregistered in onDestroy
     * through context, which is the same activity.
     */
    private void registListNumBroadcastReceiver() {
        getActivity().registerReceiver(
                mListNumReceiver = new ListNumBroadcastReceiver(
                        new ListNumBroadcastReceiver.OnNoticeNumLitener() {

                            @Override
                            public void showBadgeNum(int count,
                                                     int notiFicationType, int isZero) {
                                // Badge updates for other modules are ignored; a count is only
                                // forwarded to the adapter when its type equals this fragment's
                                // moduleId.
                                if (notiFicationType != moduleId
                                        || stateAdapter == null) {
                                    return;
                                } else {
                                    stateAdapter.showBadgeNum(count,
                                            notiFicationType, isZero);
                                }
                            }
                        }), new IntentFilter("com.mos.action.NOTICE.NUM"));
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept in a field because receivers and the click handler use it, and
        // onDestroy unregisters through it.
        context = activity;

        // Only the share host activities are cast to listener types, so a different host leaves
        // both listeners null.
        if (context instanceof ShareToWorkRequestActivity) {
            onReplyListener = (SubmitRequestReplyTask.OnReplyListener) context;
        }
        if (context instanceof InnerShareToWorkRequestActivity) {
            onInnerShareCompleteListener = (InnerShareTask.OnInnerShareCompleteListener) context;
        }

        super.onAttach(activity);
    }

    /**
     * Inflates the list, wires refresh, click, paging and broadcast handlers, then starts the
     * first server load.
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
        noResult_tv.setVisibility(View.GONE);// 默认不可见
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

        // Pull-from-start is only enabled when cached items exist; an empty list starts with
        // pulling disabled.
        if (stateAdapter.getList().size() > 0) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        refreshListView.setAdapter(stateAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull while a load is flagged is ignored. Otherwise the direction is set to
                // "down", a new load starts, and the unread banner and its counter are cleared.
                if (!mIsLoading) {
                    pullDirection = "down";

                    // 不用校验是否有未执行完的task
                    loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0
                            : 1);
                    loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);

                    tvNotification.setText("");
                    tvNotification.setVisibility(View.GONE);
                    unReadNotifiNum = 0;
                }
            }
        });

        // The spinner is only shown when there is no cached data to display.
        if (stateAdapter.getList().size() > 0) {
            loading_progressbar.setVisibility(View.GONE);
        } else {
            loading_progressbar.setVisibility(View.VISIBLE);
        }

        setListOnLastItemVisibleListener();

        refreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The click position is reduced by one before the adapter lookup, so row 1
                        // opens adapter item 0; a null item opens nothing.
                        ProcedureInfo item = stateAdapter
                                .getItem(position - 1);
                        if (item != null) {
                            String json = JSON.toJSONString(item);
                            Intent intent = new Intent(getActivity(), CmtAssemblyDetailActivity.class);
                            intent.putExtra("json", json);
                            intent.putExtra("userid", iUserId);
                            startActivity(intent);
                            context.overridePendingTransition(
                                    R.anim.in_from_right,
                                    R.anim.out_of_left_half);
                        }
                    }
                });

        setProgressBarClickListener();

        // This receiver touches refreshListView, so it is registered here and unregistered in
        // onDestroyView, together with the view.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshListView.setRefreshing();
            }
        };

        // Any broadcast of ACTION_ASK_LIST_REFRESH puts the list into the refreshing state.
        context.registerReceiver(mRefreshReceiver, new IntentFilter(
                ACTION_ASK_LIST_REFRESH));

        tvNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the unread banner jumps to the top and clears the banner and its
                // counter.
                refreshListView.setSelection(0);
                if (!mIsLoading) {
                    pullDirection = "down";
                }

                tvNotification.setText("");
                tvNotification.setVisibility(View.GONE);
                unReadNotifiNum = 0;
            }
        });

        // 请求网络 检查协助完成状态是否变化
        if (stateAdapter.getList().size() > 0) {
            refreshListView.setRefreshing();
        }
        // A server load starts on every view creation, whether or not cached data was found.
        loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0 : 1);
        loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);

        return view;
    }

    private BroadcastReceiver mRefreshReceiver;

    /**
     * Status filter; queryByKeyword and queryByTagId reset it to -1, and queryData sets it.
     */
    private int queryState = -1;
    private boolean lastKeywordQueryHasResult = true; // 上次关键字搜索 是否有结果

    /**
     * 输入关键字搜索
     *
     * @param keyword
     */
    public void queryByKeyword(String keyword) {
        // Starts a fresh keyword query: the filters go back to -1, the page to 1 and the direction
        // to "down", and the adapter is cleared before refreshing.
        this.keyword = keyword;
        lastKeywordQueryHasResult = true;
        queryState = -1;
        queryTagId = -1;
        pullDirection = "down";
        page = 1;
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar.setVisibility(View.GONE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        resetAdapterList();
        stateAdapter.clear();
        setProgressBarClickListener();
        // A null keyword removes the paging listener and sets mIsLoading, which afterwards blocks
        // pull refresh, notification reloads and direction changes.
        if (keyword != null) {
            setListOnLastItemVisibleListener();

            refreshListView.setRefreshing();
        } else {
            refreshListView.setOnLastItemVisibleListener(null);
            mIsLoading = true;
            XmppManager.getInstance();
        }

    }

    private int queryTagId = -1;

    /**
     * 通过协助状态id查询协助列表
     *
     * @param queryState 协助状态id
     */
    public void queryData(int queryState) {
        // Selects a status filter, clears the tag filter and restarts at page 1. It hides the
        // empty-list guide when hosted by CmtAssemblyActivity, then starts a load.
        this.queryState = queryState;
        queryTagId = -1;
        resetAdapterList();
        page = 1;
        pullDirection = "down";
        noResult_tv.setVisibility(View.GONE);

        if (context instanceof CmtAssemblyActivity) {
            ((CmtAssemblyActivity) context).showEmptyListGuide(false);
        }

        refreshListView.setRefreshing();
        loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0 : 1);
        loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);
    }

    /**
     * 通过请示标签id查询请示列表
     *
     * @param tagId 请示标签
     */
    public void queryByTagId(int tagId) {
        // Same reset as queryData, except the tag filter is set and the status filter is cleared.
        this.queryTagId = tagId;
        queryState = -1;
        resetAdapterList();
        page = 1;
        pullDirection = "down";
        noResult_tv.setVisibility(View.GONE);

        if (context instanceof CmtAssemblyActivity) {
            ((CmtAssemblyActivity) context).showEmptyListGuide(false);
        }

        refreshListView.setRefreshing();

        Log.d("cms", "queryByTagId" + tagId);

        loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0 : 1);
        loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);

    }

    private void resetAdapterList() {
    }

    private void updateProgressBarState(int state, String loadingTip) {
    }

    @Override
    public void onDestroy() {
        // Background tasks are cancelled before the receivers are removed, so finished tasks do
        // not report to a destroyed fragment.
        if (indicatorTask != null) {
            indicatorTask.cancleTask();
        }
        if (taskList != null) {
            for (LoadAssemblyDetailTask loadAssemblyDetailTask : taskList) {
                if (loadAssemblyDetailTask != null) {
                    loadAssemblyDetailTask.cancel(true);
                }
            }
        }
        // Each receiver is only unregistered when it was created, which avoids unregistering one
        // that was never registered.
        if (mNumRefreshReceiver != null) {
            context.unregisterReceiver(mNumRefreshReceiver);
        }
        if (mListNumReceiver != null) {
            context.unregisterReceiver(mListNumReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        refreshListView.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 200);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reaching the last row only sets the direction to "up"; it is skipped while a load is
     * flagged.
     */
    private void setListOnLastItemVisibleListener() {
        refreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                        if (!mIsLoading) {
                            pullDirection = "up";
                        }
                    }
                });
    }

    private void setProgressBarClickListener() {
        stateAdapter
                .setLoadingBtnClickListener(new AssemblyStateAdapter.OnLoadingBtnClickListener() {
                    @Override
                    public void onLoadingBtnClick() {

                        // The loading button always sets the direction to "up". The page only
                        // advances when a keyword is set, so page 1 with keyword "abc" becomes 2.
                        pullDirection = "up";

                        if (!Util.isNullOrEmpty(keyword)) {
                            page += 1;
                        }
                    }
                });
    }

    /**
     * Builds the fragment with the shown user, level and module in its arguments; onCreate
     * requires these arguments to be present.
     */
    public static CmtAssemblyFragment newInstance(int userId, int mlevel,
                                                  int moduleId) {
        CmtAssemblyFragment detailFragment = new CmtAssemblyFragment();
        Bundle data = new Bundle();
        data.putInt(ASK_USERID_KEY, userId);
        data.putInt(ASK_USER_LEVEL, mlevel);
        data.putInt("moduleid", moduleId);
        detailFragment.setArguments(data);
        return detailFragment;
    }

    /**
     * For the share flow the shown user is the logged-in user, so the own-list notifications and
     * cache writes apply; no level is stored.
     */
    public static CmtAssemblyFragment newInstanceFromShare(int moduleId) {
        CmtAssemblyFragment detailFragment = new CmtAssemblyFragment();
        Bundle data = new Bundle();
        data.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
        data.putInt("moduleid", moduleId);
        detailFragment.setArguments(data);
        return detailFragment;
    }

    public static CmtAssemblyFragment newInstanceFromInnerShare(
            InnerShareInfo innerShareInfo, int moduleId) {
        CmtAssemblyFragment detailFragment = new CmtAssemblyFragment();
        Bundle data = new Bundle();
        data.putInt(ASK_USERID_KEY, XmppManager.getInstance().getUserId());
        data.putInt("moduleid", moduleId);
        // The inner-share flags and info are set as fields on the instance and are not put in the
        // arguments Bundle.
        detailFragment.isInnerShare = true;
        detailFragment.isShare = true;
        detailFragment.innerShareInfo = innerShareInfo;
        detailFragment.setArguments(data);
        return detailFragment;
    }

    private String keyword;

    /**
     * Page number sent to the server; it stays 0 until a query method sets it to 1, and the
     * loading button raises it only when a keyword is set.
     */
    private int page;

    private boolean isShare;

    private boolean isInnerShare;

    // 服务器查询
    class LoadAskTask extends AsyncTask<String, Void, String> {

        private final List<RequestStateAdapter.AskAdapterItemBean> tempLoadingList = new ArrayList<RequestStateAdapter.AskAdapterItemBean>();

        private PacketCollector collector;

        // 有关键字时为1，否则为0
        private int queryRemoteKeyword;

        /**
         * The flag records whether a keyword was set when the task was created: 1 with a keyword,
         * 0 without.
         */
        public LoadAskTask(int queryRemoteKeyword) {
            this.queryRemoteKeyword = queryRemoteKeyword;
        }

        /**
         * When the connection is down this shows a toast and stops the refresh on the UI thread;
         * the background step then finds the same state and returns without a request.
         */
        @Override
        protected void onPreExecute() {
            XmppManager xmppManager = XmppManager.getInstance();
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT)
                        .show();
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                    loading_progressbar.setVisibility(View.GONE);
                }
            }

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * All network work runs off the UI thread; results come back through runOnUiThread instead
         * of onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            queryRemoteResponsiveInfos();
            return null;
        }

        /**
         * Cancelling the task also cancels its own collector when one is set.
         */
        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        /**
         * Reads the max time of the load-time record stored under id 2, or null when that record
         * does not exist.
         */
        private String getMaxTime() {
            // Get the LoadTime MaxTime by Id;
            String maxTime = null;
            ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
                    .getProvider(ILoadTimeProvider.class);
            LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
            if (loadTimeImpl != null) {
                maxTime = loadTimeImpl.getMaxtime();
            }
            return maxTime;
        }

        /**
         * Same as getMaxTime, but returns the min time of that record.
         */
        private String getMinTime() {
            // Get the LoadTime MinTime by Id;
            String minTime = null;
            ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
                    .getProvider(ILoadTimeProvider.class);
            LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
            if (loadTimeImpl != null) {
                minTime = loadTimeImpl.getMintime();
            }
            return minTime;
        }

    }

    /**
     * 查询远程服务器的协助信息
     *
     * @param updatetime 更新时间
     */
    private void loadRemoteRequestInfo(String updatetime) {

        XmppManager xm = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        // xmppPreExecute runs before the connection check, so the check sees the state it leaves
        // behind.
        xm.xmppPreExecute(params);

        if (!xm.isAuthenticated() || !xm.isConnected()) {
            return;
        }

        XMPPConnection conn = xm.getConnection();

        AssemblyPacket requestPacket = new AssemblyPacket();
        // The collector is created before sending so that a fast reply with the same packet id is
        // not missed.
        collector = conn.createPacketCollector(new PacketIDFilter(
                requestPacket.getPacketID()));
        AssemblyInfo requests = new AssemblyInfo();

        requests.setUserid(iUserId);

        // A "down" pull sends the time as the upper bound; any other direction sends it as the
        // lower bound, for loading older items.
        if (pullDirection.equals("down")) {
            requests.setMaxtime(updatetime);
        } else {
            requests.setMintime(updatetime);
        }
        requestPacket.addItem(requests);

        IQ response = null;
        try {
            conn.sendPacket(requestPacket);
            // nextResult waits up to the Smack reply timeout and gives null when no reply arrives;
            // send errors are printed and also leave the response null.
            response = (IQ) collector.nextResult(SmackConfiguration
                    .getPacketReplyTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }

        // A missing or error reply ends the call quietly.
        if (response == null || response.getType() == IQ.IqType.ERROR) {
            return;
        }

        ((AssemblyPacket) response).getItems();

    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into display text via Util.showTime; text that cannot be
     * parsed leaves the calendar at the current time, and that time is formatted instead.
     */
    public String getDate(String str) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Util.showTime(calendar, "");
    }

    /**
     * Date patterns for parsing server times; only sdf is used by the code shown.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    private SimpleDateFormat DATE_PARSE2 = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    /**
     * Runs on the LoadAskTask background thread: it builds a search request for mUserId with the
     * keyword, page and page size, waits for the reply, then updates the list on the UI thread.
     */
    private void queryRemoteResponsiveInfos() {
        String updatetime = null;

        XmppManager xmpp = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        xmpp.xmppPreExecute(params);
        // When the connection is not usable after the pre-execute step, no request is sent and the
        // spinner is not stopped here; onPreExecute has already done that.
        if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
            return;
        }

        final XMPPConnection connection = xmpp.getConnection();

        AssemblyInfo ask = new AssemblyInfo();

        // The request is made for the shown user rather than the viewer, which lets another user's
        // list be loaded.
        ask.setUserid(mUserId);

        ask.setIsSearch(1);
        ask.setKeyword(keyword);
        ask.setPage(page);
        ask.setSize(pageSize);
        // updatetime is still null here, so this field is sent unset.
        ask.setFinishdatee(updatetime);

        // 关键字为数字时按id查询
        if (Util.isNumber(keyword)) {
            // A numeric keyword also becomes an id filter; a value too large for an int, such as
            // "99999999999", throws, is printed, and leaves the id unset.
            try {
                ask.setId(Integer.parseInt(keyword));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        AssemblyPacket requestPacket = new AssemblyPacket();
        requestPacket.addItem(ask);

        IQ iq = null;
        try {
            collector = connection.createPacketCollector(new PacketIDFilter(
                    requestPacket.getPacketID()));
            connection.sendPacket(requestPacket);

            // This search waits for twice the default Smack reply timeout.
            iq = (IQ) collector.nextResult(SmackConfiguration
                    .getPacketReplyTimeout() * 2);

        } finally {
            // The collector is cancelled and cleared whether the wait succeeds, times out or
            // throws, so the shared field never keeps a stale collector.
            if (collector != null) {
                collector.cancel();
                collector = null;
            }
        }

        // On a timeout or error reply the adapter keeps its current list and only the refresh
        // spinner and progress bar are stopped; if the fragment is detached, nothing is touched.
        if (iq == null || iq.getType() == IQ.IqType.ERROR) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                    loading_progressbar.setVisibility(View.GONE);
                }
            });
            return;

        }

        // The fragment may have been detached while waiting; without an activity there is no UI
        // thread to post to.
        if (getActivity() == null) {
            return;
        }

        final AssemblyPacket requestPacket2 = (AssemblyPacket) iq;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new AssemblySearchResultFragment();

                // The reply must hold at least one item, and its procedure list becomes the new
                // adapter content.
                List<ProcedureInfo> res = requestPacket2.getItems().get(0).getAssemblysInfo().getProcedureList();

                // 设置用户名称、头像、性别
                if (res != null) {
                    // User details are filled in before setList so the adapter gets complete rows.
                    for (ProcedureInfo procedureInfo : res) {
                        setUsersInof(procedureInfo);
                    }
                }

                stateAdapter.setList(res);
                loading_progressbar.setVisibility(View.GONE);
                refreshListView.onRefreshComplete();

                // The cache is only written for a non-empty result of the logged-in user's own
                // list. An empty reply leaves the last cached list in place, so it is still shown
                // on the next start.
                if (res != null && res.size() > 0 && mUserId == iUserId) {

                    String resJson = JSON.toJSONString(res);
                    SharedPreferencesUtils.getInstance(getActivity()).saveParam(cacheJsonKey, resJson);
                }
            }
        });

    }

    /**
     * Formats the indicator text with the end date and the missing count, needcount minus
     * truecount.
     */
    @Override
    public void onIndicatorComplete(IndicatorInfo result) {
        if (result != null) {
            String temp = String
                    .format(getResources().getString(
                            R.string.work_indicator_new_top),
                            result.getEnddate(), "提出"
                                    + (result.getNeedcount() - result.getTruecount())
                                    + "个请示。");
            SpannableString spanTextTop = new SpannableString(
                    temp);

            // Red starts right after the first "出" and ends before the first "个". With needcount 5
            // and truecount 2 the appended text is "提出3个请示。", so when those characters first occur
            // there, only "3" is red.
            spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), temp.indexOf("出") + 1,
                    temp.indexOf("个"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (stateAdapter != null) {
                if (result.getNeedcount() - result.getTruecount() > 0) {
                }
            }
        }
    }

    @Override
    public void onLoadRequestDetailFinish(AssemblyInfoImpl askInfo,
                                          boolean isFinishActivity) {
    }

    /**
     * Sets the keyword for later loads without starting one; the next LoadAskTask sends it.
     */
    public void setQueryKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void share() {
    }

    /**
     * Setting share text or share files also marks the fragment as being in share mode.
     */
    public void setShareText(String shareText) {
        this.shareText = shareText;
        this.isShare = true;
    }

    public void setShareFiles(ArrayList<String> files) {
        this.shareFiles = files;
        this.isShare = true;
    }

    /**
     * Releases what is tied to the view: the reply and share-file tasks, and the list-refresh
     * receiver registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (submitRequestReplyTask != null) {
            submitRequestReplyTask.cancel(true);
        }
        if (shareToWorkRequestFilesTask != null) {
            shareToWorkRequestFilesTask.cancleTask();
        }
        if (mRefreshReceiver != null) {
            context.unregisterReceiver(mRefreshReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Every resume starts another refresh and load, including the first resume right after
     * onCreateView has started one.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshListView.setRefreshing();
        loadAskTask = new LoadAskTask(Util.isNullOrEmpty(keyword) ? 0 : 1);
        loadAskTask.executeOnExecutor(ThreadUtils.LOADROSTER_ASSEMBLY, new String[0]);

    }

    /**
     * Fills in the avatar, user name and sex of each user in a procedure from the local user
     * table, changing the objects in place.
     */
    void setUsersInof(ProcedureInfo mOtherInfo) {
        List<ProcedureUserInfo> procedureuserList = mOtherInfo.getProcedureuserList();

        IUserProvider userProvider = DBHelper.getInstance().getProvider(
                IUserProvider.class);
        // 设置名称 头像，性别
        for (ProcedureUserInfo procedureUserInfo : procedureuserList) {
            // The user id string must parse as an int and must exist in the local table, because
            // the lookup result is used without a null check.
            UserInfoImpl uii = userProvider.getUserById(Integer
                    .parseInt(procedureUserInfo.getUserid()));
            procedureUserInfo.setAvatar(uii.getAvatar());
            procedureUserInfo.setUsername(uii.getUserName());
            procedureUserInfo.setSex(uii.getSex());
        }
    }
}
