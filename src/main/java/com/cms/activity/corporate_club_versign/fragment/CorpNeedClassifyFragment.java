/*
 * Keeps a cached copy of need groups and their sections, refreshes it over XMPP, and shows groups
 * with their sections in a pull-to-refresh expandable list. Creating the fragment empties both
 * local tables; 500 ms after the view is created, LoadForumGroupTask sends a group request, reads
 * the stored groups into groupList, and then starts LoadForumSectionTask, which sends a section
 * request and reads and formats the stored sections. handleAdapterData turns those sections into
 * one flat list for the adapter, each group followed by its sections, so groupList must be set
 * before the section task builds its result. Pull-down, the ACTION_REFRESHLIST broadcast and
 * matching notifications rerun this chain, while queryForumSectionTask runs a keyword search whose
 * flat result goes to the host activity.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpNeedSectionSubjectActivity;
import com.cms.activity.corporate_club_versign.adapter.CorpNeedClassifyAdapter;
import com.cms.activity.fragment.NotificationEventForumBaseFragment;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedGroupImpl;
import com.cms.db.model.CorpNeedSectionImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.CorpNeedGroupProviderImpl;
import com.cms.db.provider.CorpNeedSectionProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedGroupPacket;
import com.cms.xmpp.packet.CorpNeedSectionPacket;
import com.cms.xmpp.packet.model.ForumGroupsInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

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

/**
 * 需求分类Fragment
 */
