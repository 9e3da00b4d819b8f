/*
 * Shows a forum section's new and hot subjects in a pull-to-refresh list, loaded over XMPP by
 * LoadForumSubjectTask when the view is created, on pull-down, and on some forum notifications.
 * Each successful load resets the adapter, refills cacheSubjectList and replaces theadIdSet with
 * the thread ids it returned. handleNotification uses that id set to decide whether a reply event
 * needs a reload. Keyword searches filter a copy of the cache and pass the matches to the host
 * activity. Separate tasks send top/untop and delete requests for one subject, and a swipe-menu
 * creator picks the actions the current user may take.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpNeedPostsActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedHotSubjectAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenu;
import com.cms.base.widget.swipemenulistview.SwipeMenuCreator;
import com.cms.base.widget.swipemenulistview.SwipeMenuItem;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedHotNewSubjectPacket;
import com.cms.xmpp.packet.CorpNeedSubjectPacket;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The host activity must implement OnHotSearchFinishListener; onAttach casts it and throws
 * ClassCastException otherwise.
 */
public class CorpNeedHotSubjectFragment extends NotificationEventForumBaseFragment implements AdapterView.OnItemClickListener {

    private final String pullType = "down";
    private final int pageSize  = 10;
    private final int page = 1;

    private FragmentActivity context;
    private int iUserId;
    private PullToRefreshListView forum_subject_plv;
    private ProgressBar loading_progressbar;
    private CorpNeedHotSubjectAdapter subjectAdapter;
    private CorpNeedSectionImpl sectionImpl;
    private LoadForumSubjectTask loadForumSectionTask;
    /**
     * Holds the last non-empty load result and is the source for keyword searches; an empty or
     * failed load leaves its previous contents in place.
     */
    private final List<CorpNeedSubjectInfoImpl> cacheSubjectList = new ArrayList<CorpNeedSubjectInfoImpl>();
    private OnHotSearchFinishListener onHotSearchListener;
    private ViewGroup noresultll;
    /**
     * Replaced as a whole after each successful load and never changed in place, so the
     * notification handler always sees a complete set.
     */
    private volatile HashSet<Integer> theadIdSet = new HashSet<>();

    /**
     * onAttach has already run by this point, so context is set before the adapter is built with
     * it; the section comes from the "sectionImpl" argument, so the fragment must be created with
     * that argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        iUserId = XmppManager.getInstance().getUserId();
        sectionImpl = (CorpNeedSectionImpl) getArguments().getSerializable("sectionImpl");
        subjectAdapter = new CorpNeedHotSubjectAdapter(context);
        setResponseNotification(new NewNotificationListener() {
            @Override
            public void onNewNotification(NotificationInfoImpl info) {
                handleNotification(info);
            }
        }, true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives keyword search results on the main thread from QueryLocalForumSectionTask.
     */
    public interface OnHotSearchFinishListener {
        void onHotSearchFinish(List<CorpNeedSubjectInfoImpl> tSubjectList);
    }

