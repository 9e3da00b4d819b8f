/*
 * Shows the subjects of one forum section in a pull-to-refresh list with swipe menus.
 * LoadForumSubjectTask asks the server over XMPP for subjects newer or older than what is stored
 * locally, then reads a page back from the local database and merges it into the adapter. Reloads
 * are started by the refresh broadcast, by incoming notifications, by pull gestures, by the footer
 * button and by reaching the last row. The tasks share the fragment's pullType, isLoading and the
 * single loadingItem footer row. A keyword search reads only the local database and turns paging
 * off until the keyword is cleared.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinEditSubjectActivity;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinPostsActivity;
import com.cms.activity.corporate_club_versign.activity.EveryDayJoinSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinSubjectAdapter;
import com.cms.activity.fragment.ForumSubjectFragment;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.EveryDayJoinSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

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

public class EveryDayJoinSubjectFragment extends NotificationEventForumBaseFragment {

    /**
     * Action that the receiver registered in onViewCreated listens for; each broadcast reloads the
     * list from the top. ToTopForumSubjectTask sends it one second after a successful pin change.
     */
    public static String ACTION_FORUM_SUBJECT_REFRESH = "ACTION_FORUM_SUBJECT_REFRESH";

    /**
     * Set in onAttach. onAttach runs before onCreate, so the adapter built in onCreate already
     * receives the activity.
     */
    private FragmentActivity context;
    private PullToRefreshSwipeMenuListView forum_subject_plv;
    private ProgressBar loading_progressbar;
    private ViewGroup noresultll;
    /**
     * Holds only the most recently started load task; onDestroyView and queryForumSubjects cancel
     * through this reference.
     */
    private LoadForumSubjectTask loadForumSectionTask;
    private EveryDayJoinSubjectAdapter subjectAdapter;
    private EveryDayJoinSectionImpl sectionImpl;
    /**
     * Set by the pull-down, footer-click and last-item triggers before they start a load, and
     * cleared in LoadForumSubjectTask.onPostExecute. Those triggers do nothing while it is true.
     */
    private boolean isLoading;
    /**
     * "down" replaces the list with the newest subjects, and "up" appends older ones below the
     * rows already shown. Every task copies this value when it is constructed.
     */
    private String pullType = "down";
    /**
     * Footer row that is reused across loads. itemType 1 marks it. loadingState 0 means a load is
     * running and -1 means idle, with loadingText giving either the retry prompt or the "no more"
     * prompt.
     */
    private EveryDayJoinSubjectInfoImpl loadingItem;
    private BroadcastReceiver refreshReceiver;
    /**
     * Number of normal subjects one local query returns. It is also the threshold that decides
     * whether the footer offers more.
     */
    private final int pageSize = 10;
    /**
     * Always 1. Which rows the local query returns is steered by the time bounds passed with it,
     * not by a page offset.
     */
    private final int page = 1;
    /**
     * Current user's id. It is compared with each subject's author and with the section's
     * moderator list to decide the menu entries.
     */
    private int iUserId;
    /**
     * Written by loadRemoteForumSubjects from the server's istodayadd flag. It is handed to the
     * host activity's header add button after each load.
     */
    private boolean isCanEditAddSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        loadingItem = new EveryDayJoinSubjectInfoImpl();
        loadingItem.itemType = 1;
        // The arguments must carry a serialized section under "sectionImpl". The load tasks,
        // isModerator and the search task read it without a null check.
        sectionImpl = (EveryDayJoinSectionImpl) getArguments().getSerializable("sectionImpl");
        subjectAdapter = new EveryDayJoinSubjectAdapter(context);
        // Always reloads from the top and shows the progress bar. It does not consult or set
        // isLoading.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pullType = "down";
                loading_progressbar.setVisibility(View.VISIBLE);
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

            }
        };

        // Routes server notifications to handleNotification, which may reload the list or close
        // the host activity.
        setResponseNotification(new NewNotificationListener() {

            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                handleNotification(info);
            }
        }, true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_subject, container, false);
        forum_subject_plv = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.forum_subject_plv);
        forum_subject_plv.getRefreshableView().setMenuCreator(getSwipeMenuCreator());
        // Pulling is disabled until the first load completes. LoadForumSubjectTask.onPostExecute
        // then switches the list to PULL_FROM_START.
        forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
        forum_subject_plv.setAdapter(subjectAdapter);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        // The empty-state view stays hidden until a load finishes with no rows.
        noresultll.setVisibility(View.GONE);
        TextView noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setText("暂无数据");
        // Listeners are wired only after every view above has been found, because they capture
        // forum_subject_plv and subjectAdapter.
        initEvent();
        return view;
    }

    /**
     * Dispatches on the operation name, ignoring case. Reply and DelPost look up the thread in the
     * local database and reload if it belongs to this forum. AddThread and DeleteThread reload
     * when the notification's module name equals this forum's name. DelForum and DelGroup close
     * the host activity when the id matches this forum or its group. Any other operation is
     * ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if (!"Reply".equalsIgnoreCase(operation) && !"DelPost".equalsIgnoreCase(operation)) {
            if ("AddThread".equalsIgnoreCase(operation) || "DeleteThread".equalsIgnoreCase(operation)) {
                if (sectionImpl != null && sectionImpl.getForumName().equals(info.getJsonMessage().moduleName)) {
                    pullType = "down";
                    loadForumSectionTask = new LoadForumSubjectTask();
                    loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            } else if ("DelForum".equalsIgnoreCase(operation)) {
                if (sectionImpl != null && sectionImpl.getForumId() == info.getDataId())
                    getActivity().finish();
            } else if ("DelGroup".equalsIgnoreCase(operation)) {
                if (sectionImpl != null && info.getDataId() == sectionImpl.getGroupId())
                    getActivity().finish();
            }
        } else {
            // The data id is narrowed to int because the subject provider looks threads up by int
            // id.
            int dataId = (int) info.getDataId();
            EveryDayJoinSubjectProviderImpl p = (EveryDayJoinSubjectProviderImpl) DBHelper.getInstance()
                    .getProvider(IEveryDayJoinSubjectProvider.class);

            EveryDayJoinSubjectInfoImpl forumInfo = p.getForumSubjectInfoById(dataId);

            // If the thread is not stored locally, forumInfo is null and no reload happens even
            // when the reply belongs to this forum.
            if (sectionImpl != null && forumInfo != null
                    && sectionImpl.getForumId() == forumInfo.getForumId()) {
                pullType = "down";
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Two-phase load. doInBackground syncs with the server, then reads the page from the local
     * database with author details filled in. onPostExecute merges the rows into the adapter,
     * repositions the footer, moves today's subject to the top and toggles the empty view.
     */
    class LoadForumSubjectTask extends AsyncTask<String, Void, List<EveryDayJoinSubjectInfoImpl>> {

        /**
         * Kept as a field so that onCancelled can cancel the collector while the reply is still
         * awaited.
         */
        private PacketCollector collector;
        /**
         * A snapshot of the fragment's pullType. A trigger that changes the field after this task
         * starts does not alter how this task merges its rows.
         */
        private final String pullType = EveryDayJoinSubjectFragment.this.pullType;
        /**
         * Count of normal, non-top rows read from the database. onPostExecute compares it with
         * pageSize to choose the footer text.
         */
        private int pageCount;

        @Override
        protected void onCancelled() {
            if (collector != null)
                collector.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Only an "up" load shows the footer as loading. The contains check stops the footer
            // from being added a second time when it is already in the list.
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(context);
                if (!subjectAdapter.contains(loadingItem))
                    subjectAdapter.add(loadingItem);
                subjectAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<EveryDayJoinSubjectInfoImpl> result) {
            // Runs for both success and failure, so the loading flags and the pull state are
            // always reset.
            isLoading = false;
            forum_subject_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The header add button is updated only when the host is the section-subject activity.
            // isCanEditAddSubject keeps its last value when the server did not answer.
            if (getActivity() instanceof EveryDayJoinSectionSubjectActivity)
                ((EveryDayJoinSectionSubjectActivity) getActivity()).setHeaderAddButtonVisiable(isCanEditAddSubject);
            // A null result leaves the rows untouched and turns the footer into a tap-to-retry
            // prompt.
            if (result == null) {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = "加载失败，点击重试";
            } else if (result.size() > 0) {
                // "down" clears everything, footer included. "up" removes only the footer so the
                // new rows land after the old ones, and the footer is re-added last.
                if (pullType.equals("down")) {
                    subjectAdapter.clear();
                } else {
                    subjectAdapter.remove(loadingItem);
                }
                // Top subjects are not counted. With 3 top subjects and 7 normal ones, 7 is below
                // 10, so the footer says there are no more.
                if (pageCount < pageSize) {
                    if (context != null) {
                        Resources res = context.getResources();
                        if (res != null)
                            loadingItem.loadingText = res
                                    .getString(R.string.list_nomore);
                    }
                } else {
                    loadingItem.loadingText = "点击加载更多";
                }
                // The footer goes back to idle whichever text was chosen.
                loadingItem.loadingState = -1;
                subjectAdapter.addAll(result);
                subjectAdapter.add(loadingItem);
            } else {
                if (pullType.equals("down")) {
                    subjectAdapter.clear();
                }
                loadingItem.loadingState = -1;
                loadingItem.loadingText = getActivity().getResources()
                        .getString(R.string.list_nomore);
            }
            // Moving a row to the top only makes sense when the adapter holds more than one row.
            if (subjectAdapter.getCount() > 1) {
                // One formatter is reused with two patterns: it parses the full timestamp with
                // milliseconds, then reformats that date with the date-only pattern. The result is
                // compared with today's string from Util.DATE_FORMAT_DATE, so a match needs both
                // to use the same layout.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                String currentDate = Util.DATE_FORMAT_DATE.format(new Date());
                List<EveryDayJoinSubjectInfoImpl> tlist = subjectAdapter.getList();
                // The loop walks tlist while edits go to this copy, so removing and inserting
                // cannot disturb the iteration.
                List<EveryDayJoinSubjectInfoImpl> list = new ArrayList<>();
                list.addAll(tlist);
                int i = 0;
                EveryDayJoinSubjectInfoImpl ttinfo = null;
                // Finds the first row created today. For rows [A yesterday, B today, C today,
                // footer] the loop stops at B with i = 1. The copy then becomes [B, A, C, footer]:
                // B moves to the top and the others keep their order.
                for (EveryDayJoinSubjectInfoImpl info : tlist) {
                    try {
                        sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss.SSS");
                        Date d1 = sdf.parse(info.getCreateDate());
                        sdf.applyLocalizedPattern("yyyy-MM-dd");
                        String fd = sdf.format(d1);
                        if (fd.equals(currentDate)) {
                            ttinfo = info;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Incremented after the catch as well, so a row whose date fails to parse
                    // still advances i and keeps it equal to the row's index.
                    i++;
                }
                if (ttinfo != null) {
                    list.remove(i);
                    list.add(0, ttinfo);
                    subjectAdapter.setList(list);
                }
            }
            subjectAdapter.notifyDataSetChanged();
            // The empty view is reset first and then shown only when no row is left, not even the
            // footer.
            noresultll.setVisibility(View.GONE);
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<EveryDayJoinSubjectInfoImpl> doInBackground(String... params) {
            IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(IEveryDayJoinSubjectProvider.class);
            IUserProvider userProvider = DBHelper.getInstance()
                    .getProvider(IUserProvider.class);
            List<EveryDayJoinSubjectInfoImpl> list = null;
            List<EveryDayJoinSubjectInfoImpl> topList = null;
            String maxUpdateTime = null;
            String minUpdateTime = null;
            if (pullType.equals("down")) {
                // Newest stored time for this forum. The server is asked for subjects after it.
                maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
                loadRemoteForumSubjects(maxUpdateTime, null);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                // Tomorrow's timestamp becomes the minUpdateTime bound of the final local query.
                // Being a day ahead, it lies past any time stamped up to now.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                minUpdateTime = format.format(cal.getTime());
                // Top subjects are loaded only on "down", so an "up" page never repeats them.
                topList = subjectProvider.getAllTopForumSubjects(sectionImpl.getForumId());
                if (topList != null && topList.size() > 0) {
                    for (EveryDayJoinSubjectInfoImpl si : topList) {
                        // Assumes every author is in the local user table; a null user here throws
                        // and fails the task.
                        UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
                        si.setUserName(userInfoImpl.getUserName());
                        si.setAvator(userInfoImpl.getAvatar());
                        si.setSex(userInfoImpl.getSex());
                        si.setForumModerators(sectionImpl.getForumModerators());
                    }
                }
            } else {
                // A count above one means rows other than the footer are already shown, so older
                // rows are read starting from the oldest stored time.
                if (subjectAdapter.getCount() > 1) {
                    minUpdateTime = subjectProvider.getMinTime(sectionImpl.getForumId());
                    list = getLocalForumSubjectImpls(sectionImpl.getForumId(),
                            null, minUpdateTime);
                }
                // Too few local rows triggers a server request for older subjects. For example, 4
                // rows against a pageSize of 10 makes the request.
                if (list == null || list.size() <= 0 || list.size() < pageSize) {
                    // The oldest time is read again here because the branch above may have been
                    // skipped, leaving minUpdateTime null.
                    String tminUpdateTime = subjectProvider.getMinTime(sectionImpl.getForumId());
                    loadRemoteForumSubjects(null, tminUpdateTime);
                }
            }
            // The page is read again after any server sync so newly stored rows are included. On
            // an "up" load with only the footer shown, minUpdateTime is still null at this point.
            list = getLocalForumSubjectImpls(sectionImpl.getForumId(), null, minUpdateTime);
            // Counted before the top rows are prepended, so top subjects never count toward the
            // page size.
            pageCount = list != null ? list.size() : 0;
            // When both lists exist, the top rows come first. Otherwise the normal list, possibly
            // null, becomes the result.
            if (topList != null && list != null) {
                topList.addAll(list);
            } else
                topList = list;
            return topList;
        }

        /**
         * A positive section id limits the query to that forum; otherwise the query covers all
         * forums. Each row then receives its author's name, avatar and sex, plus the section's
         * moderator list that the adapter can use.
         */
        private List<EveryDayJoinSubjectInfoImpl> getLocalForumSubjectImpls(
                int sectionId, String maxUpdateTime, String minUpdateTime) {
            IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance()
                    .getProvider(IEveryDayJoinSubjectProvider.class);
            List<EveryDayJoinSubjectInfoImpl> list;
            if (sectionId > 0)
                list = subjectProvider.getAllForumSubjects(
                        sectionId, maxUpdateTime, minUpdateTime, page, pageSize);
            else
                list = subjectProvider.getAllForumSubjects(maxUpdateTime,
                        minUpdateTime, page, pageSize);
            IUserProvider userProvider = DBHelper.getInstance()
                    .getProvider(IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (EveryDayJoinSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
                    si.setUserName(userInfoImpl.getUserName());
                    si.setAvator(userInfoImpl.getAvatar());
                    si.setSex(userInfoImpl.getSex());
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }

        /**
         * Sends one subject request for this forum, bounded by time, and waits up to Smack's reply
         * timeout. Only the first reply item's istodayadd flag is read here; the subject rows are
         * read from the database by the caller.
         */
        private void loadRemoteForumSubjects(String maxUpdateTime,
                                             String minUpdateTime) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // When the connection is not authenticated and connected, no request is sent and the
            // caller continues with local data only.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                subjectsInfo.setForumId(sectionImpl.getForumId());
                // For "down": when nothing is stored (no max time), the current time is sent as
                // the min bound; otherwise the stored max is sent. For "up", the oldest stored
                // time is sent as the min bound.
                if (pullType.equals("down")) {
                    if (Util.isNullOrEmpty(maxUpdateTime)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                        subjectsInfo.setMinTime(format.format(Calendar.getInstance().getTime()));
                    } else
                        subjectsInfo.setMaxTime(maxUpdateTime);
                } else {
                    subjectsInfo.setMinTime(minUpdateTime);
                }
                // Guarantees that a min bound is always sent. A "down" load with a stored max
                // therefore sends both that max and the current time.
                if (subjectsInfo.getMinTime() == null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                    String time = format.format(Calendar.getInstance().getTime());
                    subjectsInfo.setMinTime(time);
                }
                subjectPacket.addItem(subjectsInfo);
                // The collector is registered before sendPacket so a fast reply cannot arrive
                // before anything is listening for its packet id.
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // nextResult returns null when the timeout passes without a reply.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response == null || response.getType() == IQ.IqType.ERROR) {
                    } else {
                        subjectPacket = (EveryDayJoinSubjectPacket) response;
                        if (subjectPacket.getItemCount() > 0) {
                            subjectsInfo = subjectPacket.getItems().get(0);
                            // Any istodayadd value other than 1 allows adding. A value of 1 hides
                            // the header add button after this load.
                            isCanEditAddSubject = subjectsInfo.istodayadd != 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelled in finally so the collector is released even when sending or
                    // waiting throws.
                    if (collector != null)
                        collector.cancel();
                }
                if (response == null || response.getType() == IQ.IqType.ERROR) {

                }
            }
        }

    }

    /**
     * 初始化菜单
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public <T> void create(SwipeMenu menu, T adapterItem) {
                // Every adapter item, the footer included, is this type, so the cast holds for all
                // rows.
                EveryDayJoinSubjectInfoImpl info = (EveryDayJoinSubjectInfoImpl) adapterItem;
                if (isModerator() || info.getUserId() == iUserId) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            context);
                    deleteItem.setId(4);
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
                    deleteItem.setWidth(Util.dp2Pixel(context, 70));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }

                if (info.getUserId() == iUserId) {
                    SwipeMenuItem editItem = new SwipeMenuItem(
                            context);
                    editItem.setId(3);
                    editItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
                    editItem.setWidth(Util.dp2Pixel(context, 70));
                    editItem.setIcon(R.drawable.edit_selector);
                    editItem.setTitleSize(18);
                    // add to menu
                    menu.addMenuItem(editItem);
                }

                if (isModerator()) {
                    // An isTop of 0 offers pinning; any other value offers unpinning.
                    if (info.getIsTop() == 0) {
                        SwipeMenuItem topItem = new SwipeMenuItem(
                                context);
                        topItem.setId(1);
                        topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setTitle("置顶");
                        topItem.setTitleSize(13);
                        topItem.setTitleColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(topItem);
                    } else {
                        SwipeMenuItem topItem = new SwipeMenuItem(
                                context);
                        topItem.setId(2);
                        topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setTitle("取消置顶");
                        topItem.setTitleSize(13);
                        topItem.setTitleColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(topItem);
                    }
                }
            }
        };
        return creator;
    }

    /**
     * Splits the section's comma-separated moderator ids and looks for the current user, skipping
     * empty entries. For "12,,34" and user 34 it returns true. A non-numeric entry makes
     * Integer.parseInt throw NumberFormatException. A null moderator list means nobody is a
     * moderator.
     */
    private boolean isModerator() {
        boolean isModerator = false;
        String moderators = sectionImpl.getForumModerators();
        if (moderators != null) {
            String[] ms = moderators.split(",");
            for (String m : ms) {
                if (!Util.isNullOrEmpty(m)) {
                    int uid = Integer.parseInt(m);
                    if (uid == iUserId) {
                        isModerator = true;
                        break;
                    }
                }
            }
        }
        return isModerator;
    }

    @Override
    public void onDestroyView() {
        if (loadForumSectionTask != null) {
            loadForumSectionTask.cancel(true);
            loadForumSectionTask.onCancelled();
        }
        try {
            // Paired with the registration in onViewCreated. A receiver that is not registered
            // makes unregisterReceiver throw, so the call is wrapped in try.
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //动态注册广播
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(
                ACTION_FORUM_SUBJECT_REFRESH));
        loadForumSectionTask = new LoadForumSubjectTask();
        loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initEvent() {

        // The swipe callback passes the adapter position unchanged. The list's click callbacks
        // below report positions one higher than the adapter's and subtract 1.
        forum_subject_plv.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                final EveryDayJoinSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position);
                List<SwipeMenuItem> menuItems = menu.getMenuItems();
                if (menuItems != null) {
                    // The action is identified by the item's id rather than its index, because the
                    // set of items differs from row to row.
                    int clickMenuId = menuItems.get(index).getId();
                    showOperateDialogs(clickMenuId, position, subjectImpl);
                }
                return true;
            }
        });

        forum_subject_plv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Offers the same choices as the swipe menu through a single-choice dialog, with
                // the same author and moderator checks.
                final EveryDayJoinSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
                List<DialogUtils.Menu> menus = new ArrayList<>();
                if (isModerator() || subjectImpl.getUserId() == iUserId) {
                    menus.add(new DialogUtils.Menu(4, "删除"));
                }
                if (subjectImpl.getUserId() == iUserId) {
                    menus.add(new DialogUtils.Menu(3, "编辑"));
                }
                if (isModerator()) {
                    if (subjectImpl.getIsTop() == 1) {
                        menus.add(new DialogUtils.Menu(2, "取消置顶"));
                    } else {
                        menus.add(new DialogUtils.Menu(1, "置顶"));
                    }
                }
                // Users with no rights on the row get no dialog, but the long press is still
                // consumed.
                if (menus.size() > 0)
                    DialogSingleChoice.getInstance("请选择操作", menus, -1, new DialogSingleChoice.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick(DialogUtils.Menu item) {
                            // The adapter index is passed on so that a delete removes the matching
                            // row.
                            showOperateDialogs(item.id, position - 1, subjectImpl);
                        }
                    }).show(getChildFragmentManager(), "showdialog");
                return true;
            }
        });

        forum_subject_plv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                context,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Ignored while another guarded load is running; the pull indicator is
                        // stopped when that load's onPostExecute calls onRefreshComplete.
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "down";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // Starts an "up" load of older subjects.
                        pullType = "up";
                        loadForumSectionTask = new LoadForumSubjectTask();
                        loadForumSectionTask
                                .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }
                });

        forum_subject_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the subject's posts screen, passing the subject as an extra.
                EveryDayJoinSubjectInfoImpl subjectImpl = subjectAdapter.
                        getItem(position - 1);
                Intent intent = new Intent();
                intent.setClass(context, EveryDayJoinPostsActivity.class);
                intent.putExtra("subjectImpl", subjectImpl);
                startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

        });
        // Both paging triggers, the footer button and reaching the last row, start "up" loads
        // guarded by isLoading.
        setProgressBarClickListener();

        setListOnLastItemVisibleListener();
    }


    /**
     * Ids 1 and 2 share one branch: the dialog text and the new state come from the subject's
     * current isTop, not from which id was clicked. An isTop of 1 sends -1 to unpin, and anything
     * else sends 1 to pin. Id 3 opens the editor without confirmation, id 4 confirms and then
     * deletes, and any other id does nothing.
     */
    private void showOperateDialogs(int clickMenuId, final int position, final EveryDayJoinSubjectInfoImpl subjectImpl) {
        switch (clickMenuId) {
            case 1:
            case 2:
                DialogTitleWithContent.getInstance("提示", subjectImpl.getIsTop() == 1 ? "确定要取消置顶吗？" : "确定要置顶该主题吗？",
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                int top = subjectImpl.getIsTop();
                                // The new state is read again when the user confirms, from the
                                // same subject object the dialog was opened for.
                                new ToTopForumSubjectTask(position, subjectImpl, top == 1 ? -1 : 1).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                            }
                        }).show(getFragmentManager(), "DialogFragmentChat");
                break;
            case 3:
                Intent i = new Intent();
                i.setClass(context, EveryDayJoinEditSubjectActivity.class);
                i.putExtra("subjectInfoImpl", subjectImpl);
                startActivity(i);
                break;
            case 4:
                DialogTitleWithContent.getInstance("提示", "确定要删除吗？",
                        new DialogTitleWithContent.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                new DeleteForumSubjectTask(position, subjectImpl).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                            }
                        }).show(getFragmentManager(), "DialogFragmentChat");
                break;
            default:
                break;
        }
    }

    /**
     * The footer's button loads older subjects, for example after a failed load shows the retry
     * text.
     */
    private void setProgressBarClickListener() {
        subjectAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadForumSectionTask = new LoadForumSubjectTask();
                    loadForumSectionTask
                            .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Loads older subjects automatically when the last row scrolls into view. queryForumSubjects
     * removes this listener during a search and installs it again when the keyword is cleared.
     */
    private void setListOnLastItemVisibleListener() {
        forum_subject_plv
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "up";
                            loadForumSectionTask = new LoadForumSubjectTask();
                            loadForumSectionTask
                                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
    }

    /**
     * 查询主题
     *
     * @param keyword
     */
    public void queryForumSubjects(String keyword) {
        subjectAdapter.setKeyword(keyword);
        loading_progressbar.setVisibility(View.VISIBLE);
        noresultll.setVisibility(View.GONE);
        pullType = "down";
        if (Util.isNullOrEmpty(keyword)) {
            setListOnLastItemVisibleListener();
            loadForumSectionTask = new LoadForumSubjectTask();
            loadForumSectionTask
                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else {
            if (loadForumSectionTask != null)
                loadForumSectionTask.cancel(true);
            forum_subject_plv.setOnLastItemVisibleListener(null);
            new QueryLocalForumSectionTask(keyword)
                    .executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Finds this forum's locally stored subjects that match the keyword and fills in author
     * details for each, in the same way as the paged load.
     */
    class QueryLocalForumSectionTask extends
            AsyncTask<String, Void, List<EveryDayJoinSubjectInfoImpl>> {


        private final String keyword;

        public QueryLocalForumSectionTask(String keywordStr) {
            this.keyword = keywordStr;
        }

        @Override
        protected void onPostExecute(List<EveryDayJoinSubjectInfoImpl> result) {
            loading_progressbar.setVisibility(View.GONE);
            subjectAdapter.clear();
            if (result != null && result.size() > 0) {
                // Search results are shown without the footer row, so no paging control appears.
                subjectAdapter.setList(result);
            }
            subjectAdapter.notifyDataSetChanged();
            // Pulling stays disabled during a search. The next normal load enables it again in its
            // onPostExecute.
            forum_subject_plv.setMode(PullToRefreshBase.Mode.DISABLED);
            noresultll.setVisibility(View.GONE);
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<EveryDayJoinSubjectInfoImpl> doInBackground(String... params) {
            IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSubjectProvider.class);
            List<EveryDayJoinSubjectInfoImpl> list = subjectProvider.queryForumSubjects(sectionImpl.getForumId(), keyword);

            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            if (list != null && list.size() > 0) {
                for (EveryDayJoinSubjectInfoImpl si : list) {
                    UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
                    si.setUserName(userInfoImpl.getUserName());
                    si.setAvator(userInfoImpl.getAvatar());
                    si.setSex(userInfoImpl.getSex());
                    si.setForumModerators(sectionImpl.getForumModerators());
                }
            }
            return list;
        }

    }

    /**
     * 删除主题
     */
    class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int position;
        private final EveryDayJoinSubjectInfoImpl subjectImpl;
        private PacketCollector collector;
        /**
         * A blocking progress dialog that is shown for the whole request and dismissed in
         * onPostExecute.
         */
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();

            super.onPreExecute();
        }

        public DeleteForumSubjectTask(int position, EveryDayJoinSubjectInfoImpl subjectImpl) {
            this.position = position;
            this.subjectImpl = subjectImpl;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // doInBackground returns only "success" or "fail", so result is never null here.
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Removes the row at the adapter index captured when the menu was opened.
                subjectAdapter.remove(position);
                subjectAdapter.notifyDataSetChanged();
                // This uses ForumSubjectFragment's action constant. The receiver in this fragment
                // listens for its own ACTION_FORUM_SUBJECT_REFRESH, so this broadcast reloads this
                // list only if both constants hold the same string.
                Intent intent = new Intent(ForumSubjectFragment.ACTION_FORUM_SUBJECT_REFRESH);
                context.sendBroadcast(intent);
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsDel(1);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // An empty branch: a timeout or an error reply skips the local delete and falls
                // through to "fail".
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                } else {
                    IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSubjectProvider.class);
                    // The provider deletes by an array of thread ids; here it holds a single id.
                    int[] id = new int[]{subjectImpl.getTheradId()};
                    subjectProvider.deleteForumSubjects(id);
                    return "success";

                }
            }
            return "fail";
        }
    }

    /**
     * 置顶
     */
    class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int position;
        private final EveryDayJoinSubjectInfoImpl subjectImpl;
        private final int isTop;
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();

            super.onPreExecute();
        }

        public ToTopForumSubjectTask(int position, EveryDayJoinSubjectInfoImpl subjectImpl, int isTop) {
            this.position = position;
            this.subjectImpl = subjectImpl;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Hides the list's loading bar, which a refresh broadcast may have shown.
            loading_progressbar.setVisibility(View.GONE);
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // The broadcast is delayed by 1000 ms. getActivity is checked because the fragment
                // may have been detached by the time the delay ends.
                forum_subject_plv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ACTION_FORUM_SUBJECT_REFRESH);
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.sendBroadcast(intent);
                    }
                }, 1000);
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            IEveryDayJoinSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSubjectProvider.class);
            String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                EveryDayJoinSubjectPacket subjectPacket = new EveryDayJoinSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                subjectsInfo.setMaxTime(maxUpdateTime);
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsTop(isTop);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(
                        subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                // A timeout or an error reply leaves isTop unchanged and falls through to "fail".
                if (response == null || response.getType() == IQ.IqType.ERROR) {
                } else {
                    // Updates the adapter's own subject object, so the menu reflects the new state
                    // even before the reload arrives.
                    subjectImpl.setIsTop(isTop);
                    return "success";

                }
            }
            return "fail";
        }
    }

}