public class CorpNeedClassifyFragment extends NotificationEventForumBaseFragment
        implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    /**
     * A broadcast with this action puts the list into its refreshing state through
     * refreshListReceive; the receiver is tied to the view's lifetime.
     */
    public static String ACTION_REFRESHLIST = "ACTION_REFRESHLIST";// 刷新列表的广播
    private View view;
    private Context context;
    private PullToRefreshExpandableListView forumList;
    private ProgressBar loading_progressbar;
    private ArrayList<Object> forumData;
    /**
     * Groups from the last finished group task, in database order; null until that task first
     * finishes, and handleAdapterData walks it in non-search mode.
     */
    private ArrayList<CorpNeedGroupImpl> groupList;
    /**
     * Sections bucketed by group id; handleAdapterData rebuilds it from scratch on every
     * non-search build.
     */
    private SparseArray<List<CorpNeedSectionImpl>> sectionMap;
    /**
     * Created lazily by the first section result; later results only swap its list.
     */
    private CorpNeedClassifyAdapter forumAdapter;

    /**
     * Both task references are kept so onDestroy and onDestroyView can cancel work still running.
     */
    private LoadForumGroupTask loadForumGroupTask;
    private LoadForumSectionTask loadForumSectionTask;

    private OnForumSearchFinishListener onSearchListener;

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        // The host activity must implement OnForumSearchFinishListener, otherwise this cast throws
        // ClassCastException on attach; search results are delivered to it.
        onSearchListener = (OnForumSearchFinishListener) activity;
        super.onAttach(activity);
    }

    //清空操作
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Empties the cached groups and sections, so the first load after creation starts from an
        // empty local store rather than a stale one.
        clear();
        // Any incoming notification goes to handleNotification, which reloads only for group,
        // forum, thread and post operations.
        setResponseNotification(new NewNotificationListener() {
            @Override
            public void onNewNotification(NotificationInfoImpl notify) {
                handleNotification(notify);
            }
        }, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_need_classify, container, false);
        forumList = (PullToRefreshExpandableListView) view.findViewById(R.id.forum_list);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        // Only the pull-down gesture is enabled, which is why onPullUpToRefresh can stay empty.
        forumList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Registered per view and unregistered in onDestroyView, so a broadcast is handled only
        // while the list view exists.
        getActivity().registerReceiver(refreshListReceive, new IntentFilter(ACTION_REFRESHLIST));
        initEvent();
        return view;
    }

    public ArrayList<CorpNeedGroupImpl> getGroupList() {
        return groupList;
    }

    /**
     * 清空数据库操作
     */
    private void clear() {
        CorpNeedGroupProviderImpl forumGroupProvider = new CorpNeedGroupProviderImpl();
        forumGroupProvider.deleteAll();
        CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
        sectionProvider.deleteAll();
    }

    private void initEvent() {
        forumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Label text is the current date and time with abbreviated fields, shown as the
                // last-updated time in the pull header.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //刷新开始后就删除本地所有数据；
                clear();
                loadForumGroupTask = new LoadForumGroupTask();
                // The empty string argument is not read by doInBackground.
                loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            }
        });
        forumList.setOnChildClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //延迟500毫秒执行initData的操作。
        forumList.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread through the list view's handler, so the load chain starts
                // only once the view has been laid out.
                initData();
            }
        }, 500);

        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
        // Starts the chain: the group task's onPostExecute starts the section task, so one call
        // refreshes both levels.
        loadForumGroupTask = new LoadForumGroupTask();
        loadForumGroupTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, "");
    }

    private void handleNotification(NotificationInfoImpl notify) {
        // Expects getJsonMessage to be non-null for every notification routed here.
        String operate = notify.getJsonMessage().getOperate();
        // Matching is case-insensitive, so "addgroup" also triggers a reload; any other operation
        // is ignored.
        if ("AddGroup".equalsIgnoreCase(operate)
                || "EditGroup".equalsIgnoreCase(operate)
                || "DelGroup".equalsIgnoreCase(operate)
                || "AddForum".equalsIgnoreCase(operate)
                || "DelForum".equalsIgnoreCase(operate)
                || "EditForum".equalsIgnoreCase(operate)
                || "AddThread".equalsIgnoreCase(operate)
                || "DeleteThread".equalsIgnoreCase(operate)
                || "Reply".equalsIgnoreCase(operate)
                || "DelPost".equalsIgnoreCase(operate)) {
            // Unlike pull-down, this reload keeps the tables, so both requests carry the stored
            // max time.
            initData();
        }

    }

    @Override
    public void onDestroy() {
        if (loadForumGroupTask != null) {
            // cancel(true) may interrupt the background thread; calling onCancelled here cancels
            // the packet collector right away instead of waiting for the framework callback.
            loadForumGroupTask.cancel(true);
            loadForumGroupTask.onCancelled();
        }
        super.onDestroy();
    }

    public void queryForumSectionTask(String forumName) {
        // SERIAL_EXECUTOR runs searches one at a time in submission order, so results reach the
        // listener in the order the searches were made.
        new QueryLocalForumSectionTask(forumName).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, "");
    }


    /**
     * page and pageSize are passed unchanged to getAllForumSections; both remain 0 throughout this
     * class.
     */
    private int pageSize = 0;
    private int page = 0;


    /**
     * 查询本地论坛版块集合任务
     */
    class QueryLocalForumSectionTask extends AsyncTask<String, Void, List<Object>> {
        /**
         * Matched against local sections only; no network request is made for a search.
         */
        private String keyword;

        public QueryLocalForumSectionTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPostExecute(List<Object> result) {

            // Runs on the UI thread and hands the activity a flat list of sections with no group
            // rows.
            onSearchListener.onSearchFinish(result);
            super.onPostExecute(result);
        }

        @Override
        protected List<Object> doInBackground(String... params) {
            CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
            // -1 is passed as the fid argument, and the same -1 is used by the non-search load.
            List<CorpNeedSectionImpl> list = sectionProvider.queryAllForumSections(-1, keyword);
            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            //版主多于一人时只显示第一人及总人数
            if (list != null && list.size() > 0) {
                for (CorpNeedSectionImpl si : list) {
                    if (si.forummoderatornames != null) {
                        // Names are split on the "、" separator and shortened to the first name
                        // plus a count, e.g. "A、B、C" becomes "A等3人", while a single "A" stays "A".
                        String[] userIds = si.forummoderatornames.split("、");
                        int userIdsLenght = userIds.length;
                        if (userIdsLenght > 0) {
                            StringBuffer sb = new StringBuffer();
                            if (userIds.length > 0) {
                                sb.append(userIds[0]);
                                if (userIdsLenght > 1) {
                                    sb.append("等" + userIdsLenght + "人");
                                }
                            }
                            si.setForumModeratorNames(sb.toString());
                        }
                    }
                }
            }
            // Search mode copies the sections in query order and leaves groupList and sectionMap
            // untouched.
            return handleAdapterData(list, true);
        }
    }

    /**
     * 查询本地和远程论坛版块集合任务
     */
    class LoadForumSectionTask extends AsyncTask<String, Void, List<Object>> {
        private PacketCollector collector;


        @Override
        protected void onPostExecute(List<Object> result) {

            // Ends the pull-to-refresh animation and hides the spinner shown before the first
            // load.
            forumList.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            //当forumAdapter为空，则第一次初始化
            if (forumAdapter == null) {
                // The list is made visible only here, so it stays hidden until the first section
                // result arrives.
                forumAdapter = new CorpNeedClassifyAdapter(getActivity(), result);
                forumList.setAdapter(forumAdapter);
                forumList.setVisibility(View.VISIBLE);
            } else {
                forumAdapter.setList(result);
                forumAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }


        @Override
        protected List<Object> doInBackground(String... params) {
            CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
            //查询本地最大更新时间
            String maxUpdateTime = sectionProvider.getMaxTime();

            // Blocks this background thread until a reply arrives or the request times out, so the
            // local read below happens afterwards.
            loadRemoteForumSections(maxUpdateTime, null);
            //查询最大时间之前的数据
            SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());

            //获取明天时间，确保查询到本地全部数据
            Calendar tempCal = Calendar.getInstance();
            // Tomorrow at the current time serves as the upper bound, e.g. at 10:00 today the
            // bound is tomorrow 10:00, so rows updated today are still included.
            tempCal.add(Calendar.DAY_OF_MONTH, 1);
            String minUpdateTime = smf.format(tempCal.getTime());
            // The local minUpdateTime is passed as the maxUpdateTime parameter with no lower
            // bound, so every stored section up to tomorrow is read.
            List<CorpNeedSectionImpl> list = getLocalForumSectionImpls(-1, null, minUpdateTime);

            // Non-search mode groups the sections under the groups in groupList.
            return handleAdapterData(list, false);
        }

        /**
         * Reads sections for the given bounds and rewrites each one in place for display:
         * shortened moderator names and a display-ready update time.
         */
        private List<CorpNeedSectionImpl> getLocalForumSectionImpls(int fid, String minUpdateTime, String maxUpdateTime) {
            CorpNeedSectionProviderImpl sectionProvider = new CorpNeedSectionProviderImpl();
            List<CorpNeedSectionImpl> list = sectionProvider.getAllForumSections(fid, minUpdateTime, maxUpdateTime, page, pageSize);
            //版主多于一人时只显示第一人及总人数
            if (list != null && list.size() > 0) {
                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                for (CorpNeedSectionImpl si : list) {

                    if (si.forummoderatornames != null) {
                        String userIds[] = si.forummoderatornames.split("、");
                        int userIdsLenght = userIds.length;
                        if (userIdsLenght > 0) {
                            StringBuffer sb = new StringBuffer();
                            if (userIds.length > 0) {
                                sb.append(userIds[0]);
                                if (userIdsLenght > 1) {
                                    sb.append("等" + userIdsLenght + "人");
                                }
                            }
                            si.setForumModeratorNames(sb.toString());
                        }
                    }
                    //将更新时间转换为显示用的格式
                    if (si.getUpdateTime() != null) {
                        Date temp;
                        try {
                            temp = smf.parse(si.getUpdateTime());
                            Calendar startForumTime = Calendar.getInstance();
                            startForumTime.setTime(temp);
                            si.setUpdateTime(Util.showTime(startForumTime, ""));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            si.setUpdateTime("");
                        }
                    } else {
                        si.setUpdateTime("");
                    }
                }
            }
            return list;
        }

        // 论坛版块信息
        private void loadRemoteForumSections(String maxUpdateTime, String minUpdateTime) {
            XmppManager xm = XmppManager.getInstance();
            // xmppPreExecute runs before the state check, and the check is done again afterwards.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            // When the client is not both authenticated and connected, no request is sent and only
            // local data is returned.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpNeedSectionPacket packet = new CorpNeedSectionPacket();

                ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
                // With no stored time, the request carries a min time one year after now, e.g. now
                // plus one year formatted as a timestamp; otherwise it carries the stored max
                // time.
                if (Util.isNullOrEmpty(maxUpdateTime)) {
                    SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault());
                    //取一年后的时间作为最小时间，以读取全部数据
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.add(Calendar.YEAR, 1);
                    sectionsInfo.setMinTime(smf.format(tempCal.getTime()));
                } else {
                    sectionsInfo.setMaxTime(maxUpdateTime);
                }
                packet.addItem(sectionsInfo);
                // The collector is filtered on this packet's id and created before sending, so a
                // fast reply cannot arrive unseen.
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                IQ resp = null;
                try {
                    conn.sendPacket(packet);
                    // Waits at most Smack's reply timeout; on timeout resp stays null, and
                    // exceptions are only logged, so the task continues either way.
                    resp = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is released on every path, whether the send fails, times out
                    // or succeeds.
                    if (collector != null) {
                        collector.cancel(); // 停止请求results（是否成功结束）
                    }
                }
                if (resp != null && resp.getType() != IQ.IqType.ERROR) {
                }
            }
        }
    }

    /**
     * 查询本地和远程论坛群组集合任务
     */
    class LoadForumGroupTask extends
            AsyncTask<String, Void, List<CorpNeedGroupImpl>> {
        private PacketCollector collector;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CorpNeedGroupImpl> result) {

            // The cast requires getAllGroups to return an ArrayList; assigning it here on the UI
            // thread before the section task starts ensures handleAdapterData sees these groups.
            groupList = (ArrayList<CorpNeedGroupImpl>) result;

            loadForumSectionTask = new LoadForumSectionTask();
            // Runs the section load on DUAL_THREAD_EXECUTOR, separate from the pool the group task
            // used.
            loadForumSectionTask.executeOnExecutor(
                    ThreadUtils.DUAL_THREAD_EXECUTOR, "");


            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // collector is null if cancellation comes before the request was built or when the
            // client was not connected.
            if (collector != null) {
                collector.cancel(); // 停止请求results（是否成功结束）
            }
            super.onCancelled();
        }

        @Override
        protected List<CorpNeedGroupImpl> doInBackground(String... params) {
            //查询数据库最大更新时间
            CorpNeedGroupProviderImpl forumGroupProvider = new CorpNeedGroupProviderImpl();
            // Newest update time among stored groups; it is null or empty after clear.
            String maxUpdateTime = forumGroupProvider.getMaxTime();
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                CorpNeedGroupPacket packet = new CorpNeedGroupPacket();

                ForumGroupsInfo groupsInfo = new ForumGroupsInfo();

                //本地库为空时，以一年后的时间作为最小时间，否则传最大时间
                if (Util.isNullOrEmpty(maxUpdateTime)) {
                    SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault());
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.add(Calendar.YEAR, 1);
                    // The future timestamp is kept in maxUpdateTime but sent as the min time,
                    // matching the branch used for sections.
                    maxUpdateTime = smf.format(tempCal.getTime());
                    groupsInfo.setMinTime(maxUpdateTime);
                } else {
                    groupsInfo.setMaxTime(maxUpdateTime);
                }
                packet.addItem(groupsInfo);
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                IQ resp = null;
                try {
                    conn.sendPacket(packet);
                    resp = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel(); // 停止请求results（是否成功结束）
                    }
                }
                if (resp != null && resp.getType() != IQ.IqType.ERROR) {
                }
            }
            // Returns whatever the group table holds after the request, whether or not a reply
            // came back.
            DbResult<CorpNeedGroupImpl> dres = forumGroupProvider.getAllGroups();
            List<CorpNeedGroupImpl> r = dres.getList();
            return r;
        }
    }

    /**
     * 组装正确排序的普通list集合以便适配器显示
     *
     * @param sections
     * @param isSearch
     * @return
     */
    private synchronized List<Object> handleAdapterData(List<CorpNeedSectionImpl> sections, boolean isSearch) {
        // Synchronized because the search task and the section task can call it from different
        // executor threads while sharing sectionMap.
        ArrayList<Object> returnList = new ArrayList<Object>();
        if (isSearch) {
            for (CorpNeedSectionImpl object : sections) {
                returnList.add(object);
            }
        } else {
            if (sectionMap == null) {
                sectionMap = new SparseArray<List<CorpNeedSectionImpl>>();
            }
            // Cleared before each build, so sections that are gone from the new result do not
            // linger from the previous one.
            sectionMap.clear();
            // Buckets sections by group id, keeping the read order within each bucket.
            for (CorpNeedSectionImpl forumSectionTemp : sections) {
                List<CorpNeedSectionImpl> tempList = sectionMap
                        .get(forumSectionTemp.getGroupId());
                if (tempList != null) {
                    tempList.add(forumSectionTemp);
                } else {
                    tempList = new ArrayList<CorpNeedSectionImpl>();
                    tempList.add(forumSectionTemp);
                    sectionMap.put(forumSectionTemp.getGroupId(), tempList);
                }
            }
            // Flattens in groupList order; e.g. groups G1(5), G2(7) and sections a(5), b(7), c(5),
            // d(9) give [G1, a, c, G2, b]: d has no group so it is dropped, and a group with no
            // sections appears alone.
            for (CorpNeedGroupImpl forumGroupTemp : groupList) {
                List<CorpNeedSectionImpl> tempList = sectionMap.get(forumGroupTemp
                        .getGroupId());
                returnList.add(forumGroupTemp);
                if (tempList != null) {
                    for (CorpNeedSectionImpl sectionTemp : tempList) {
                        returnList.add(sectionTemp);
                    }
                }
            }
        }
        return returnList;
    }

    @Override
    public void onDestroyView() {
        // Cancels both tasks so that background work stops along with the view.
        if (loadForumGroupTask != null) {
            loadForumGroupTask.cancel(true);
        }
        if (loadForumSectionTask != null) {
            loadForumSectionTask.cancel(true);
        }
        // Matches the registration in onCreateView.
        getActivity().unregisterReceiver(refreshListReceive); //注销广播接收器
        super.onDestroyView();
    }

    //刷新列表的广播接收者
    public BroadcastReceiver refreshListReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //开始刷新
            forumList.setRefreshing();
        }
    };

    /**
     * 搜索完毕回调接口
     */
    public interface OnForumSearchFinishListener {

        /**
         * Called on the UI thread with the flat list of matching sections.
         */
        public void onSearchFinish(List<Object> data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Uses the adapter's child for the tapped position, which assumes the list has not changed
        // since the tap.
        Object object = forumAdapter.getChild(groupPosition, childPosition);

        Intent intent = new Intent();
        intent.setClass(getActivity(), CorpNeedSectionSubjectActivity.class);
        // The cast requires every child in the adapter to be a CorpNeedSectionImpl; the detail
        // activity reads it under the key "sectionImpl".
        intent.putExtra("sectionImpl", (CorpNeedSectionImpl) object);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right,
                R.anim.out_of_left_half);
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

}
