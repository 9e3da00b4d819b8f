/*
 * Shows the members of one chat group, whose id comes from the "groupid" argument, so the user can
 * pick an @-mention target. Members are fetched page by page over XMPP with an IQ GET request.
 * onViewCreated starts the first LoadRemoteDataTask and installs pull listeners that start further
 * tasks only while isLoading is false. Each task sends a ChatGroupUsersPacket, waits up to Smack's
 * reply timeout for the matching reply, and then replaces or appends adapter rows according to
 * pullType. For later pages, the largest rowid already shown is sent as maxid, and onDestroy
 * cancels any running task.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.AtMutilChatActivity;
import com.cms.activity.R;
import com.cms.adapter.AtMutilChatAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupUsersPacket;
import com.cms.xmpp.packet.model.ChatGroupUserInfo;
import com.cms.xmpp.packet.model.ChatGroupUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AtMutilChatFragment extends Fragment {
    public static final String ACTION_AT_REFRESH_USER_LIST = "com.mos.activity.fragment.ACTION_REFRESH_USERS";
    int iUserId;
    private AtMutilChatAdapter atAdapter;
    PullToRefreshListView listView;
    private Context context;
    private ProgressBar loading_progressbar;
    /**
     * Set by the task constructor and by the pull listeners, and cleared in onPostExecute.
     */
    private boolean isLoading;
    LoadRemoteDataTask loadRemoteDataTask;
    /**
     * Read by getMaxId on the worker thread and by onPostExecute; the isLoading guard keeps the
     * listeners from changing it while a task is running.
     */
    String pullType = "down";
    private int groupId;
    /**
     * Number of members requested per page, sent as nums.
     */
    private int pagesize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XmppManager mgr = XmppManager.getInstance();
        iUserId = mgr.getUserId();

        Bundle bundle = getArguments();
        groupId = bundle.getInt("groupid");

        // context is the activity stored by onAttach, which runs before onCreate.
        atAdapter = new AtMutilChatAdapter((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Only filters the adapter rows; unlike AtFragment2, the pull mode is left as it is.
     */
    public void search(String filterStr) {
        if (atAdapter != null) {
            atAdapter.filter(filterStr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_at_mutilchat, container, false);
        loading_progressbar = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.at_lv);

        // Pulling stays disabled until the first page arrives; onPostExecute then enables both
        // directions.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(atAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter indexes, so a tap on position 1 reads
                // adapter item 0.
                AtActivity.AtUser atUser = atAdapter.getItem(position - 1);
                if (atUser.userId == iUserId) {
                    Toast.makeText(getActivity(), "不能@自己!", Toast.LENGTH_SHORT).show();
                } else {
                    ((AtMutilChatActivity) context).onSelected(atUser);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            if (loadRemoteDataTask != null) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a late
                // result is never added to the adapter.
                loadRemoteDataTask.cancel(true);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    loadRemoteDataTask = new LoadRemoteDataTask();
                    loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Only the pull-up side sets the label, and it does so even when a load is already
                // in progress and no new task starts.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    loadRemoteDataTask = new LoadRemoteDataTask();
                    loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
            }

        });
        // This initial load has no isLoading guard, but the task constructor sets the flag, so
        // gestures during it are ignored; pullType is still "down", so it asks for maxid 0.
        loadRemoteDataTask = new LoadRemoteDataTask();
        loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    private class LoadRemoteDataTask extends AsyncTask<Void, String, List<AtActivity.AtUser>> {

        PacketCollector collector;

        /**
         * Runs on the main thread when the task is created, so the flag is set before the task is
         * executed.
         */
        public LoadRemoteDataTask() {
            isLoading = true;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(List<AtActivity.AtUser> result) {
            // Runs for failed loads too, so the refresh animation always ends and both pull
            // directions become available.
            listView.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            // A null result (error reply, timeout, no connection or no items) changes no rows and
            // shows no message. An empty list keeps the current rows, even on a pull-down, and
            // shows a toast.
            if (result != null) {
                if (result.size() > 0) {
                    if (pullType.equals("down")) {
                        atAdapter.clear();
                    }

                    atAdapter.addAll(result);
                    atAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "已加载全部", Toast.LENGTH_SHORT).show();
                }
            }
            isLoading = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null) {
                collector.cancel();
            }
        }

        @Override
        protected List<AtActivity.AtUser> doInBackground(Void... params) {
            return loadChatGroupUsersFromRemote();
        }

        private List<AtActivity.AtUser> loadChatGroupUsersFromRemote() {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams params = new XmppManager.XmppParams();
            xm.xmppPreExecute(params);

            // The request is sent only when the connection is both authenticated and connected;
            // otherwise the task returns null.
            if (xm.isAuthenticated() && xm.isConnected()) {
                publishProgress("获取中...");
                XMPPConnection conn = xm.getConnection();

                ChatGroupUsersInfo requestInfo = new ChatGroupUsersInfo();
                requestInfo.setGroupId(groupId);
                // getMaxId gives 0 for a pull-down and the largest rowid shown so far for a
                // pull-up.
                requestInfo.maxid = getMaxId();
                requestInfo.nums = pagesize;

                ChatGroupUsersPacket pkt = new ChatGroupUsersPacket();
                pkt.setType(IQ.IqType.GET);
                pkt.addItem(requestInfo);

                // The collector is created before sending so that the reply carrying the same
                // packet id cannot arrive unobserved.
                collector = conn.createPacketCollector(new PacketIDFilter(pkt.getPacketID()));

                System.out.println("SendTime:" + System.currentTimeMillis());
                try {
                    conn.sendPacket(pkt);
                    // nextResult returns null when no reply comes within the timeout, which leads
                    // to the final return of null.
                    IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (result != null) {
                        if (result.getType() == IQ.IqType.ERROR) {
                            return null;
                        } else {
                            pkt = (ChatGroupUsersPacket) result;

                            // Only the first item of the reply is read; a reply with no items or
                            // with a null member list falls through to null.
                            if (pkt.getItemCount() > 0) {
                                ChatGroupUsersInfo groups = pkt.getItems().get(0);

                                List<ChatGroupUserInfo> gs = groups.getChatGroupInfos();
                                List<AtActivity.AtUser> list = new ArrayList<AtActivity.AtUser>();
                                if (gs != null) {
                                    for (ChatGroupUserInfo item : gs) {
                                        AtActivity.AtUser at = new AtActivity.AtUser();
                                        at.userId = item.getUserId();
                                        at.userName = item.getUsername();
                                        at.avator = item.getAvatar();
                                        // The rowid of each member feeds getMaxId when the next
                                        // page is requested.
                                        at.rowid = item.maxid;
                                        list.add(at);
                                    }
                                    return list;
                                }
                            }
                        }
                    }
                    // Reached only on paths that did not return a list or null earlier in the try
                    // block.
                    System.out.println("ResultTime:" + System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path after the collector exists, including the early returns,
                    // so the collector is always released.
                    collector.cancel();
                }
            }
            return null;
        }
    }

    /**
     * Scans every adapter row for the largest rowid: rows with rowids 5, 12 and 9 give 12. A
     * pull-down or an empty list gives 0.
     */
    private int getMaxId() {
        int maxid = 0;
        if (!pullType.equals("down") && atAdapter.getList() != null) {
            for (AtActivity.AtUser item : atAdapter.getList()) {
                maxid = Math.max(maxid, item.rowid);

            }
        }
        return maxid;
    }
}
