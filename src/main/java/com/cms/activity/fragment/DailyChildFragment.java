/*
 * Shows a pageable list of daily-report rows for a date range, optionally for one user, that is
 * fetched over HTTP and kept in sync by broadcasts. Every load runs through loadZiXunDetail, which
 * sends page, page size, range and optional user ids and then either replaces the adapter list
 * ("down") or appends to it ("up"). The shared flags isLoading, pullType and page must be set by
 * the caller before that call, and onFinish clears isLoading again. A footer row (loadingItem) is
 * kept as the last adapter item to show loading or no-more text. Three receivers patch rows in
 * place for comment edits, new comments and reward counts; each one's unregistration is paired
 * with the lifecycle callback that registered it.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyChildSearchActivity;
import com.cms.activity.activity_daily.DialyChildBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket2.LoadMyWallet;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.zixun.bean.ZixunReplyBean;
import com.cms.adapter.DailyChildAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.dialogfragment.DialogSelectTwoDate;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.DailyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;

public class DailyChildFragment extends Fragment {
    /**
     * Display format for the range title: the date followed by the locale's short weekday name.
     */
    public static final SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault());

    /**
     * Plain day format used to parse incoming range strings and to format dates chosen in the
     * dialog before they are sent to the server.
     */
    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Registered in onViewCreated on the attached context and unregistered in onDestroyView; it
     * bumps a row's reward count.
     */
    private BroadcastReceiver mRefreshReceiver;

    private String searchdate;
    private String searchEnddate;
    private PullToRefreshListView listView;

    private DailyChildAdapter dailyChildAdapter;
    private Context context;
    /**
     * Guard shared by every load trigger (pull, footer click, last item visible, broadcast). It is
     * set before a request starts and cleared only in the request's onFinish, so a second trigger
     * during a load is dropped.
     */
    private boolean isLoading;
    // 头部搜索框
    private RelativeLayout top1_calendar_rl;
    private TextView calendar1_title_tv;
    private Button see1_all_btn;

    private final int pageSize = 100;
    /**
     * Next page number to request. A "down" load forces it to 1, and each successful response
     * increments it, so after the first page the next "up" load asks for page 2.
     */
    private int page = 1;
    private boolean isSearchModel;

    /**
     * "down" means the response replaces the whole list; "up" means it is appended after the
     * current rows, behind the footer.
     */
    private String pullType = "down";
    /**
     * Single footer row object that is reused for every load. Because it is removed and re-added
     * by identity, the list never holds two footers.
     */
    private DialyChildBean.PageData loadingItem;

    private boolean isSearched;
    private String mUserId;
    private ProgressBar loading_progressbar;
    private SharedPreferencesUtils sharedPrefsUtils;
    BroadcastReceiver receiver;
    NetManager netManager;
    private DialyChildBean dialyChildBean;
    private String url = "/Daily/SubUserLookList";
    private String TAG = "SubUserLookList";
    /**
     * Rows requested per page and also the threshold for deciding whether more pages exist.
     */
    private int getPageSize = 10;
    LoadMyWallet loadMyWallet;
    /**
     * Becomes true only once the wallet loader has reported back. Until then each finished list
     * load starts another wallet load.
     */
    private boolean isXiyiFinish;
    private String sDepartName;
    private String userName;
    private BroadcastReceiver refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument bundle must be present; it supplies the initial range, whether the search
        // header is shown, and the department and name stamped on locally built comment entries.
        Bundle b = getArguments();
        searchdate = b.getString("searchdate");
        searchEnddate = b.getString("searchEnddate");
        isSearchModel = b.getBoolean("isSearchModel");
        sDepartName = b.getString("sDepartName");
        userName = b.getString("userName");
        loadingItem = new DialyChildBean.PageData();
        // itemType 1 marks this row as the footer rather than a data row.
        loadingItem.itemType = 1;

        // mUserId has not been assigned yet at this point, so the adapter is built with user id 0.
        dailyChildAdapter = new DailyChildAdapter(context, mUserId == null ? 0 : Integer.parseInt(mUserId));
        dailyChildAdapter.setCurrentDate(searchdate);
        // Registered here and unregistered in onDestroy, so it keeps listening across view
        // recreation while the fragment lives.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the current range from the first page; ignored while a load is running.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    page = 1;
                    loadZiXunDetail(searchdate, searchEnddate, mUserId == null ? "" : mUserId);
                }
            }
        };
        // Any broadcast with action LIST_REFLASH triggers a first-page reload of the current
        // range.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LIST_REFLASH");
        getActivity().registerReceiver(receiver, intentFilter);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());

    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }

    /**
     * Pull-to-refresh is turned off for the duration of the request; onFinish switches it back to
     * PULL_FROM_START. Callers set isLoading and pullType before calling this.
     */
    private void search() {
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadZiXunDetail(searchdate, searchEnddate, mUserId == null ? "" : mUserId);
    }

    /**
     * Rewrites the header title from two day strings into the weekday format joined by a tab, the
     * range word and a tab. If either string fails to parse, the exception is printed and the
     * title is left unchanged.
     */
    public void setDateText(String searchdate, String searchEndDate) {
        try {
            Date d = DATE_TIME.parse(searchdate);
            String s = DATE_WEEK_FORMAT_TIME.format(d);
            Date d1 = DATE_TIME.parse(searchEndDate);
            String s1 = DATE_WEEK_FORMAT_TIME.format(d1);
            calendar1_title_tv.setText(s + "\t至\t" + s1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh search. It stores the range and user for later refreshes and paging, empties
     * the list, stops any refresh animation, shows the progress bar, and requests page 1 as a
     * "down" load. The view must already exist, because listView and loading_progressbar are used
     * directly.
     */
    public void queryByDate(String userId, String searchdate, String searchEndDate) {
        this.searchdate = searchdate;
        this.searchEnddate = searchEndDate;
        this.mUserId = userId;
        isSearched = true;
        // The adapter gets the new start date before the old rows are cleared.
        dailyChildAdapter.setCurrentDate(searchdate);
        dailyChildAdapter.clear();
        dailyChildAdapter.notifyDataSetChanged();
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.onRefreshComplete();
        loading_progressbar.setVisibility(View.VISIBLE);
        page = 1;
        isLoading = true;
        pullType = "down";
        loadZiXunDetail(searchdate, searchEndDate, userId == null ? "" : userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pull starts disabled; the first finished request enables pulling from the start.
        View view = inflater.inflate(R.layout.fragment_daily_child, container, false);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_child_daily_plv);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(dailyChildAdapter);
        top1_calendar_rl = (RelativeLayout) view.findViewById(R.id.top1_calendar_rl);
        calendar1_title_tv = (TextView) view.findViewById(R.id.calendar1_title_tv);
        see1_all_btn = (Button) view.findViewById(R.id.see1_all_btn);

        // The date header appears only in search mode, where the range is picked by the user
        // instead of being loaded automatically.
        if (isSearchModel) {
            top1_calendar_rl.setVisibility(View.VISIBLE);
        } else {
            top1_calendar_rl.setVisibility(View.GONE);
        }
        see1_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateViewAll();
            }
        });
        calendar1_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // The dialog opens with both ends set to today. On submit the title is rewritten,
                // a DailyChildSearchActivity host is told about the new range, and a new query
                // runs for the current user.
                DialogSelectTwoDate twoDate = DialogSelectTwoDate.getInstance("请选择时间段", cal, cal, new DialogSelectTwoDate.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick(Calendar sc, Calendar ec, String start, String end) {
                        String st = DATE_WEEK_FORMAT_TIME.format(sc.getTime());
                        String et = DATE_WEEK_FORMAT_TIME.format(ec.getTime());
                        calendar1_title_tv.setText(st + "\t至\t" + et);
                        String dateTime = DATE_TIME.format(sc.getTime());
                        String eTime = DATE_TIME.format(ec.getTime());

                        if (context instanceof DailyChildSearchActivity) {
                            ((DailyChildSearchActivity) context).onDateChange(dateTime, eTime);
                        }
                        queryByDate(mUserId, dateTime, eTime);
                    }
                });
                twoDate.show(getActivity().getSupportFragmentManager(), "Calendar");
            }
        });
        // Must run after listView is bound, since it attaches listeners to it and to the adapter.
        initEvent();
        return view;
    }

    private void initEvent() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // If a load is already running, the pull gesture is finished at once so the
                // refresh header does not stay open, and no second request is sent.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    page = 1;
                    search();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Registered below and unregistered in onDestroyView. It handles three actions: a plain
        // refresh, a notification whose operation is "Gratuity" (compared ignoring case), and a
        // comment-list update for one row.
        refresh = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.cms.activity.activity_daily.DailyChildActivity".equals(action)) {
                    // setRefreshing starts the pull-to-refresh animation, and the onRefresh
                    // listener above then reloads page 1.
                    listView.setRefreshing();
                } else if (action.equals("com.cms.activity.activity_daily.ACTION_NOTIFICATION_EVENT_DAILYSELF")) {
                    Object notifyExtra = intent.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
                    // The notification only counts when it carries a parsed JSON message; other
                    // extras are ignored.
                    if (notifyExtra instanceof NotificationInfoImpl && ((NotificationInfoImpl) notifyExtra).getJsonMessage() != null) {
                        NotificationInfoImpl notify = (NotificationInfoImpl) notifyExtra;
                        String operation = notify.getJsonMessage().getOperate();
                        if ("Gratuity".equalsIgnoreCase(operation)) {
                            listView.setRefreshing();
                        }
                    }
                } else if (action.equals("ACTION_DAIL_COMMENT_LIST_REFRESH")) {

                    // position names the adapter row whose comment list changed. It defaults to
                    // -1, which both branches reject.
                    int positin = intent.getIntExtra("position", -1);

                    boolean isModify = intent.getBooleanExtra("isModify", false);
                    // isModify true means an existing comment was edited and replaces its old
                    // entry; false means a new comment is appended and the count goes up.
                    if (isModify) {
                        Object dailyExtra = intent.getSerializableExtra("dailyInfo");
                        // Stops if the position is outside the current adapter range or the
                        // payload is not a DailyInfo.
                        if (positin < 0 || positin >= dailyChildAdapter.getCount() || !(dailyExtra instanceof DailyInfo)) {
                            return;
                        }
                        DailyInfo dailyInfo = (DailyInfo) dailyExtra;
                        // The count is read before the list changes and written back unchanged
                        // afterwards, because an edit does not add a comment.
                        int num = dailyChildAdapter.getItem(positin).getCommandNumber();
                        DialyChildBean.Daily daily = new DialyChildBean.Daily();
                        daily.setDailyContent(dailyInfo.getContent());
                        daily.setDailyDateStr(dailyInfo.getDailyDate());
                        daily.setUserId(dailyInfo.getUserId());
                        daily.setCommentUserId(dailyInfo.getCommentUserId());
                        daily.setCreateTimeStr(dailyInfo.getCreateTime());
                        daily.setRealName(userName);
                        daily.setUserDepart(sDepartName);
                        daily.setDailyTypeName("批示");
                        daily.setAvatar(dailyInfo.getAvator());
                        daily.setDailyId((int) dailyInfo.getDailyId());
                        daily.setAttachmentIds(dailyInfo.attids);
                        PacketCollector collector = null;
                        XmppManager xm = XmppManager.getInstance();
                        // Remote attachments are fetched only while the XMPP connection is both
                        // connected and authenticated. The local attachment lookup below runs in
                        // every case.
                        xm.xmppPreExecute(new XmppManager.XmppParams());
                        if (xm.isAuthenticated() && xm.isConnected()) {
                            XMPPConnection conn = xm.getConnection();
                            LoadAttachments.loadRemoteAtts(collector, conn, dailyInfo.attids, 8);
                        }
                        List<Attachment> fatts = LoadAttachments.loadLocalAtts(dailyInfo.attids);
                        // Local Attachment records are copied field by field into the adapter's
                        // attachment type. A null or empty result leaves an empty list.
                        List<ZixunReplyBean.Attachmant> atts = new ArrayList<ZixunReplyBean.Attachmant>();
                        if (fatts != null && fatts.size() > 0) {
                            for (int i = 0; i < fatts.size(); i++) {
                                Attachment attachment = fatts.get(i);
                                ZixunReplyBean.Attachmant att = new ZixunReplyBean.Attachmant();
                                att.setFileExt(attachment.fileext);
                                att.setFileId(attachment.fileid);
                                att.setFileName(attachment.fileName);
                                att.setId(attachment.id);
                                att.setOrigin(attachment.origin);
                                atts.add(att);
                            }
                        }
                        daily.setAttachmentList(atts);

                        // Clearing isView on the row makes it show in its collapsed form again
                        // after the change.
                        dailyChildAdapter.getItem(positin).setIsView(false);
                        Iterator<DialyChildBean.Daily> iterator = dailyChildAdapter.getItem(positin).getDailylList().iterator();
                        if (iterator != null) {
                            try {
                                while (iterator.hasNext()) {
                                    // Each entry with the same dailyId is removed and the rebuilt
                                    // entry is appended at the end of the row's list. Any
                                    // exception thrown inside the loop is only printed.
                                    if (iterator.next().getDailyId() == daily.getDailyId()) {
                                        iterator.remove();
                                        dailyChildAdapter.getItem(positin).getDailylList().add(daily);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dailyChildAdapter.getItem(positin).setCommandNumber(num);

                        dailyChildAdapter.notifyDataSetChanged();

                    } else {
                        Object dailyExtra = intent.getSerializableExtra("dailyInfo");
                        // Same position and type checks as the edit branch, but here a failed
                        // check simply skips the update.
                        if (positin >= 0 && positin < dailyChildAdapter.getCount() && dailyExtra instanceof DailyInfo) {
                            DailyInfo dailyInfo = (DailyInfo) dailyExtra;
                            int num = dailyChildAdapter.getItem(positin).getCommandNumber();
                            DialyChildBean.Daily daily = new DialyChildBean.Daily();
                            daily.setDailyId((int) dailyInfo.getDailyId());
                            daily.setDailyContent(dailyInfo.getContent());
                            daily.setDailyDateStr(dailyInfo.getDailyDate());
                            daily.setUserId(dailyInfo.getUserId());
                            daily.setCommentUserId(dailyInfo.getCommentUserId());
                            daily.setCreateTimeStr(dailyInfo.getCreateTime());
                            daily.setDailyTypeName("批示");
                            daily.setRealName(userName);
                            daily.setAvatar(dailyInfo.getAvator());
                            daily.setAttachmentIds(dailyInfo.attids);

                            String param = sharedPrefsUtils.getParam("USER_DUTY", "");
                            daily.setUserDepart(sDepartName);
                            PacketCollector collector = null;
                            XmppManager xm = XmppManager.getInstance();
                            xm.xmppPreExecute(new XmppManager.XmppParams());
                            if (xm.isAuthenticated() && xm.isConnected()) {
                                XMPPConnection conn = xm.getConnection();
                                LoadAttachments.loadRemoteAtts(collector, conn, dailyInfo.attids, 8);
                            }
                            List<Attachment> fatts = LoadAttachments.loadLocalAtts(dailyInfo.attids);
                            List<ZixunReplyBean.Attachmant> atts = new ArrayList<ZixunReplyBean.Attachmant>();
                            if (fatts != null && fatts.size() > 0) {
                                for (int i = 0; i < fatts.size(); i++) {
                                    Attachment attachment = fatts.get(i);
                                    ZixunReplyBean.Attachmant att = new ZixunReplyBean.Attachmant();
                                    att.setFileExt(attachment.fileext);
                                    att.setFileId(attachment.fileid);
                                    att.setFileName(attachment.fileName);
                                    att.setId(attachment.id);
                                    att.setOrigin(attachment.origin);
                                    atts.add(att);
                                }
                            }
                            daily.setAttachmentList(atts);
                            dailyChildAdapter.getItem(positin).setIsView(false);
                            dailyChildAdapter.getItem(positin).getDailylList().add(daily);
                            // A new comment raises the row's count by one, for example from 3 to
                            // 4.
                            num++;
                            dailyChildAdapter.getItem(positin).setCommandNumber(num);
                            dailyChildAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        // These three actions must match the checks in onReceive above; any action not listed here
        // never reaches the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cms.activity.activity_daily.DailyChildActivity");
        filter.addAction("com.cms.activity.activity_daily.ACTION_NOTIFICATION_EVENT_DAILYSELF");
        filter.addAction("ACTION_DAIL_COMMENT_LIST_REFRESH");
        getActivity().registerReceiver(refresh, filter);
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }

    /**
     * The footer's button asks for the next page as an "up" load, using the page counter left by
     * the last successful response.
     */
    private void setProgressBarClickListener() {
        dailyChildAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    search();
                }

            }
        });

    }

    /**
     * Reaching the bottom of the list triggers the same "up" load as the footer button. The
     * isLoading guard prevents repeated scroll events from stacking requests.
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    search();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Both receivers registered during view setup are released here, pairing with onCreateView
        // and onViewCreated.
        getActivity().unregisterReceiver(refresh);
        context.unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreate.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside search mode the first page loads as soon as the view exists, for all users (null
        // id). In search mode nothing loads until a range is picked.
        if (!isSearchModel) {
            loading_progressbar.setVisibility(View.VISIBLE);
            queryByDate(null, searchdate, searchEnddate);
        } else {
            loading_progressbar.setVisibility(View.GONE);
        }
        mRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("MOS_ACTION_REPLY_DA_SHANG_REFLASH")) {
                    int position = intent.getIntExtra("replyPosition", -1);
                    // replyPosition is checked against the current adapter size before the row's
                    // reward count is raised by one.
                    if (position >= 0 && position < dailyChildAdapter.getCount()) {
                        dailyChildAdapter.getItem(position).gratuitynumber++;
                        dailyChildAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        context.registerReceiver(mRefreshReceiver, new IntentFilter("MOS_ACTION_REPLY_DA_SHANG_REFLASH"));
    }

    /**
     * Loads the wallet state once and copies the two flags it returns onto the adapter. Completion
     * marks isXiyiFinish so later list loads stop calling it.
     */
    private void loadXieYiAgreement() {
        loadMyWallet = new LoadMyWallet(getActivity(), new LoadMyWallet.OnLoadWeilingMyWalletFinishListener() {
            @Override
            public void onFinish(boolean agreement, boolean isHaveCmsGratuity) {
                isXiyiFinish = true;
                if (dailyChildAdapter != null) {
                    dailyChildAdapter.agreement = agreement;
                    dailyChildAdapter.isHaveCmsGratuity = isHaveCmsGratuity;
                }
            }
        });
        loadMyWallet.load();

    }

    /***
     * 查看全部
     ***/
    public void updateViewAll() {
        // The adapter decides what viewing all means; this only forwards the header button's
        // click.
        dailyChildAdapter.viewAll();
    }

    /**
     * 根据时间查询
     */
    public void loadZiXunDetail(String starttime, String endtime, String userids) {
        // Sets isLoading itself as well, so direct calls also block overlapping triggers.
        isLoading = true;
        if (pullType.equals("up")) {
            // For paging, the footer is removed and added again in its loading state (0) so it
            // stays as the last row while the request runs.
            dailyChildAdapter.getList().remove(loadingItem);
            loadingItem.loadingState = 0;
            loadingItem.loadingText = LoadingText.getLoadingText(context);
            dailyChildAdapter.add(loadingItem);
            dailyChildAdapter.notifyDataSetChanged();
        } else {
            // A "down" load always restarts at page 1, whatever the counter held.
            page = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("pagesize", getPageSize + "");
        // The userIds parameter is omitted when the id is null or empty, which queries every user
        // in the range.
        if (!Util.isNullOrEmpty(userids)) {
            params.put("userIds", userids);
        }
        params.put("startTime", starttime);
        params.put("endTime", endtime);

        netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                dialyChildBean = res.toObject(DialyChildBean.class);
                // A "down" response drops all rows including the footer; an "up" response removes
                // only the footer, so new rows are added after the existing ones.
                if (pullType.equals("down")) {
                    dailyChildAdapter.clear();
                } else {
                    dailyChildAdapter.remove(loadingItem);
                }
                List<DialyChildBean.PageData> result = dialyChildBean.getPageData();
                // Non-empty result: it replaces or extends the list, then the footer goes back at
                // the end in the idle state (-1).
                if (result != null && result.size() > 0) {
                    if (pullType.equals("down")) {
                        dailyChildAdapter.setList(result);
                    } else {
                        dailyChildAdapter.addAll(result);
                    }
                    // A batch of fewer than getPageSize rows ends paging; otherwise the footer offers
                    // another page.
                    if (result.size() < getPageSize) {
                        if (context != null) {
                            loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
                        }
                    } else {
                        loadingItem.loadingText = "点击加载更多";
                    }

                    loadingItem.loadingState = -1;
                    dailyChildAdapter.add(loadingItem);
                    dailyChildAdapter.setIsViewAll(false);
                } else {
                    // Empty result: the footer shows no-more text, and it is added back only when
                    // rows already exist, so an empty first page shows no footer.
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = context.getResources().getString(R.string.list_nomore);
                    if (dailyChildAdapter.getCount() > 0) {
                        dailyChildAdapter.add(loadingItem);
                    }

                }

                dailyChildAdapter.notifyDataSetChanged();
                // The counter advances after every successful response, including an empty one.
                page++;
            }

            @Override
            public void onFinish() {
                // onFinish clears the loading guard, closes any refresh animation, re-enables
                // pulling from the start and hides the first-load progress bar. Clearing isLoading
                // here is what lets the next trigger run.
                isLoading = false;
                listView.onRefreshComplete();
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                loading_progressbar.setVisibility(View.GONE);
                if (!isXiyiFinish) {
                    loadXieYiAgreement();
                }
            }

        });
    }
}
