/*
 * Shows a paged list of items fetched as ExchangeMeetingPacket replies over XMPP, with a footer
 * row kept as the last list entry for "loading", "load more" and "no more" text. Pull-to-refresh,
 * the top banner, broadcasts, notifications, scrolling to the last item and the footer button all
 * start a LoadAskTask. The task reads the shared fields page, pullDirection, keyword, queryState
 * and queryTagId in the background, fills its own buffer, then merges it into list on the main
 * thread and updates mIsLoading. A keyword, a role above 0 or a tag switches the task from
 * time-cursor paging of one user's list to page-numbered search, and queryRecycle fills the same
 * list over HTTP instead. In share mode a tap selects a row, and share() sends the stored text and
 * files to the selected row's id.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.community_versign.LoadSubjectDetailTask;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.adapter.SubjectlistAdapter;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.activity.utils.ListNumBroadcastReceiver;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.sharetask.ShareSubmitSubjectReplyTask;
import com.cms.activity.utils.sharetask.ShareToSubjectFilesTask;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingUserInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements LoadDetailListener so a detail load can push a new title into the matching row
 * through onLoadDetailFinish.
 */
public class HuiListFragment extends CommunityNotificationBaseFragment implements LoadSubjectDetailTask.LoadDetailListener {

    /**
     * 通过广播刷新列表
     */
    public final static String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";
    /**
     * Both actions are registered in onCreateView, and either one puts the list into its
     * refreshing state.
     */
    public final static String ACTION_NOTIFICATION_EVENT_jiaoliuhui = "ACTION_NOTIFICATION_EVENT_jiaoliuhui";

    /**
     * Used as the search page size and as the end-of-data test: a batch of fewer than 10 rows, for
     * example 7, sets the footer to the "no more" text.
     */
    private final int pageSize = 10;

    /**
     * Either "down", which reloads from the start and replaces the rows, or "up", which appends.
     * It is set on the main thread before a task starts and read by that task in the background.
     */
    private String pullDirection = "down";

    /**
     * Serves as the argument key for the shown user and also as the intent extra key passed to the
     * detail screen.
     */
    public static String ASK_USERID_KEY = "userId";

    private ArrayList<Integer> followUserIds = new ArrayList<Integer>();

    /**
     * Backing list handed to the adapter. Its last element is the footer bean from
     * resetAdapterList, and data rows are always inserted at size - 1 so they sit before it. It is
     * emptied completely when a load from scratch returns no rows.
     */
    private List<HuilistAdapter.AskAdapterItemBean> list;

    /**
     * One-based page number. It is reset to 1 by refreshes and queries and incremented before each
     * "up" load, but only fastSearch sends it, because the user-list path pages by time.
     */
    private int page = 1;

    /**
     * A non-empty keyword routes the task to fastSearch and keeps pull-to-refresh disabled after
     * each load.
     */
    private String keyword;//查询关键字
    /**
     * 按角色查询
     */
    private int queryState = -1;

    /**
     * 按标签查询
     */
    private int queryTagId = -1;

    private PullToRefreshListView refreshListView;


    private BroadcastReceiver mRefreshReceiver;

    private BroadcastReceiver listNumReceiver;

    private static final int DEFAULT_PAGE = 1;

    private TextView noResult_tv;

    /**
     * Most recent task. Only handleNotification, queryByKeyword and onDestroy cancel the previous
     * one before it is replaced; the other triggers rely on the mIsLoading check instead.
     */
    private LoadAskTask loadAskTask;
    private ProgressBar loading_progressbar;

    /**
     * iUserId is the signed-in user from XmppManager, mUserId is the user whose list is shown
     * (defaulting to iUserId), and moduleId filters badge broadcasts and is passed to the row
     * converter.
     */
    private int iUserId, mUserId, moduleId;
    private HuilistAdapter stateAdapter;

