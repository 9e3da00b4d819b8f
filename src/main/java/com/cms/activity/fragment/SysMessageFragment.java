/*
 * A notification list screen that pages notifications from an XMPP server into a pull-to-refresh
 * list and marks selected ones read. query and the two pull gestures build a LoadTask from the
 * shared cursor fields (type, keyword, isSearch, bigid, smallid). The task sends a
 * NotificationPacket, turns the reply items into NotificationInfoImpl rows, and either replaces or
 * appends them in the adapter depending on the pull direction. Tapping a row picks a jump task or
 * activity from its module id. The mark-read button sends the checked ids in an UpdateNoticeTask,
 * which updates the server and the local database, then trims the adapter.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceAriticleDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.mingpian.MingPianChiActivity;
import com.cms.activity.utils.LoadArticleDetailTask;
import com.cms.activity.utils.jumptask.JumpCorpClubServiceTask;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpLivingTask;
import com.cms.activity.utils.jumptask.JumpTicketListTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.activity.zixun.ZiXunDetailActivity;
import com.cms.adapter.SysMessageAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Receives the adapter's all-selected callback so the select-all checkbox stays in step when rows
 * are checked one by one.
 */
@Deprecated
public class SysMessageFragment extends Fragment implements SysMessageAdapter.OnCheckBoxAllSelectedListener {

    /**
     * Set in onAttach, which runs before onCreate, so the adapter, toasts and dialogs built later
     * all get a non-null context.
     */
    private Context context;
    /**
     * Holds the most recent paging task; each new request replaces it, and onDestroy cancels only
     * the one held here.
     */
    private LoadTask loadTask;
    private UpdateNoticeTask updateNoticeTask;
    /**
     * Created once in onCreate and kept across view recreation; onCreateView reattaches it to the
     * new list.
     */
    private SysMessageAdapter promptAdapter;

    private PullToRefreshListView prompt_plv;
    private ProgressBar loading_progressbar;

    /**
     * Reset to 1 by query and pull-down and incremented on each pull-up.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * Default 2, which query maps to isSearch 3.
     */
    private int type = 2;
    private int isSearch;
    private String keyword;

    /**
     * "down" makes the next result replace the list and "up" makes it append; LoadTask reads this
     * when it is constructed.
     */
    private String pullType = "down";

    /**
     * Stops a second pull from starting while a pull request is running; it is cleared in
     * LoadTask.onPostExecute, and query neither checks nor sets it.
     */
    private boolean isLoading = false;

    private RelativeLayout selectRL;
    private CheckBox cbAll;
    private TextView tvMarkRead;
    private TextView noResult_tv;

    private FrameLayout listViewContaner;

    /**
     * Paging cursors sent in the request; both are 0 for a fresh load, and smallid becomes the id
     * of the last loaded row on pull-up.
     */
    private int bigid;
    private int smallid;