    /**
     * Stores the activity both as the UI context and as the search-result listener.
     */
    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity) activity;
        onHotSearchListener = (OnHotSearchFinishListener) activity;
        super.onAttach(activity);
    }

    /**
     * Wires the adapter into the pull-to-refresh list and hides the empty-result panel until a
     * load reports zero rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_hot_subject, container, false);
        forum_subject_plv = (PullToRefreshListView) view.findViewById(R.id.forum_subject_plv);
        forum_subject_plv.setAdapter(subjectAdapter);
        // Only pull-down is enabled, so onPullUpToRefresh, which is empty, never fires.
        forum_subject_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        noresultll.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无数据");
        initEvent();
        return view;
    }

    /**
     * Thread add/delete and forum or group deletion always start a reload. Reply and post-deletion
     * events reload only when the notification's data id is one of the threads shown by the last
     * load. For example, with thread ids {7, 9} loaded, a Reply for id 9 reloads and one for id 12
     * is ignored.
     */
    private void handleNotification(NotificationInfoImpl info) {
        final String operation = info.getJsonMessage().getOperate();
        //删除或增加帖子
        if ("AddThread".equalsIgnoreCase(operation) ||
                "DeleteThread".equalsIgnoreCase(operation) ||
                "DelForum".equalsIgnoreCase(operation) ||
                "DelGroup".equalsIgnoreCase(operation)) {
            loadForumSectionTask = new LoadForumSubjectTask();
            loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        } else if ("Reply".equalsIgnoreCase(operation) || "DelPost".equalsIgnoreCase(operation)) { //回复或删除回复
            // The data id is cast to int to match the Integer thread ids stored in the set.
            if (theadIdSet.contains((int)info.getDataId())) {
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }

    }

    //用于设置左滑响应布局
    private SwipeMenuCreator getSwipeMenuCreator() {
        // Builds the right-swipe actions for each row from the current user's role on that
        // subject. Ids are fixed per action: delete 4, edit 3, top 1, cancel top 2. Items are
        // added in that order, so a moderator who wrote a subject that is not on top sees delete,
        // edit, then top.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public <T> void create(SwipeMenu menu, T adapterItem) {
                CorpNeedSubjectInfoImpl info = (CorpNeedSubjectInfoImpl)adapterItem;
                // Delete is offered to forum moderators and to the subject's author.
                if (isModerator(info) || info.getUserId() == iUserId) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                    deleteItem.setId(4);
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F74D3E")));
                    deleteItem.setWidth(Util.dp2Pixel(context, 70));
                    deleteItem.setIcon(R.drawable.delete_menu_selector);
                    menu.addMenuItem(deleteItem);
                }

                // Only the author may edit.
                if (info.getUserId() == iUserId) {
                    SwipeMenuItem editItem = new SwipeMenuItem(context);
                    editItem.setId(3);
                    editItem.setBackground(new ColorDrawable(Color.parseColor("#2FCC71")));
                    editItem.setWidth(Util.dp2Pixel(context, 70));
                    editItem.setIcon(R.drawable.edit_selector);
                    editItem.setTitleSize(18);
                    editItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(editItem);
                }

                // Moderators get exactly one top item, chosen by the current isTop value: 0 offers
                // top, any other value offers cancel top.
                if (isModerator(info)) {
                    if (info.getIsTop() == 0) {
                        SwipeMenuItem topItem = new SwipeMenuItem(context);
                        topItem.setId(1);
                        topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setIcon(R.drawable.icon_zhiding);
                        topItem.setTitleSize(18);
                        topItem.setTitleColor(Color.WHITE);
                        menu.addMenuItem(topItem);
                    } else {
                        SwipeMenuItem topItem = new SwipeMenuItem(context);
                        topItem.setId(2);
                        topItem.setBackground(new ColorDrawable(Color.parseColor("#BBBBBB")));
                        topItem.setWidth(Util.dp2Pixel(context, 70));
                        topItem.setIcon(R.drawable.icon_cancel_zhiding);
                        topItem.setTitleSize(18);
                        topItem.setTitleColor(Color.WHITE);
                        menu.addMenuItem(topItem);
                    }
                }
            }
        };

        return creator;
    }

    /**
     * Checks whether iUserId appears in the subject's comma-separated moderator list. A null list
     * gives false. Empty tokens are skipped, so "5,,12" with user 12 returns true.
     */
    private boolean isModerator(CorpNeedSubjectInfoImpl info) {
        final String moderators = info.getForumModerators();
        if (moderators != null) {
            final String[] ms = moderators.split(",");
            for (String m : ms) {
                if (!Util.isNullOrEmpty(m)) {
                    // Tokens are not trimmed, so each must be a plain integer; " 12" or a name
                    // makes parseInt throw NumberFormatException.
                    final int uid = Integer.parseInt(m);
                    if (uid == iUserId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Stops the latest load so its onPostExecute never runs against views that are being torn
     * down.
     */
    @Override
    public void onDestroyView() {
        if (loadForumSectionTask != null) {
            loadForumSectionTask.cancel(true);
            // onCancelled is called directly so the packet collector is cancelled now, instead of
            // when the framework later posts its own cancel callback.
            loadForumSectionTask.onCancelled();
        }
        super.onDestroyView();
    }

    /**
     * Starts the first load once the list and its views exist, because onPostExecute writes to
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadForumSectionTask = new LoadForumSubjectTask();
        loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Pull-down starts a new load task each time, and loadForumSectionTask is pointed at it so
     * onDestroyView cancels the newest one.
     */
    private void initEvent() {
        forum_subject_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadForumSectionTask = new LoadForumSubjectTask();
                loadForumSectionTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });

        forum_subject_plv.setOnItemClickListener(this);
    }

    /**
     * Opens the posts screen for the tapped subject, passing it as the "subjectImpl" extra.
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // List positions count one leading header row from the pull-to-refresh list, so list
        // position 1 is adapter item 0.
        CorpNeedSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
        Intent intent = new Intent();
        intent.setClass(context, CorpNeedPostsActivity.class);
        intent.putExtra("subjectImpl", subjectImpl);
        startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
    }

    /**
     * Filters the cached subjects by keyword off the main thread and delivers the result to the
     * host activity; searches go on ThreadUtils.SERIAL_EXECUTOR, not the pool used for loads.
     */
    public void queryForumSubjects(String keyword) {
        new QueryLocalForumSectionTask(keyword).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

    /**
     * Sends a SET request that changes one subject's top flag. It shows a progress dialog while
     * running and a success or failure tip afterwards, without changing the adapter.
     */
    class ToTopForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int isTop, position;
        private final CorpNeedSubjectInfoImpl subjectImpl;
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public ToTopForumSubjectTask(int position, CorpNeedSubjectInfoImpl subjectImpl, int isTop) {
            this.position = position;
            this.subjectImpl = subjectImpl;
            this.isTop = isTop;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            loading_progressbar.setVisibility(View.GONE);
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        /**
         * Returns "success" only for a non-error reply received within Smack's packet reply
         * timeout. No connection, an exception, a timeout (nextResult returns null) or an error IQ
         * all give "fail".
         */
        @Override
        protected String doInBackground(String... params) {
            IForumSubjectProvider subjectProvider = DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
            // The request carries the newest update time stored locally for this section's forum
            // together with the thread id and the new isTop value.
            String maxUpdateTime = subjectProvider.getMaxTime(sectionImpl.getForumId());
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                subjectsInfo.setMaxTime(maxUpdateTime);
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsTop(isTop);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(subjectPacket.getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(subjectPacket);
                    // The collector is created before sending and filtered by packet id, so only
                    // the reply to this request is read; the finally block always cancels it.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null)
                        collector.cancel();
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return "fail";
        }

    }

    /**
     * Asks the server to delete one subject. On success it removes the row locally from both the
     * database and the adapter.
     */
    class DeleteForumSubjectTask extends AsyncTask<String, Void, String> {

        private final int position;
        private final CorpNeedSubjectInfoImpl subjectImpl;
        private PacketCollector collector;
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new CProgressDialog(context, collector);
            dialog.show();
            super.onPreExecute();
        }

        public DeleteForumSubjectTask(int position, CorpNeedSubjectInfoImpl subjectImpl) {
            this.position = position;
            this.subjectImpl = subjectImpl;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result.equals("success")) {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
                // position is used directly as an adapter index, so callers must pass the adapter
                // position, not the list position that counts the header row.
                subjectAdapter.remove(position);
                subjectAdapter.notifyDataSetChanged();
            } else {
                DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        /**
         * The request marks the thread with isDel 1. The local row is deleted only after a
         * non-error reply, so a failed or timed-out request leaves local data unchanged.
         */
        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpNeedSubjectPacket subjectPacket = new CorpNeedSubjectPacket();
                subjectPacket.setType(IQ.IqType.SET);
                ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
                ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
                subjectInfo.setTheradId(subjectImpl.getTheradId());
                subjectInfo.setIsDel(1);
                subjectsInfo.addSubjectInfo(subjectInfo);
                subjectPacket.addItem(subjectsInfo);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(subjectPacket.getPacketID()));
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
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    CorpNeedSubjectProviderImpl subjectProvider = new CorpNeedSubjectProviderImpl();
                    int[] id = new int[]{subjectImpl.getTheradId()};
                    subjectProvider.deleteForumSubjects(id);
                    return "success";
                }
            }
            return "fail";
        }

    }

    /**
     * Filters subjects by keyword in the background and hands the matches to onHotSearchFinish.
     */
    class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<CorpNeedSubjectInfoImpl>> {

        private final String keyword;
        private final List<CorpNeedSubjectInfoImpl> snapshot;

        public QueryLocalForumSectionTask(String keyword) {
            this.keyword = keyword;
            // Copies the cache on the main thread when the task is created, so filtering never
            // iterates the cache while a finishing load clears and refills it.
            this.snapshot = new ArrayList<CorpNeedSubjectInfoImpl>(cacheSubjectList);
        }

        @Override
        protected void onPostExecute(List<CorpNeedSubjectInfoImpl> result) {
            onHotSearchListener.onHotSearchFinish(result);
            super.onPostExecute(result);
        }

        @Override
        protected List<CorpNeedSubjectInfoImpl> doInBackground(String... params) {
            List<CorpNeedSubjectInfoImpl> tSubjectList;
            // A null or empty keyword returns the live cache list itself, not the snapshot, so the
            // receiver holds a list that later loads clear and refill.
            if (Util.isNullOrEmpty(keyword)) {
                tSubjectList = cacheSubjectList;
            } else {
                tSubjectList = new ArrayList<CorpNeedSubjectInfoImpl>();
                for (CorpNeedSubjectInfoImpl s : snapshot) {
                    // Matching is a case-sensitive substring test on title, content, author name
                    // or forum name; null fields are skipped. For example, keyword "abc" matches a
                    // subject whose content is "xabcx".
                    if ((s.getTitle() != null && s.getTitle().indexOf(keyword) != -1) ||
                            (s.getContent() != null && s.getContent().indexOf(keyword) != -1) ||
                            (s.getUserName() != null && s.getUserName().indexOf(keyword) != -1) ||
                            (s.getForumName() != null && s.getForumName().indexOf(keyword) != -1)) {
                        tSubjectList.add(s);
                    }

                }
            }
            return tSubjectList;
        }

    }

    /**
     * Fetches the section's new and hot subjects from the server and rebuilds the list. It also
     * updates the cache and the thread id set used by handleNotification.
     */
    class LoadForumSubjectTask extends AsyncTask<String, Void, List<CorpNeedSubjectInfoImpl>> {

        private PacketCollector collector;

        public LoadForumSubjectTask() {

        }

        /**
         * Also called directly from onDestroyView, so it must handle a collector that is still
         * null or already cancelled.
         */
        @Override
        protected void onCancelled() {
            if (collector != null)
                collector.cancel();
            super.onCancelled();
        }

        /**
         * Always ends the refresh animation and clears the adapter first. A null or empty result
         * therefore leaves the list empty and shows the no-result panel, while the cache keeps the
         * previous load.
         */
        @Override
        protected void onPostExecute(List<CorpNeedSubjectInfoImpl> result) {
            forum_subject_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            subjectAdapter.clear();
            if (result != null && result.size() > 0) {
                subjectAdapter.setList(result);
                cacheSubjectList.clear();
                cacheSubjectList.addAll(result);
            }
            subjectAdapter.notifyDataSetChanged();
            noresultll.setVisibility(View.GONE);
            if (subjectAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected List<CorpNeedSubjectInfoImpl> doInBackground(String... params) {
            List<CorpNeedSubjectInfoImpl> list = loadRemoteForumSubjects();
            return list;
        }

        /**
         * Returns null when not connected, on error or timeout, or when the reply has no items.
         * Otherwise it returns the first item's new subjects followed by its hot subjects,
         * possibly as an empty list.
         */
        private List<CorpNeedSubjectInfoImpl> loadRemoteForumSubjects() {
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpNeedHotNewSubjectPacket subjectPacket = new CorpNeedHotNewSubjectPacket();
                // A GET with no payload; the server decides which subjects count as new and hot.
                subjectPacket.setType(IQ.IqType.GET);
                collector = conn.createPacketCollector(
                        new PacketIDFilter(subjectPacket.getPacketID()));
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
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    CorpNeedHotNewSubjectPacket packet = (CorpNeedHotNewSubjectPacket) response;
                    if (packet.getItemCount() > 0) {
                        ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
                        List<ForumHotNewSubjectInfo> gs = subjectsInfo.getSubjectInfos();
                        List<CorpNeedSubjectInfoImpl> list = new ArrayList<>();
                        if (gs.size() > 0) {
                            for (ForumHotNewSubjectInfo entry : gs) {
                                list.add(convertTo(entry));
                            }
                        }

                        // Hot subjects are appended after the new ones, with no check for a thread
                        // already present in the first part.
                        if (subjectsInfo.getHotSubjectInfos().size() > 0){
                            for (ForumHotNewSubjectInfo entry : subjectsInfo.getHotSubjectInfos()) {
                                list.add(convertTo(entry));
                            }
                        }

                        final IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                        // Rebuilt on every successful load, so it only ever holds ids from the
                        // latest response. It is built in a local set and then published through
                        // the volatile field, which is read in handleNotification.
                        HashSet<Integer> idSet = new HashSet<>();
                        if (list != null && list.size() > 0) {
                            for (CorpNeedSubjectInfoImpl si : list) {
                                // Author name, avatar and sex are filled from the local user
                                // table; authors not found there keep whatever convertTo left,
                                // since it copies none of these fields.
                                UserInfoImpl userInfoImpl = userProvider.getUserById(si.getUserId());
                                if (userInfoImpl != null) {
                                    si.setUserName(userInfoImpl.getUserName());
                                    si.setAvator(userInfoImpl.getAvatar());
                                    si.setSex(userInfoImpl.getSex());
                                }
                                idSet.add(si.getTheradId());
                            }
                        }
                        theadIdSet = idSet;

                        return list;
                    }
                }
            }
            // A null result leaves theadIdSet unchanged, so reply filtering keeps using the ids
            // from the last successful load.
            return null;
        }

        /**
         * Copies the server model field by field into the list model. User name, avatar and sex
         * are not copied here; loadRemoteForumSubjects fills them from the local user table.
         */
        private CorpNeedSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
            CorpNeedSubjectInfoImpl to = new CorpNeedSubjectInfoImpl();
            to.setAttachmentids(from.getAttachmentids());
            to.setContent(from.getContent());
            to.setCreateDate(from.getCreateDate());
            to.setForumId(from.getForumId());
            to.setIsDel(from.getIsDel());
            to.setIsTop(from.getIsTop());
            to.setLastPostMan(from.getLastPostMan());
            to.setLookNum(from.getLookNum());
            to.setMaxTime(from.getMaxTime());
            to.setMinTime(from.getMinTime());
            to.setPostNum(from.getPostNum());
            to.setTheradId(from.getTheradId());
            to.setTitle(from.getTitle());
            to.setUpdateTime(from.getUpdateTime());
            to.setUserId(from.getUserId());
            to.setForumName(from.getForumName());
            to.setForumModerators(from.getForumModerators());
            return to;
        }
    }
}