    /**
     * Host activity stored in onAttach, so it is available in onCreate for the footer text and
     * later for receivers and transitions.
     */
    private Activity context;
    private ArrayList<LoadSubjectDetailTask> taskList;
    /**
     * Set only by newShareInstance. It turns on multi-select in the adapter and makes a tap select
     * a row instead of opening its detail.
     */
    boolean isShare;

    /**
     * Banner that, when tapped, scrolls to the top and reloads.
     */
    private TextView tvNotification;

    /**
     * Time cursor for "up" loads in user-list mode, taken from the lasttime of the last data row.
     */
    private String minTime;
    /**
     * True from onPreExecute until onPostExecute. Every reload trigger except the first delayed
     * load checks it, so two loads do not merge into the same list.
     */
    private boolean mIsLoading;

    /**
     * First item of the most recent user-list reply. onPostExecute uses its isAdd flag to toggle
     * the add control of a SubjectListActivity host, and fastSearch never changes it.
     */
    private ExchangeMeetingsInfo firstinfo;//第一条


    /**
     * 分享的文字
     */
    private String shareText;

    /**
     * 分享的文件
     */
    private ArrayList<String> shareFiles;

    /**
     * Leaves isShare out of the arguments, so onCreate reads it as false.
     */
    public static HuiListFragment newInstance(int userId, int moduleId) {
        HuiListFragment f = new HuiListFragment();
        Bundle args = new Bundle();
        args.putInt(ASK_USERID_KEY, userId);
        args.putInt("moduleid", moduleId);
        f.setArguments(args);
        return f;
    }