    private MainType mainType;
    /**
     * Makes the global layout listener apply the bottom padding only on its first call.
     */
    private boolean isFrist = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before the view exists because onCreateView attaches it to the list and query, run
        // from onResume, clears its checked map.
        promptAdapter = new SysMessageAdapter(context, this);
        super.onCreate(savedInstanceState);
        mainType = MainType.getObj();
    }

    @Override
    public void onResume() {
        // Each resume reloads from the first page with the current type and keyword and resets the
        // follow and at filters to 0.
        query(type, keyword, 0, 0);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_msg_prompt, container, false);

        prompt_plv = (PullToRefreshListView) view.findViewById(R.id.prompt_plv);
        selectRL = (RelativeLayout) view.findViewById(R.id.selectRL);
        cbAll = (CheckBox) view.findViewById(R.id.cbAll);
        tvMarkRead = (TextView) view.findViewById(R.id.tvMarkRead);
        listViewContaner = (FrameLayout) view.findViewById(R.id.listViewContaner);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);

        // Community builds restyle the mark-read button and checkbox text; other builds keep the
        // layout's styling.
        if (mainType.isCommunity()) {
            tvMarkRead.setBackgroundResource(R.drawable.sea_button_selector_orange);
            tvMarkRead.setTextColor(getResources().getColor(R.color.white));
            cbAll.setTextColor(getResources().getColor(R.color.black));
        }

        // BOTH lets the user pull down to reload and pull up to fetch the next page.
        prompt_plv.setMode(PullToRefreshBase.Mode.BOTH);
        prompt_plv.setAdapter(promptAdapter);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        prompt_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A fresh reload clears checks and zeroes both cursors so the server returns the
                // newest rows.
                if (!isLoading) {
                    promptAdapter.clearCheckedMap();
                    isLoading = true;
                    pullType = "down";
                    page = 1;
                    bigid = 0;
                    smallid = 0;
                    loadTask = new LoadTask(type, keyword, isSearch, bigid, smallid);
                    loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                // The select-all box is cleared even when the pull is ignored because a load is
                // already running.
                cbAll.setChecked(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;

                    pullType = "up";
                    page++;
                    // With rows loaded, the last row's id becomes the cursor; for example, if the
                    // bottom row has id 120, the request is sent with smallid 120 and bigid
                    // unchanged. With an empty list, smallid keeps its previous value.
                    if (promptAdapter.getCount()>0) {
                        smallid = (int) promptAdapter.getItem(promptAdapter.getCount()-1).getId();
                    }
                    loadTask = new LoadTask(type, keyword, isSearch, bigid, smallid);
                    loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                }
                cbAll.setChecked(false);
            }
        });
        prompt_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the adapter index, so the row at position 1
                // reads adapter item 0.
                final NotificationInfoImpl item = promptAdapter.getItem(position - 1);
                int moduleId = item.getModuleId();

                // Module ids 6 and 19 open their targets without marking the row read locally;
                // every other id marks it read first.
                if (moduleId == 6) {
                    JumpTicketListTask jtask = new JumpTicketListTask(context, (int) item.getDataId());
                    jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

                } else if (moduleId == 19) {
                    // The dialog covers the article fetch and is dismissed in the completion
                    // callback whether or not data came back; null data opens nothing.
                    final CProgressDialog dialog = new CProgressDialog(context);
                    dialog.setMsg("正在加载数据...");
                    dialog.show();
                    LoadArticleDetailTask loadArticleDetailTask = new LoadArticleDetailTask(context, (int) item.getDataId(), 1);
                    loadArticleDetailTask.setOnArticleLoadCompleteListener(new LoadArticleDetailTask.OnArticleLoadCompleteListener() {
                        @Override
                        public void onComplete(Object data) {
                            if (dialog != null)
                                dialog.dismiss();

                            if (data != null) {
                                MyArticleInfoImpl articleDetail = (MyArticleInfoImpl) data;
                                Intent intent = new Intent(getActivity(), MySpaceAriticleDetailActivity.class);
                                intent.putExtra("articleDetail", articleDetail);
                                intent.putExtra("userid", XmppManager.getInstance().getUserId());
                                startActivity(intent);
                            }
                        }
                    });
                    loadArticleDetailTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

                } else {
                    // The row is marked read in the local database before any navigation, so it is
                    // stored as read even when no branch below matches its module id.
                    NotificationProviderImpl dbProvider = (NotificationProviderImpl) DBHelper.getInstance().getProvider(INotificationProvider.class);
                    ArrayList<Integer> idList = new ArrayList<Integer>(1);
                    idList.add((int) item.getId());
                    dbProvider.updateNotifications(idList);
                    if (moduleId == 16 || moduleId == 18 || moduleId == 17) {
                        JumpLivingTask jtask = new JumpLivingTask(context, moduleId, (int) item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    } else if (moduleId == 2 || moduleId == 4 || moduleId == 15) {
                        JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(getActivity(), moduleId, (int) item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    } else if (moduleId == 21) {
                        JumpFlowWorkTask jtask = new JumpFlowWorkTask(getActivity(), moduleId, (int) item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    } else  if (moduleId == 47) {
                        Intent intent = new Intent();
                        intent.setClass(context,ZiXunDetailActivity.class);
                        intent.putExtra("consultId", (int) item.getDataId());
                        startActivity(intent);
                        // Returning here keeps module 47 from reaching the later checks.
                        return;
                    }
                    MainType mainType = MainType.getObj();
                    // These module ids only navigate in the corporate club style builds; in other
                    // builds such rows are marked read and nothing opens.
                    if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo() || mainType.isJinpu_xueYuan() || mainType.isJinpu_qiyexinxiku()|| mainType.isWeiLing()) {
                        if (moduleId == 23 || moduleId == 29 || moduleId == 35) {
                            JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, (int) item.getDataId());
                            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        } else if (moduleId == 27) {
                            JumpCorpClubServiceTask jtask = new JumpCorpClubServiceTask(getActivity(), moduleId, (int) item.getDataId());
                            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                    // These checks are independent ifs, so they still run after an earlier branch
                    // for a different id has matched.
                    if (moduleId == 43) {
                        ShowWebViewActivity.getInstance(context, 130, (int) item.getDataId());
                    }
                    if (moduleId == 39) {
                        Intent i = new Intent(getActivity(), MingPianChiActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        tvMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's checked map is keyed by notification id; nothing is sent when
                // nothing is checked.
                SparseArray<NotificationInfoImpl> checkedArray = promptAdapter.getCheckedMap();
                if (checkedArray != null && checkedArray.size() > 0) {
                    updateNoticeTask = new UpdateNoticeTask(checkedArray);
                    updateNoticeTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    cbAll.setChecked(false);
                }
            }
        });

        cbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the box's new state to every row in the adapter.
                promptAdapter.setAllCheckStatus(cbAll.isChecked());
            }
        });

        // The selection bar's height is only known after layout, so the list container gets
        // matching bottom padding on the first layout pass.
        selectRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFrist)
                    setScrollPadding(selectRL.getHeight());
                isFrist = false;
            }
        });

        return view;
    }

    @Override
    public void onCheckBoxAllSelected(boolean isChecked) {
        cbAll.setChecked(isChecked);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * One notification page request; it copies its filters when built, but isat and isfollow are
     * read from the fragment when the request is sent.
     */
    class LoadTask extends AsyncTask<String, Void, List<NotificationInfoImpl>> {

        private int type;
        private String keyword;
        private int isSearch;
        private int unReadSize;
        private int bigid;
        private int smallid;
        private final String pullType = SysMessageFragment.this.pullType;

        private LoadTask(int type, String keyword, int isSearch, int bigid, int smallid) {
            this.type = type;
            this.keyword = keyword;
            this.isSearch = isSearch;
            this.bigid = bigid;
            this.smallid = smallid;
        }

        @Override
        protected void onPreExecute() {
            // Hides the empty-state text while loading; onPostExecute shows it again if nothing
            // comes back.
            noResult_tv.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<NotificationInfoImpl> result) {

            // The spinner, the loading flag and the pull header are reset before any early return
            // below, so a failed page never leaves the list stuck loading.
            loading_progressbar.setVisibility(View.GONE);
            isLoading = false;
            prompt_plv.onRefreshComplete();
            prompt_plv.setMode(PullToRefreshBase.Mode.BOTH);

            // pullType is the value captured when this task was built, so a later request does
            // not change how this result is applied.
            if (pullType.equals("up")) {
                // An empty next page shows the all-loaded toast and leaves the current rows and
                // the empty-state text as they are.
                if (result == null || result.size() <= 0) {
                    Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // A reload drops the old rows even when the new result is empty, so an empty reply
                // shows the empty-state text over a cleared list.
                promptAdapter.clear();
            }
            if (result != null) {
                promptAdapter.addAll(result);
                // unReadSize is never assigned in this task, so the adapter's unread count is
                // increased by 0.
                promptAdapter.addUnReadSize(unReadSize);
                if (result.size() < 1) {
                    noResult_tv.setVisibility(View.VISIBLE);
                }
            } else {
                noResult_tv.setVisibility(View.VISIBLE);
            }
            promptAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected List<NotificationInfoImpl> doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            // Prepares the shared connection before the connected check below; when it is not
            // connected and authenticated, an empty list is returned and a reload shows the empty
            // state.
            xm.xmppPreExecute(xmppParams);
            List<NotificationInfoImpl> result = new ArrayList<NotificationInfoImpl>();
            PacketCollector collector = null;
            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection connection = xm.getConnection();
                NotificationPacket packet = new NotificationPacket();
                packet.issearch = isSearch;
                packet.bigid = bigid;
                packet.smallid = smallid;
                packet.keyword = keyword;
               packet.isat=isat;
                packet.isfollow=isfollow;

                try {
                    // The collector is registered before sending so a reply that arrives quickly
                    // is not missed; it only accepts packets with this request's id.
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    // Blocks for up to Smack's reply timeout and yields null if nothing arrives,
                    // which leaves the result empty; an error-type reply is treated the same way.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        packet = (NotificationPacket) response;
                        for (NotificationInfo entry : packet.getItems()) {
                            long id = entry.getId();
                            int moduleId = entry.getModuleid();
                            long dataId = entry.getDataid();
                            String sendtime = entry.getSendtime();
                            // Each row is tagged with the connection's current user id.
                            int userId = connection.getUserId();
                            NotificationInfoImpl notify = new NotificationInfoImpl();
                            notify.setDataId(dataId);
                            notify.setId(id);
                            notify.setModuleId(moduleId);
                            notify.setSendTime(sendtime);
                            notify.setStatus(entry.isviewed);
                            notify.setUserId(userId);
                            notify.setTagid(entry.getTagid());
                            notify.setTypeid(entry.getTypeid());
                            notify.setMessage(entry.getMessage());
                            notify.isfine=entry.isfine;
                            notify.isfollow=entry.isfollow;
                            notify.isat=entry.isat;
                            result.add(notify);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelling the collector unregisters it from the connection, whether the
                    // request succeeded or not.
                    if (collector != null) {
                        collector.cancel();
                    }
                }
            }
            return result;
        }
    }
    /**
     * Filter flags set by query and read by LoadTask while the request is built, so a query issued
     * before a task sends its packet changes that task's flags too.
     */
    int isat,isfollow;
    /**
     * Starts a fresh first-page load; it clears checks, resets both cursors and shows the spinner
     * before starting the task.
     */
    public void query(int type, String keyword,int isfollow,int isat) {
        this.keyword = keyword;
        this.type = type;
        this.isfollow=isfollow;
        this.isat=isat;
        pullType = "down";
        promptAdapter.clearCheckedMap();
        page = 1;
        cbAll.setChecked(false);
        // type 2, 1 and 0 map to isSearch 3, 2 and 1; any other type keeps the previous isSearch.
        if (type == 2) {
            isSearch = 3;
        } else if (type == 1) {
            isSearch = 2;
        } else if (type == 0) {
            isSearch = 1;
        }
        bigid = 0;
        smallid = 0;
        loading_progressbar.setVisibility(View.VISIBLE);
        loadTask = new LoadTask(type, keyword, isSearch, bigid, smallid);
        loadTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Stops the pending page load and closes the mark-read dialog so neither outlives the
        // fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.onCancelled();
        }
        if (updateNoticeTask != null) {
            updateNoticeTask.cancel(true);
            updateNoticeTask.dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * When the selection bar is shown, the list gets bottom padding of the bar's height so the
     * last rows stay reachable; hiding it removes the padding. The adapter shows row checkboxes
     * only while the bar is visible.
     */
    public void setCheckLayoutVisible(int visibility) {
        if (selectRL != null) {
            if(visibility == View.VISIBLE){
                setScrollPadding(selectRL.getHeight());
            }else{
                setScrollPadding(0);
            }
        }
        selectRL.setVisibility(visibility);
        promptAdapter.setShowCheckBox(visibility == View.VISIBLE);
    }

    public void setScrollPadding(int padding) {
        listViewContaner.setPadding(0, 0, 0, padding);
    }

    /**
     * Marks notifications read on the server and locally; the dialog is shown in the constructor,
     * so the task must be built on the UI thread.
     */
    class UpdateNoticeTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Integer> idArray;
        private SparseArray<NotificationInfoImpl> checkedArray;
        private CProgressDialog dialog;
        private boolean sent;

        /**
         * Ids are read from the map's keys in doInBackground, not here.
         */
        public UpdateNoticeTask(SparseArray<NotificationInfoImpl> checkedArray) {
            this.checkedArray = checkedArray;
            dialog = new CProgressDialog(getActivity());
            dialog.show();
        }

        /**
         * Marks a single notification id.
         */
        public UpdateNoticeTask(int id) {
            idArray = new ArrayList<Integer>(1);
            idArray.add(id);
            dialog = new CProgressDialog(getActivity());
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each key of the checked map is a notification id; for example, keys 5, 9 and 12 give
            // an idArray of three ids.
            if (checkedArray != null) {
                int size = checkedArray.size();
                idArray = new ArrayList<Integer>(size);
                for (int i = 0; i < size; i++) {
                    idArray.add(checkedArray.keyAt(i));
                }
            }
            NotificationPacket received = new NotificationPacket();
            // SET tells the server these items are an update.
            received.setType(IQ.IqType.SET);
            for (Integer info : idArray) {
                NotificationInfo notificationInfo = new NotificationInfo();
                notificationInfo.setId(info.intValue());
                received.addItem(notificationInfo);
            }
            // With no ids, nothing is sent and sent stays false, so onPostExecute shows the server
            // error toast.
            if (received.getItemCount() > 0) {
                XmppManager xmpp = XmppManager.getInstance();
                XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
                xmpp.xmppPreExecute(xmppParams);
                if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                    XMPPConnection connection = xmpp.getConnection();
                    // A collector is registered for the reply id, but no reply is read; success
                    // means only that the packet was sent and the local rows were updated.
                    PacketCollector mCollector = connection.createPacketCollector(new PacketIDFilter(received.getPacketID()));
                    try {
                        connection.sendPacket(received);
                        NotificationProviderImpl dbProvider = (NotificationProviderImpl) DBHelper.getInstance().getProvider(INotificationProvider.class);
                        // The local database is updated only after sendPacket returns without
                        // throwing, so a failed send leaves local status unchanged.
                        dbProvider.updateNotifications(idArray);
                        sent = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mCollector != null)
                            mCollector.cancel();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Nothing changes unless the request was sent. The adapter first marks the
            // selected rows read, then drops them and lowers its unread count by the number of
            // ids, for example by 3 for three checked rows.
            dialog.dismiss();
            if (!sent) {
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                return;
            }

            promptAdapter.setSelectedReadStatus();
            promptAdapter.removeSelected(idArray);
            promptAdapter.addUnReadSize(-idArray.size());

            // Broadcasts the refresh action so other screens listening for it can reload their
            // notification state.
            getActivity().sendBroadcast(new Intent("ACTION_REFRESH_NOTIFICATION"));
            super.onPostExecute(aVoid);
        }
    }

}
