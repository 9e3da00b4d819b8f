/*
 * Shows a paged list of meetings for the signed-in user or for another user passed in the intent,
 * and lets the user refresh, load more, search, filter by a menu choice and sign in to a meeting.
 * Every load runs through one LoadMeetingList task: pull-to-refresh, broadcasts, menu choices and
 * keyword searches set shared fields (pullDirection, page, keyword, queryState), then start it.
 * The task fills a temporary list off the main thread, from the local provider after an XMPP sync
 * or from a server-side search. It then merges that list into the shared list in front of the
 * footer row. The mIsLoading flag keeps more than one load from being started by the refresh and
 * load-more paths.
 */
package com.cms.activity.community_versign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.WRHTitleDialog;
import com.cms.activity.community_versign.adapter.MeetingListAdapter;
import com.cms.activity.community_versign.fragment.DialogMeetingRegister;
import com.cms.activity.community_versign.fragment.MeetingSeniorSearchResultFragment;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DbResult;
import com.cms.db.IMeetingProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.provider.MeetingProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;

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

public class MeetingListActivity extends BaseFragmentActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private Context context;
    private TextView noResult_tv;
    private TextView tvNotification;
    /**
     * "down" means replace the list with the newest page and "up" means append the next page;
     * onPreExecute, getMyRequests, loadRemoteRequestInfo and onPostExecute all branch on it.
     */
    private String pullDirection = "down";

    private int userId;
    private String userName;

    public static final String PARAMS_USER_ID = "userId";
    public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
    public static final String ACTION_MEETING_LIST_REFRESH = "ACTION_MEETING_LIST_REFRESH";
    private UIHeaderBarView mHeader;
    private BroadcastReceiver mRefreshReceiver;

    private PopupTagDialog tagDialog;
    /**
     * Starts as the logged-in user's id, but initEvents overwrites it with userId when another
     * user is being viewed, so later provider and server queries use the viewed user.
     */
    private int iUserId;
    private WorkRequestHelpSearchView searchView;
    private ProgressBar loading_progressbar;
    private MeetingListAdapter mAdapter;
    /**
     * Shared between the UI thread and the load task; by design its last element is the footer row
     * (itemType 1) that shows loading or "no more" text, and real meetings are inserted in front
     * of it.
     */
    private List<MeetingListAdapter.MeetingItemBean> list;
    /**
     * Set in onPreExecute and cleared in onPostExecute; the refresh, last-item and footer-click
     * handlers check it so they don't start a second task.
     */
    private boolean mIsLoading;
    private final int pageSize = 10;
    /**
     * One-based page number sent only by fastSearch; the load-more handlers increment it and
     * queryData and queryByKeyword reset it to 1.
     */
    private int page = 1;
    private LoadMeetingList mLoadMeeting;
    private String keyword;
    private String minTime;
    /**
     * Values above 0 come from the title menu and send the load through fastSearch as the user
     * role; -1 and 0 keep the plain local list unless a keyword is set.
     */
    private int queryState = -1;//查询状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_meetinglist);
        iUserId = XmppManager.getInstance().getUserId();//当前登录的id
        Intent intent = getIntent();
        // Falls back to the logged-in id when no id extra is given, so opening without extras
        // shows the current user's meetings.
        userId = intent.getIntExtra(PARAMS_USER_ID, iUserId);//要查询的用户的id,为当前id，或者其他人员信息详情界面的id
        userName = intent.getStringExtra(PARAMS_USER_NAME);//查看的人
        initContext();//初始化控件
        initData();//初始化下拉刷新
        initEvents();//初始化监听器
        // Any component that broadcasts ACTION_MEETING_LIST_REFRESH makes the list show its
        // refreshing state, which calls the onRefresh listener set in initData and reloads from
        // the first page.
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPullToRefreshListView.setRefreshing();
            }
        };
        registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_MEETING_LIST_REFRESH));
    }

    private void initContext() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(true);
        searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_meetinglist);
        tvNotification = (TextView) findViewById(R.id.tvNotification);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        mAdapter = new MeetingListAdapter(this);
        list = new ArrayList<MeetingListAdapter.MeetingItemBean>();
        // Seeds the footer row before the adapter sees the list, so updateProgressBarState always
        // finds a last element on the first load.
        resetAdapterList();
        mAdapter.setList(list);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initEvents() {
        if (iUserId != userId) {
            // Viewing someone else shows "<name>的会议列表" and makes all later queries use that
            // person's id.
            mHeader.setTitle(String.format("%s的%s", userName, "会议列表"));
            iUserId = userId;
        } else {
            mHeader.setTitle(String.format("%s的%s", "我", "会议列表"));
        }
        // Saves the original title in the tag so that choosing menu item 0 can put it back after
        // other menu items have replaced it.
        mHeader.setTag(mHeader.getTitle());//设置全部作为tag
        mHeader.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagDialog != null) {
                    tagDialog.dismiss();
                }
                WRHTitleDialog dlg = new WRHTitleDialog(MeetingListActivity.this, mHeader, WRHTitleDialog.DialogType.MENU_MEETING, 7, userId, 0);
                dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(DialogUtils.Menu menu) {
                        // Menu id 0 restores the saved title; any other id shows the menu item's
                        // name. Either way the keyword box is cleared and queryData reloads with
                        // that id as the state filter.
                        if (menu.id == 0) {
                            mHeader.setTitle((CharSequence) mHeader.getTag());
                        } else {
                            mHeader.setTitle(menu.name);
                        }
                        searchView.resetKeywordEditText();
                        queryData(menu.id);
                    }
                });
                dlg.show();
            }
        });
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            private boolean isPopViewShow;

            @Override
            public void onButtonPrevClick(View view) {
                MeetingListActivity.this.finish();
                MeetingListActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MeetingListActivity.this, MeetingInfoAddActivity.class);
                startActivity(intent);
                MeetingListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
            @Override
            public void onTextChanged(String keyword) {

            }

            @Override
            public void onCancel() {
                // Cancelling the search passes null, which queryByKeyword treats as a plain
                // refresh of the unfiltered list.
                queryByKeyword(null);
            }

            @Override
            public void onButtonClick() {
                Intent intent = new Intent(MeetingListActivity.this, MeetingSeniorSearchResultActivity.class);
                intent.putExtra(PARAMS_USER_ID, userId);
                startActivity(intent);
                MeetingListActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
            @Override
            public void onAction(String keyword) {
                queryByKeyword(keyword);
            }
        });
        // 设置列表监听，包括加载更多监听
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // List view positions are treated as one ahead of adapter indices, so the footer
                // sits at position getCount(). For example, with three meetings plus the footer,
                // getCount() is 4: tapping position 4 loads more, and tapping position 2 opens the
                // item at index 1.
                if (mAdapter.getCount() != position) {
                    MeetingListAdapter.MeetingItemBean mitem = mAdapter.getItem(position - 1);
                    String title = mitem.title.toString();
                    String s_time = mitem.startdate;
                    String e_time = mitem.finishdate;
                    // 未报到且状态为1时先弹出报到对话框
                    if (mitem.ischeckin == 0 && mitem.state == 1) {
                        DialogMeetingRegister dialog = DialogMeetingRegister.getInstance("立即报到", "会议报到", title, "召开时间：" + s_time, "结束时间：" + e_time, "", new DialogMeetingRegister.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                // The item is read again when submit is pressed, not taken from
                                // the tapped moment, so it uses whatever row is at that index
                                // after any reload in between.
                                MeetingListAdapter.MeetingItemBean ttb = mAdapter.getItem(position - 1);
                                MeetingSignInTask meetingSignIn = new MeetingSignInTask(ttb.conferenceid, ttb.requestInfo);
                                meetingSignIn.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
                    } else {
                        int tipCount = mitem.requestInfo.getNewTipCount();
                        // Opening a meeting clears its unread-tip count on the row and redraws the
                        // row. The count from before the reset is still passed to the detail
                        // screen as "tipCount".
                        if (tipCount > 0) {
                            mitem.requestInfo.setNewTipCount(0);
                            mitem.loadingState = 0;
                            mAdapter.notifyDataSetChanged();
                        }
                        MeetingListAdapter.MeetingItemBean ttb = mAdapter.getItem(position - 1);
                        Intent intent = new Intent();
                        intent.putExtra("tipCount", tipCount);
                        intent.putExtra("meetingInfoImpl", ttb.requestInfo);
                        intent.putExtra("singin", false);
                        intent.setClass(MeetingListActivity.this, MeetingInfoDetilActivity.class);
                        MeetingListActivity.this.startActivity(intent);
                        MeetingListActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                } else {
                    // 点击最后一条加载更多
                    if (position == mAdapter.getCount() && !mIsLoading) {
                        page++;
                        pullDirection = "up";
                        mLoadMeeting = new LoadMeetingList();
                        mLoadMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the bottom fetches the next page unless a load is running.
                // queryByKeyword removes this listener for keyword searches, so a keyword result
                // only grows through the footer click.
                if (!mIsLoading) {
                    page++;
                    pullDirection = "up";
                    mLoadMeeting = new LoadMeetingList();
                    mLoadMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void initData() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh and setRefreshing() both end up here; the page number is left
                // unchanged because the local-list path always reads page 1 and
                // queryData/queryByKeyword reset it themselves.
                if (!mIsLoading) {
                    pullDirection = "down";
                    mLoadMeeting = new LoadMeetingList();
                    mLoadMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void resetAdapterList() {
        // Drops all loaded meetings and leaves a single footer row in the loading state;
        // onPostExecute calls this on every "down" load before adding new rows.
        list.clear();
        MeetingListAdapter.MeetingItemBean tbean = new MeetingListAdapter.MeetingItemBean();
        tbean.itemType = 1;// 设置成加载更多的类型
        tbean.loadingState = 0;// 0：正在加载
        tbean.loadingText = LoadingText.getLoadingText(this);// 获得当前加载更多的文本
        list.add(tbean);
    }

    private void updateProgressBarState(int state, String loadingTip) {
        // Always writes to the last element, so it needs the footer row to still be last; the
        // loadingTip text is kept unchanged when null is passed.
        list.get(list.size() - 1).loadingState = state;
        if (loadingTip != null) {
            list.get(list.size() - 1).loadingText = loadingTip;
        }
    }

    @Override
    public void onDestroy() {
        if (mLoadMeeting != null) {
            // onCancelled is also called directly so the task's packet collector is cancelled at
            // once, without waiting for the task framework to call it.
            mLoadMeeting.cancel(true);
            mLoadMeeting.onCancelled();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads 200 ms after every resume, including the first one after onCreate. It uses
        // whatever pullDirection, page and keyword are current and does not check mIsLoading.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadMeeting = new LoadMeetingList();
                mLoadMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string into a Calendar for Util.showTime. If parsing fails
     * the exception is printed and the Calendar keeps the current time, so the row shows "now".
     */
    public String getDate(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Util.showTime(cal, "");
    }

    /**
     * 请求异步任务，传递状态
     *
     * @param state
     */
    public void queryData(int state) {
        // Stores the menu state for doInBackground, clears the rows to the footer, and goes back
        // to page 1 before triggering the refresh listener.
        queryState = state;
        resetAdapterList();
        page = 1;
        pullDirection = "down";
        noResult_tv.setVisibility(View.GONE);
        if (context instanceof RequestActivity) {
            ((RequestActivity) context).showEmptyListGuide(false);
        }
        mPullToRefreshListView.setRefreshing();
    }

    public void queryByKeyword(String keyword) {
        // Keyword and queryState are stored before the task runs because doInBackground reads them
        // from the activity fields. queryState -1 means a keyword search does not filter by role.
        MeetingListActivity.this.keyword = keyword;
        queryState = -1;
        pullDirection = "down";
        page = 1;
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        resetAdapterList();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // An empty keyword goes back through the normal refresh listener. A non-empty one disables
        // pulling and cancels any running task, then starts the search directly with mIsLoading
        // already set.
        if (Util.isNullOrEmpty(keyword)) {
            mPullToRefreshListView.setRefreshing();
        } else {
            mPullToRefreshListView.setOnLastItemVisibleListener(null);
            if (mLoadMeeting != null) {
                mLoadMeeting.cancel(true);
            }
            mIsLoading = true;
            mLoadMeeting = new LoadMeetingList();
            mLoadMeeting.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 加载更多管理类
     */
    private class LoadMeetingList extends AsyncTask<Void, Void, Void> {

        /**
         * Kept as a field so onCancelled can stop the wait for a server reply when the task is
         * cancelled.
         */
        private PacketCollector collector;
        private final List<MeetingListAdapter.MeetingItemBean> tempLoadingList = new ArrayList<MeetingListAdapter.MeetingItemBean>();

        @Override
        protected void onPreExecute() {
            XmppManager xmpp = XmppManager.getInstance();
            // Only shows a warning; the load still goes on and falls back to local data or an
            // empty result.
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                Toast.makeText(context, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
            }
            mIsLoading = true;
            tempLoadingList.clear();
            // A load-more switches the footer to its loading text before the background work
            // starts; a refresh leaves the existing rows visible until onPostExecute replaces
            // them.
            if (pullDirection.equals("up")) {
                updateProgressBarState(0, LoadingText.getLoadingText(context));
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A non-null keyword keeps pull-to-refresh disabled so the search results stay in
            // place; otherwise pulling from the top is enabled again.
            if (keyword != null) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            loading_progressbar.setVisibility(View.GONE);
            mIsLoading = false;
            mPullToRefreshListView.onRefreshComplete();
            // A refresh replaces the list, so the old rows are dropped here and only the new batch
            // ends up in front of the footer.
            if (pullDirection.equals("down")) {
                resetAdapterList();
            }
            if (tempLoadingList.size() > 0) {
                // Inserts before the footer index so the footer stays last. With pageSize 10, a
                // batch of 7 marks the footer "no more" and a batch of 10 shows "点击加载更多"; a full
                // last page therefore needs one more empty load to show "no more".
                list.addAll(list.size() - 1, tempLoadingList);
                if (tempLoadingList.size() < pageSize) {// 已经是最后一页
                    updateProgressBarState(-1, getResources().getString(R.string.list_nomore));
                } else {
                    updateProgressBarState(-1, "点击加载更多");
                }
                noResult_tv.setVisibility(View.GONE);
            } else if (list.size() == 1) {
                list.clear();
                mAdapter.clear();
                noResult_tv.setVisibility(View.VISIBLE);
            } else {
                updateProgressBarState(-1, getResources().getString(R.string.list_nomore));
            }
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The local list is used only with no keyword and a state of 0 or less; any keyword or
            // positive menu state goes to the server search. Both read iUserId, which is the
            // viewed user after initEvents.
            if (Util.isNullOrEmpty(keyword) && queryState <= 0)
                getMyRequests(iUserId);
            else
                fastSearch(keyword, queryState);
            return null;
        }

        /**
         * 获取我的会议
         *
         * @param userId
         */
        private void getMyRequests(int userId) {
            List<MeetingInfoImpl> requestlist;
            IMeetingProvider requestProvider = new MeetingProviderImpl();
            // A refresh first asks the server for the newest meetings with no time bound, then
            // reads the first pageSize rows from the local provider.
            if (pullDirection.equals("down")) {
                // 如果拉取的是最新数据,则从服务端拉取未完全之前从本地获取
                loadRemoteRequestInfo(null);
                DbResult<MeetingInfoImpl> requestInfos = requestProvider.getMyMeetings(userId, null, 1, pageSize);
                requestlist = requestInfos.getList();
            } else {
                if (list.size() > 1) {
                    // size() - 2 is the last real meeting, since the footer is last; its update
                    // time is the cursor for the next page. With no real rows the current time,
                    // with milliseconds, is used instead.
                    minTime = list.get(list.size() - 2).lasttime;
                } else {// 第一页
                    minTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Calendar.getInstance().getTime());
                }
                DbResult<MeetingInfoImpl> requestInfos = requestProvider.getMyMeetings(userId, minTime, 1, pageSize);
                requestlist = requestInfos.getList();
                // A short local page makes the task ask the server for meetings bounded by the
                // provider's minimum time, then repeat the same local query; the rows shown always
                // come from that local query, not from the reply.
                if (requestlist.size() < pageSize) {
                    String tminTime = getMinTime();
                    loadRemoteRequestInfo(tminTime);
                    requestlist = requestProvider.getMyMeetings(userId, minTime, 1, pageSize).getList();
                }
            }
            converToAdapterList(requestlist, keyword);
        }

        /**
         * 获取最大时间
         */
        private String getMaxTime() {
            IMeetingProvider requestProvider = new MeetingProviderImpl();
            String maxTime = requestProvider.getMeetingMaxtime();
            return maxTime;
        }

        /**
         * 获取最小时间
         *
         * @return
         */
        private String getMinTime() {
            // Asks the provider for the minimum meeting time it holds; getMyRequests sends that
            // value as the server's lower time bound when local data runs short.
            IMeetingProvider requestProvider = new MeetingProviderImpl();
            String minTime = requestProvider.getMeetingMinTime();
            return minTime;
        }

        /**
         * 从服务器获取会议信息
         *
         * @param time
         */
        private void loadRemoteRequestInfo(String time) {
            XmppManager xm = XmppManager.getInstance();
            // xmppPreExecute runs before the connection check, and nothing is sent when the client
            // is not both authenticated and connected.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                MeetingPacket packet = new MeetingPacket();
                // The collector only accepts packets with this request's packet id, so replies to
                // other requests are not taken as this one's answer.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                MeetingListInfo requests = new MeetingListInfo();
                requests.setUserid(iUserId);
                // The single time argument is sent as maxtime on a refresh (null there) and as
                // mintime on a load-more.
                if (pullDirection.equals("down")) {
                    requests.setMaxtime(time);
                } else {
                    requests.setMintime(time);
                }
                packet.addItem(requests);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    // Waits up to Smack's configured reply timeout; on a timeout response stays
                    // null and the reply is skipped. Send or wait exceptions are printed and not
                    // rethrown.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // Error replies are ignored; the items of a successful reply are read but not kept
                // here.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    MeetingPacket meetingPacket = (MeetingPacket) response;
                    meetingPacket.getItems();
                }
            }
        }

        /**
         * 调用异步快速搜索
         *
         * @param keyword
         */
        private void fastSearch(String keyword, int state) {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            // Returning early leaves tempLoadingList empty, so onPostExecute shows the no-result
            // text or "no more".
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return;
            }
            XMPPConnection connection = xmpp.getConnection();

            MeetingListInfo tasks = new MeetingListInfo();
            tasks.setUserid(iUserId);
            // Unlike loadRemoteRequestInfo, the search sends page, size, role state and keyword,
            // so paging happens on the server.
            tasks.setIssearch(1);// 1表示搜索
            tasks.setPage(page);
            tasks.setSize(pageSize);
            tasks.setUserrole(state);
            tasks.setKeyword(keyword);

            MeetingPacket packet = new MeetingPacket();
            packet.addItem(tasks);
            IQ response = null;
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);

                // Waits up to 50000 ms for the reply. There is no catch block, so only the finally
                // clause runs on an exception, and it clears the field so onCancelled won't cancel
                // it again.
                response = (IQ) collector.nextResult(50000);
            } finally {
                if (collector != null) {
                    collector.cancel();
                    collector = null;
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                MeetingPacket requestPacket = (MeetingPacket) response;
                MeetingSeniorSearchResultFragment rf = new MeetingSeniorSearchResultFragment();
                // Reply items are turned into adapter rows by the search-result fragment's
                // converter, which also gets the keyword, and are added to the batch that
                // onPostExecute merges.
                List<MeetingListAdapter.MeetingItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
                tempLoadingList.addAll(res);
            }
        }

        /**
         * 转换适配器
         *
         * @param requestlist
         * @param keyword
         */
        public void converToAdapterList(List<MeetingInfoImpl> requestlist, String keyword) {
            // A null list adds nothing. Each meeting becomes a normal row (itemType 0); when a
            // keyword is set, the number and title are passed through changeTextBgColor with it.
            if (requestlist != null) {
                for (MeetingInfoImpl requestInfo : requestlist) {
                    MeetingListAdapter.MeetingItemBean tbean = new MeetingListAdapter.MeetingItemBean();
                    tbean.itemType = 0;// 设置成正常展示的数据类型
                    tbean.conferenceid = requestInfo.getConferenceid();
                    tbean.update_date = getDate(requestInfo.getUpdatetime());
                    tbean.startdate = requestInfo.getStartdate();
                    tbean.finishdate = requestInfo.getFinishdate();
                    tbean.requestIdChar = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, "编号:" + requestInfo.getFormatidstr()) : "编号:" + requestInfo.getFormatidstr();
                    tbean.title = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, requestInfo.getTitle()) : requestInfo.getTitle();
                    tbean.content = requestInfo.getContent();
                    tbean.users = requestInfo.getUsers();
                    tbean.stateText = MeetingInfoImpl.getMeetingState(requestInfo.getState()).name;
                    tbean.state = requestInfo.getState();
                    tbean.requestInfo = requestInfo;
                    // The raw update time is kept as lasttime because getMyRequests uses the last
                    // row's value as the cursor for the next "up" page.
                    tbean.lasttime = requestInfo.getUpdatetime();
                    tbean.ischeckin = requestInfo.getIscheckin();
                    tempLoadingList.add(tbean);
                }
            }
        }
    }

    /**
     * Sends a check-in for one conference id in the background, then opens the meeting detail
     * screen in sign-in mode.
     */
    private class MeetingSignInTask extends AsyncTask<Void, Void, Void> {

        private PacketCollector collector;
        int id;
        private MeetingInfoImpl requestInfo;

        public MeetingSignInTask(int id, MeetingInfoImpl requestInfo) {
            this.id = id;
            this.requestInfo = requestInfo;
        }

        @Override
        protected void onPreExecute() {
            XmppManager xmpp = XmppManager.getInstance();
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                // Warns about a lost connection but still runs; doInBackground then sends nothing
                // when the connection is down.
                Toast.makeText(context, "服务器已断开连接!", Toast.LENGTH_SHORT).show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The detail screen opens with "singin" set to true whether or not the check-in reply
            // arrived or succeeded.
            Intent intent = new Intent();
            intent.putExtra("meetingInfoImpl", requestInfo);
            intent.putExtra("singin", true);
            intent.setClass(MeetingListActivity.this, MeetingInfoDetilActivity.class);
            MeetingListActivity.this.startActivity(intent);
            MeetingListActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                // 发送会议报到请求
                MeetingPacket packet = new MeetingPacket();
                // A SET request with ischeckin 1, client 3 and the conference id asks the server
                // to record the check-in; the reply is matched by packet id and waited for up to
                // Smack's reply timeout.
                packet.setType(IQ.IqType.SET);
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                MeetingListInfo requests = new MeetingListInfo();
                requests.setClient(3);
                requests.setIscheckin(1);
                MeetingDetilInfo request = new MeetingDetilInfo();
                request.setConferenceid(id);
                requests.setmDetilInfos(request);
                packet.addItem(requests);
                IQ response = null;
                try {
                    conn.sendPacket(packet);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    MeetingPacket meetingPacket = (MeetingPacket) response;
                    meetingPacket.getItems();
                }
            }
            return null;
        }
    }

}