    /**
     * Same arguments as newInstance plus isShare set to true, which puts the adapter into
     * selection mode.
     */
    public static HuiListFragment newShareInstance(int userId, int moduleId) {
        HuiListFragment f = new HuiListFragment();
        Bundle args = new Bundle();
        args.putInt(ASK_USERID_KEY, userId);
        args.putInt("moduleid", moduleId);
        args.putBoolean("isShare", true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. It relies on onAttach having already stored context, which
        // resetAdapterList needs for the footer text.
        iUserId = XmppManager.getInstance().getUserId();
        Bundle b = getArguments();
        // When no user id was passed, the signed-in user is shown, which also enables the
        // notification listener below.
        mUserId = b.getInt(ASK_USERID_KEY, iUserId);

        moduleId = b.getInt("moduleid");
        isShare = b.getBoolean("isShare");

        stateAdapter = new HuilistAdapter(getActivity());
        stateAdapter.isMutilSelect = isShare;
        stateAdapter.setModuleId(moduleId);
        stateAdapter.setmUserId(mUserId);

        list = new ArrayList<HuilistAdapter.AskAdapterItemBean>();
        // Seeds list with the footer row before the adapter receives it, so the adapter never
        // starts empty.
        resetAdapterList();
        stateAdapter.setList(list);
        // Registered on the activity here and unregistered in onDestroy.
        registListNumBroadcastReceiver();
        // Listens for notifications of this moduleId only when the list belongs to the signed-in
        // user.
        if (iUserId == mUserId) {
            setResponseNotification(new NewNotificationListener() {
                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    handleNotification(info);
                }
            }, true, moduleId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Badge broadcasts for other modules are ignored, and a matching one is forwarded to the
     * adapter with its new id and count.
     */
    private void registListNumBroadcastReceiver() {
        listNumReceiver = new ListNumBroadcastReceiver(new ListNumBroadcastReceiver.OnNoticeNumLitener() {
            @Override
            public void showBadgeNum(int newid, int moduleId, int newNoticeNum) {
                if (moduleId == HuiListFragment.this.moduleId) {
                    if (stateAdapter != null) {
                        stateAdapter.showBadgeNum(newid, moduleId, newNoticeNum);
                    }
                }
            }
        });
        getActivity().registerReceiver(listNumReceiver, new IntentFilter("com.mos.action.NOTICE.NUM"));

    }


    /**
     * AddSubject and EditUser match case-insensitively but CancelSubject matches exactly. A reload
     * starts only when the list is scrolled to the top and idle, so a user reading further down is
     * not disturbed.
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if ("AddSubject".equalsIgnoreCase(operation) || "EditUser".equalsIgnoreCase(operation) || "CancelSubject".equals(operation)) {
            if (refreshListView == null) {
                return;
            }
            if (refreshListView.getRefreshableView().getFirstVisiblePosition() == 0 && !mIsLoading) {
                if (loadAskTask != null) {
                    // onCancelled is also called directly so that the task's PacketCollector is
                    // cancelled at once, without waiting for the cancelled task to finish.
                    loadAskTask.cancel(true);
                    loadAskTask.onCancelled();
                }
                pullDirection = "down";
                loadAskTask = new LoadAskTask();
                loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

        } else if ("EditTitle".equalsIgnoreCase(operation)) {
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            // The row lookup happens only when the current activity is a SubjectListActivity,
            // using a probe bean that carries just the notified data id.
            if (activity instanceof SubjectListActivity) {
                SubjectlistAdapter.AskAdapterItemBean item = new SubjectlistAdapter.AskAdapterItemBean();
                item.requestId = info.getDataId();

                int index = stateAdapter.getList().indexOf(item);
                if (index >= 0) {
                    HuilistAdapter.AskAdapterItemBean _item = stateAdapter.getItem(index);
                    ExchangeMeetingInfo requestInfo = _item.requestInfo;
                }
            }
        }
    }

    /**
     * Finds the row with a probe bean that holds only the loaded id. When a row matches, its title
     * is replaced and the list redrawn; when none does, nothing changes.
     */
    @Override
    public void onLoadDetailFinish(SubjectInfoImpl result, boolean isFinishActivity) {
        SubjectlistAdapter.AskAdapterItemBean item = new SubjectlistAdapter.AskAdapterItemBean();
        item.requestId = result.getId();
        int index = stateAdapter.getList().indexOf(item);

        if (index >= 0) {
            stateAdapter.getItem(index).title = result.getTitle();
            stateAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the activity is ready for onCreate.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subjectlist, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_ask);
        tvNotification = (TextView) view.findViewById(R.id.tvNotification);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);

        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);

        // Pull-to-refresh stays off until the first load completes, and onPostExecute switches it
        // to PULL_FROM_START.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setAdapter(stateAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!mIsLoading) {
                    pullDirection = "down";
                    // page is reset before the task is started. The task reads page only in
                    // fetchSearch on its background thread.
                    page = DEFAULT_PAGE;
                    loadAskTask = new LoadAskTask();
                    loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    // The banner is hidden because a full reload makes its message stale.
                    tvNotification.setText("");
                    tvNotification.setVisibility(View.GONE);
                }
            }
        });
        // Scrolling to the last item loads the next page through the same path as the footer
        // button.
        setListOnLastItemVisibleListener();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (isShare) {
                    // Positions from the list view are one higher than adapter indexes, hence
                    // position - 1 here and below.
                    stateAdapter.selectShareItem(position - 1);
                    return;//分享的时候不处理点击事件

                } else {
                    HuilistAdapter.AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);

                    // A tapped row's badge is cleared locally before the detail screen opens,
                    // while the original count is still passed on as tipCount.
                    int tipCount = ttb.requestInfo.badge;
                    if (tipCount > 0) {
                        ttb.requestInfo.badge = 0;
                        ttb.loadingState = 0;
                        stateAdapter.notifyDataSetChanged();
                    }


                    Intent intent = new Intent();
                    intent.putExtra("tipCount", tipCount);
                    intent.putExtra(ASK_USERID_KEY, mUserId);
                    intent.putExtra("meetingid", ttb.requestInfo.getId());

                    intent.putExtra("isdirect", ttb.requestInfo.isdirect);//是不是直播请求
                    // Passes the row id as meetingid and its isdirect flag to the detail screen.
                    intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);//进入直播请求详情
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);


                }

            }
        });
        setProgressBarClickListener();//设置进度条点击事件

        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The same call queryData and queryByTagId use to start a reload.
                refreshListView.setRefreshing();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFICATION_EVENT_jiaoliuhui);
        filter.addAction(ACTION_ASK_LIST_REFRESH);

        // Registered with the view and unregistered in onDestroyView, because the receiver touches
        // refreshListView.
        context.registerReceiver(mRefreshReceiver, filter);


        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top first. The banner is hidden even when a load is already
                // running and no new one starts.
                refreshListView.setSelection(0);
                if (!mIsLoading) {//数据加载之后才可以点击
                    pullDirection = "down";
                    loadAskTask = new LoadAskTask();
                    loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                tvNotification.setText("");
                tvNotification.setVisibility(View.GONE);
            }
        });


        return view;
    }

    /**
     * Role filter: it clears the tag filter and resets paging. Only a state above 0 makes the task
     * search; 0 or less falls back to the user list.
     */
    public void queryData(int state) {
        queryState = state;
        queryTagId = -1;
        stateAdapter.setQueryState(state);

        resetAdapterList();
        page = DEFAULT_PAGE;
        pullDirection = "down";
        noResult_tv.setVisibility(View.GONE);
        if (context instanceof RequestActivity) {//隐藏空列表引导
            ((RequestActivity) context).showEmptyListGuide(false);
        }
        refreshListView.setRefreshing();
    }

    /**
     * The recycle query goes over HTTP instead of XMPP. It always asks for page 1 of 10 deleted
     * items ("isdel" true) for the signed-in user, and it refills the adapter's list with the
     * converted rows, ahead of the footer row.
     */
    public void queryRecycle() {

        page = DEFAULT_PAGE;
        pullDirection = "down";

        // Empties the adapter at once so old rows disappear while the request is pending.
        stateAdapter.clear();
        NetManager netManager = new NetManager(getActivity());
        String url = "/ExchangeMeeting/MyListJson";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("endTime", "");
        params.put("isdel", "true");
        params.put("keyword", "");
        page = DEFAULT_PAGE;
        params.put("pageIndex", page + "");
        params.put("pagesize", "10");
        params.put("projectid", "0");
        params.put("roleType", "0");
        params.put("startTime", "");
        params.put("tagId", "0");
        params.put("type", "0");

        params.put("userId", iUserId + "");
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj;
                JSONArray array;
                try {
                    obj = JSON.parseObject(response.body());
                    int Result = obj.getInteger("Result");
                    // A negative Result leaves the list as it was cleared above, with no
                    // empty-list text shown.
                    if (Result >= 0) {
                        array = obj.getJSONArray("PageData");
                        if (array != null && array.size() > 0) {
                            noResult_tv.setVisibility(View.GONE);
                            // The footer is rebuilt inside the callback, and the converted rows
                            // are inserted just before it.
                            resetAdapterList();
                            List<HuilistAdapter.AskAdapterItemBean> rows = conver2List(array);
                            list.addAll(list.size() - 1, rows);
                            // With pageSize 10, a reply of 4 rows shows the "no more" text and a
                            // reply of 10 shows "click to load more".
                            updateProgressBarState(-1, rows.size() < pageSize ? getActivity().getResources().getString(R.string.list_nomore) : "点击加载更多");
                            stateAdapter.setList(list);
                            stateAdapter.notifyDataSetChanged();

                        } else {
                            noResult_tv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Turns each JSON row into an adapter bean with its ExchangeMeetingInfo. The creator is the
     * only user placed in users, under key 1.
     */
    private List<HuilistAdapter.AskAdapterItemBean> conver2List(JSONArray array) {
        List<HuilistAdapter.AskAdapterItemBean> list = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < array.size(); i++) {
            obj = array.getJSONObject(i);

            HuilistAdapter.AskAdapterItemBean bean = new HuilistAdapter.AskAdapterItemBean();

            bean.title = obj.getString("Title");
            // EndTime fills both finishdate and requestInfo.endtime.
            bean.finishdate = obj.getString("EndTime");
            bean.requestId = obj.getInteger("ExchangeMeetingId");
            bean.stateText = obj.getString("StateName");
            bean.update_date = obj.getString("UpdateTime");
            bean.requestInfo = new ExchangeMeetingInfo();
            bean.requestInfo.setId(obj.getInteger("ExchangeMeetingId"));
            bean.requestInfo.setTitle(obj.getString("Title"));
            bean.requestInfo.setCreateuserid(obj.getInteger("CreateUserId"));
            bean.requestInfo.setCreateusername(obj.getString("CreateUserName"));
            bean.requestInfo.setJoinuserid(obj.getString("JoinUserId"));
            bean.requestInfo.setJoindepartid(obj.getString("JoinDepartId"));
            bean.requestInfo.setStatename(obj.getString("StateName"));
            bean.requestInfo.setType(obj.getInteger("TypeId"));
            bean.requestInfo.setUpdatetime(obj.getString("UpdateTime"));
            bean.requestInfo.isdirect = obj.getInteger("IsDirect");//1的话，就是直播请求
            bean.requestInfo.isextend = obj.getInteger("IsExtend");//1的话   就是延长直播请求
            bean.requestInfo.ishavelive = obj.getInteger("IsHaveLive");//1的话   直播请求中有直播视频
            bean.requestInfo.gratuitynums = obj.getInteger("GratuityNums");//打赏人数
            bean.requestInfo.grabnumber = obj.getInteger("GrabNumber");//抢单人数
            bean.requestInfo.grabmoney = obj.getInteger("GrabMoney");//抢单金额
            bean.requestInfo.starttime = obj.getString("StartTime");//抢单直播开始时间
            bean.requestInfo.endtime = obj.getString("EndTime");//抢单直播结束时间
            List<ExchangeMeetingUserInfo> requestUsers = new ArrayList<>();

            ExchangeMeetingUserInfo userInfo = new ExchangeMeetingUserInfo();
            userInfo.setUserId(obj.getInteger("CreateUserId"));
            userInfo.setAvatar(obj.getString("CreateAvatar"));
            userInfo.setUsername(obj.getString("CreateUserName"));
            userInfo.setSex(obj.getInteger("CreateSex"));
            requestUsers.add(userInfo);


            // Key 1 groups the row's users, and here it holds only the creator built above.
            bean.users = new HashMap<>();
            bean.users.put(1, requestUsers);

            list.add(bean);
        }
        return list;
    }


    /**
     * Keyword and role search. An empty keyword restores scroll loading and goes through
     * setRefreshing. A non-empty one removes the last-item listener, cancels any running task and
     * starts a new one directly.
     */
    public void queryByKeyword(String keyword, int userrole) {
        this.keyword = keyword;
        queryState = userrole;
        queryTagId = -1;

        pullDirection = "down";
        page = DEFAULT_PAGE;
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar.setVisibility(View.VISIBLE);

        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        resetAdapterList();
        // Clears the adapter as well as list, so no stale rows are drawn before results arrive.
        stateAdapter.clear();
        stateAdapter.notifyDataSetChanged();
        // Reinstalls the footer-button listener so "load more" keeps working in search mode.
        setProgressBarClickListener();
        if (Util.isNullOrEmpty(keyword)) {
            setListOnLastItemVisibleListener();//设置上拉更多监听事件
            refreshListView.setRefreshing();
        } else {
            refreshListView.setOnLastItemVisibleListener(null);
            if (loadAskTask != null) {
                loadAskTask.cancel(true);
            }
            // Marked busy before execute so no other trigger can start a second task in the gap
            // before onPreExecute runs.
            mIsLoading = true;
            loadAskTask = new LoadAskTask();
            loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Tag filter. It clears the role filter, and any tag other than -1 makes the task search.
     */
    public void queryByTagId(int tagId) {
        queryTagId = tagId;
        queryState = -1;

        resetAdapterList();
        page = DEFAULT_PAGE;
        pullDirection = "down";
        noResult_tv.setVisibility(View.GONE);
        if (context instanceof SubjectListActivity) {//隐藏空列表引导
            ((SubjectListActivity) context).showEmptyListGuide(false);
        }
        refreshListView.setRefreshing();
    }

    /**
     * Keeps the footer invariant. After this call list holds exactly one bean, with itemType 1,
     * loadingState 0 and the loading text.
     */
    private void resetAdapterList() {
        list.clear();
        HuilistAdapter.AskAdapterItemBean tbean = new HuilistAdapter.AskAdapterItemBean();
        tbean.itemType = 1;
        tbean.loadingState = 0;
        tbean.loadingText = LoadingText.getLoadingText(context);
        list.add(tbean);
    }

    /**
     * Writes to the last element, the footer, so list must hold at least that row. A null tip
     * keeps the current text, and the task passes 0 while loading and -1 when done.
     */
    private void updateProgressBarState(int state, String loadingTip) {
        list.get(list.size() - 1).loadingState = state;
        if (loadingTip != null)
            list.get(list.size() - 1).loadingText = loadingTip;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the activity it was registered on in onCreate.
        if (listNumReceiver != null) {
            getActivity().unregisterReceiver(listNumReceiver);
            listNumReceiver = null;
        }
        if (loadAskTask != null) {
            // Calls onCancelled directly as well, so a reply wait blocked in the background ends
            // now.
            loadAskTask.cancel(true);
            loadAskTask.onCancelled();
        }
        if (taskList != null) {
            for (LoadSubjectDetailTask task : taskList) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView.
        if (mRefreshReceiver != null) {
            context.unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load is posted through the list view with a 200 ms delay, so it runs on the
        // main thread after the view exists. It does not check mIsLoading.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAskTask = new LoadAskTask();
                loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }, 200);
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * onPreExecute prepares state on the main thread, doInBackground fills tempLoadingList over
     * XMPP, and onPostExecute merges that buffer into list. collector is shared between the
     * background thread and onCancelled.
     */
    class LoadAskTask extends AsyncTask<String, Void, String> {
        private PacketCollector collector;
        private final List<HuilistAdapter.AskAdapterItemBean> tempLoadingList = new ArrayList<HuilistAdapter.AskAdapterItemBean>();

        @Override
        protected void onPreExecute() {
            XmppManager xmppManager = XmppManager.getInstance();
            // Only warns here. The background step then returns early without rows, and the list
            // ends up as empty or "no more".
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
            }
            mIsLoading = true;
            followUserIds.clear();//关注者id
            tempLoadingList.clear();
            // For an append, the footer switches to loading text right away. A full reload keeps
            // the old rows visible until the reply arrives.
            if (pullDirection.equals("up")) {
                updateProgressBarState(0, LoadingText.getLoadingText(context));
                stateAdapter.setList(list);
                stateAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // firstinfo survives across tasks, so a search result still uses the flag from the
            // last user-list reply.
            if (firstinfo != null) {
                if (getActivity() instanceof SubjectListActivity) {
                    ((SubjectListActivity) getActivity()).GoneAdd(firstinfo.getIsAdd() == 1);
                }
            }
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            loading_progressbar.setVisibility(View.GONE);

            if (!Util.isNullOrEmpty(keyword)) {
                // Keyword results have no pull-to-refresh, so the mode set just above is
                // overridden.
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            mIsLoading = false;
            refreshListView.onRefreshComplete();

            // A full reload rebuilds the footer first, so the new rows replace the old ones
            // instead of being appended.
            if (pullDirection.equals("down")) {//下拉刷新
                resetAdapterList();

            }

            // With rows, they go before the footer. With none and only the footer left (size 1, a
            // load from scratch), the list is emptied and noResult shown. With none on an append,
            // for example 12 rows plus the footer, the footer reads "no more".
            if (tempLoadingList != null && tempLoadingList.size() > 0) {
                list.addAll(list.size() - 1, tempLoadingList);

                if (tempLoadingList.size() < pageSize) {//数据全部加载完了
                    updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
                } else {
                    updateProgressBarState(-1, "点击加载更多");
                }
                noResult_tv.setVisibility(View.GONE);
            } else if (list.size() == 1) {
                list.clear();
                stateAdapter.clear();
                noResult_tv.setVisibility(View.VISIBLE);
            } else {
                updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
            }
            stateAdapter.setList(list);
            stateAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            // Before a full reload, the local subject store is cleared with deleteAll(-1L).
            if (pullDirection.equals("down")) {//下拉刷新
                new SubjectProviderImpl().deleteAll(-1L);
            }
            // Search runs for a non-empty keyword, a role above 0 or any tag but -1. For example,
            // role 0 with no tag and no keyword loads the user list.
            if (!Util.isNullOrEmpty(keyword) || queryState > 0 || queryTagId != -1) {//查询状态或关键字

                fastSearch(queryState, queryTagId, keyword);

            } else {
                long startt = System.currentTimeMillis();

                if (iUserId == mUserId) {
                    getMyRequests(iUserId);
                } else

                    getMyRequests(mUserId);
                long endt = System.currentTimeMillis();
                // Logs the user-list load time in seconds.
                Log.i("SubjectListFragment", "doInBackground: " + (endt - startt) * 1.0f / 1000);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Cancelling the collector ends a nextResult wait that may be blocking doInBackground.
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }


        /**
         * 按用户加载交流会列表
         */
        private void getMyRequests(int userId) {
            if (pullDirection.equals("down")) {
                loadRemoteRequestInfo(null, userId);
            } else {
                String tminTime = null;
                if (list.size() > 1) {
                    minTime = list.get(list.size() - 2).lasttime;
                    tminTime = minTime;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                    minTime = sdf.format(Calendar.getInstance().getTime());
                    tminTime = minTime;
                }
                loadRemoteRequestInfo(tminTime, userId);
            }
        }

        /**
         * 从服务器加载会话数据
         * 下拉刷新时 time 为空，加载更多时传入 minTime
         */
        private void loadRemoteRequestInfo(String time, int userId) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isAuthenticated() || !xm.isConnected()) {
                return;
            }
            XMPPConnection conn = xm.getConnection();

            ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
            // The collector is created before sending so a fast reply cannot be missed.
            collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

            ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();
            requests.setUserId(userId);
            // "down" sends pulltype down with no max time, and "up" sends only the min-time
            // cursor.
            if (pullDirection.equals("down")) {
                requests.setMaxTime(null);
                packet.setPulltype("down");
                requests.setPulltype("down");
            } else {
                requests.setMinTime(time);
            }
            packet.addItem(requests);

            IQ response = null;
            try {
                conn.sendPacket(packet);
                response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                packet = (ExchangeMeetingPacket) response;

                if (packet != null && packet.getItemCount() > 0) {
                    // Remembers the first returned item for the isAdd check in onPostExecute.
                    firstinfo = packet.getItems().get(0);
                }

                // The search-result fragment is used only as a row converter, configured with this
                // moduleId and no keyword.
                ExchangeMeetingSeniorSearchResultFragment rf = new ExchangeMeetingSeniorSearchResultFragment();
                rf.setModuleid(moduleId);
                List<HuilistAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(packet, null);
                tempLoadingList.addAll(res);

            }
        }


        /**
         * Page-numbered search that sends page, pageSize, tag, keyword and role for mUserId, then
         * waits up to 50000 ms for the matching reply.
         */
        private void fastSearch(int queryState, int queryTagId, String keyword) {
            XmppManager xmppManager = XmppManager.getInstance();
            xmppManager.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                return;
            }
            XMPPConnection connection = xmppManager.getConnection();
            ExchangeMeetingsInfo tasks = new ExchangeMeetingsInfo();
            tasks.setUserId(mUserId);
            tasks.setIsSearch(1);
            tasks.setPage(page);
            tasks.setSize(pageSize);
            tasks.setTagid(queryTagId);
            tasks.setKeyWord(keyword);
            tasks.setUserrole(queryState);

            ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
            packet.addItem(tasks);
            IQ response;
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                response = (IQ) collector.nextResult(50000);
            } finally {
                if (collector != null) {
                    collector.cancel();
                    // Cleared after use so a later onCancelled finds nothing to cancel.
                    collector = null;
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {
                ExchangeMeetingPacket requestPacket = (ExchangeMeetingPacket) response;

                ExchangeMeetingSeniorSearchResultFragment rf = new ExchangeMeetingSeniorSearchResultFragment();
                rf.setModuleid(moduleId);
                // The keyword is passed so the converter can use it for these rows.
                List<HuilistAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
                tempLoadingList.addAll(res);
            }
        }


    }

    private void setListOnLastItemVisibleListener() {
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsLoading) {
                    // page matters only to fastSearch. The user-list path reads its cursor from
                    // the last row instead.
                    page += 1;
                    pullDirection = "up";
                    loadAskTask = new LoadAskTask();
                    loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void setProgressBarClickListener() {
        // The footer button loads the next page in the same way as scrolling to the last item.
        stateAdapter.setLoadingBtnClickListener(new HuilistAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!mIsLoading) {
                    page += 1;
                    pullDirection = "up";
                    loadAskTask = new LoadAskTask();
                    loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Only stores the keyword, which the next task reads.
     */
    public void setQueryKeyword(String queryKeyword) {
        keyword = queryKeyword;
    }

    /**
     * Needs a selected row and either text or files. Text goes as a reply task and files as an
     * upload task, both addressed by the row's requestId, and both run when both are set. The host
     * activity must implement SubmitTaskReplyTask.OnReplyListener for the casts below.
     */
    public void share() {

        HuilistAdapter.AskAdapterItemBean taskItem = stateAdapter.getSelectShareItem();
        if (taskItem == null) {
            Toast.makeText(getActivity(), "请选择要分享的目标", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Util.isNullOrEmpty(shareText) && shareFiles == null) {
            Toast.makeText(getActivity(), "分享内容为空", Toast.LENGTH_SHORT).show();
            return;
        }


        if (!Util.isNullOrEmpty(shareText)) {

            submitTask = new ShareSubmitSubjectReplyTask(getActivity(), 0, false);
            submitTask.setReplyListener((SubmitTaskReplyTask.OnReplyListener) getActivity());

            // The reply task's arguments are the target id, the text and two null slots.
            submitTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
                    new String[]{Long.toString(taskItem.requestId), shareText, null, null});
        }

        if (shareFiles != null) {

            shareToSubjectFilesTask = new ShareToSubjectFilesTask(getActivity(), (SubmitTaskReplyTask.OnReplyListener) getActivity(), taskItem.requestId);
            shareToSubjectFilesTask.execute(shareFiles);
        }


    }

    /**
     * Must be set before share() is called.
     */
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }


    /**
     * Must be set before share() is called, and a null value means no files are sent.
     */
    public void setShareFiles(ArrayList<String> shareFiles) {


        this.shareFiles = shareFiles;
    }

    /**
     * Hold the tasks started by the most recent share() call.
     */
    private ShareSubmitSubjectReplyTask submitTask;
    private ShareToSubjectFilesTask shareToSubjectFilesTask;


}
