/*
 * Shows a paged list of system notifications loaded from the server and lets the user open one
 * item or mark several as read. Resuming the fragment, calling query, and pulling down all reset
 * the paging ids and call getOldMessages. That call either replaces the adapter contents ("down")
 * or appends to them ("up"). Pulling up sends the id of the last row as smallid to fetch the next
 * page. UpdateNoticeTask sends the selected ids in an XMPP IQ SET packet, stores them as read in
 * the local database, then removes the rows and broadcasts a refresh. The isLoading flag is shared
 * by the pull handlers and the request callbacks so that pulls do not start overlapping loads.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.jumptask.JumpCorpClubServiceTask;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpLivingTask;
import com.cms.activity.utils.jumptask.JumpTicketListTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.adapter.SysMessageAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.SysMessageBean;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.provider.NotificationProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.model.NotificationInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SysMessageHistoryFragment extends Fragment implements SysMessageAdapter.OnCheckBoxAllSelectedListener {

    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreate, so the adapter
     * built in onCreate receives it.
     */
    private Context context;
    private PullToRefreshListView prompt_plv;
    private SysMessageAdapter promptAdapter;
    private int type = 2;
    /**
     * "down" makes a successful load clear the adapter before adding rows; "up" appends the new
     * rows to the existing ones.
     */
    private String pullType = "down";
    /**
     * Set true before each request and cleared only in the request's onFinish; both pull handlers
     * skip a new load while it is true.
     */
    private boolean isLoading = false;
    private TextView noResult_tv = null;
    private String keyword = null;
    /**
     * Lets the global layout listener apply the bottom padding on the first layout pass only.
     */
    private boolean isFrist = true;
    /**
     * Sent as the "bigid" request parameter; every refresh resets it to 0.
     */
    private int bigid;
    /**
     * Sent as "smallid". A refresh resets it to 0, and pulling up sets it to the id of the last
     * loaded row.
     */
    private int smallid;
    private RelativeLayout selectRL;
    private FrameLayout listViewContaner;
    private CheckBox cbAll;
    private TextView tvMarkRead; //标记已阅
    private UpdateNoticeTask updateNoticeTask;
    private MainType mainType;
    private int isSearch;
    private ProgressBar loading_progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built once per fragment, before any view exists, with this fragment as the listener that
        // keeps the select-all box in step; checkboxes start hidden.
        promptAdapter = new SysMessageAdapter(context, this);
        promptAdapter.setShowCheckBox(false);
        super.onCreate(savedInstanceState);
        mainType = MainType.getObj();
    }

    @Override
    public void onResume() {
        // Reloads the first page with the current keyword every time the fragment resumes, so
        // returning from an opened item shows fresh data.
        query(type, keyword);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_msg_prompt, container, false);
        prompt_plv = (PullToRefreshListView) view.findViewById(R.id.prompt_plv);
        selectRL = (RelativeLayout) view.findViewById(R.id.selectRL);
        selectRL.setVisibility(View.GONE);
        cbAll = (CheckBox) view.findViewById(R.id.cbAll);
        tvMarkRead = (TextView) view.findViewById(R.id.tvMarkRead);
        listViewContaner = (FrameLayout) view.findViewById(R.id.listViewContaner);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        // Restyles the mark-read button and the select-all text only when the app runs as the
        // community variant.
        if (mainType.isCommunity()) {
            tvMarkRead.setBackgroundResource(R.drawable.sea_button_selector_orange);
            tvMarkRead.setTextColor(getResources().getColor(R.color.white));
            cbAll.setTextColor(getResources().getColor(R.color.black));
        }
        // BOTH enables pull-down (reload from the start) and pull-up (next page) on the same list.
        prompt_plv.setMode(PullToRefreshBase.Mode.BOTH);
        prompt_plv.setAdapter(promptAdapter);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);

        prompt_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reset both ids so the server returns the first page, which then replaces the
                // current rows.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "down";
                    bigid = 0;
                    smallid = 0;
                    getOldMessages(pullType, keyword, bigid, smallid);
                }
                // Clears select-all even when the load was skipped, since the list is about to
                // change.
                cbAll.setChecked(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";
                    // With an empty adapter smallid keeps its previous value, which is 0 after any
                    // refresh. Example: if the last row has id 1200, the request sends
                    // smallid=1200.
                    if (promptAdapter.getCount() > 0) {
                        NotificationInfoImpl model = promptAdapter.getItem(promptAdapter.getCount() - 1);
                        smallid = (int) model.getId();
                    }
                    getOldMessages(pullType, keyword, bigid, smallid);
                }
                cbAll.setChecked(false);
            }
        });
        prompt_plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from adapter indexes here, so position 1 maps
                // to adapter item 0.
                NotificationInfoImpl item = promptAdapter.getItem(position - 1);

                int moduleId = item.getModuleId();
                // Module 6 opens the ticket list directly and skips the local read update done for
                // every other module.
                if (moduleId == 6) { //投诉建议
                    JumpTicketListTask jtask = new JumpTicketListTask(context, (int) item.getDataId());
                    jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                } else {
                    //修改成已阅的状态
                    NotificationProviderImpl dbProvider = (NotificationProviderImpl) DBHelper.getInstance().getProvider(INotificationProvider.class);
                    // The item is marked read in the local database on the UI thread, before any
                    // jump task starts.
                    ArrayList<Integer> idList = new ArrayList<Integer>(1);
                    idList.add((int) item.getId());
                    dbProvider.updateNotifications(idList);

                    //直接跳到直播的功能界面
                    if (moduleId == 16 || moduleId == 18 || moduleId == 17) {
                        JumpLivingTask jtask = new JumpLivingTask(context, moduleId, (int) item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    } else if (moduleId == 2 || moduleId == 4 || moduleId == 15) {
                        //工作
                        JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(getActivity(), moduleId, (int) item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    } else if (moduleId == 21) {
                        JumpFlowWorkTask jtask = new JumpFlowWorkTask(getActivity(), moduleId, (int)item.getDataId());
                        jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                    }

                    // This check runs independently of the chain above, but only in the
                    // corporate-club or Jinpu variants, for modules 23, 29, 35 and 27.
                    MainType mainType = MainType.getObj();
                    if (mainType.isCorporateClub() || mainType.isJinpu_xueYuan()) {
                        if (moduleId == 23 || moduleId == 29 || moduleId == 35) {
                            JumpCorpClubTask jtask = new JumpCorpClubTask(getActivity(), moduleId, (int) item.getDataId());
                            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        } else if (moduleId == 27) {//服务
                            JumpCorpClubServiceTask jtask = new JumpCorpClubServiceTask(getActivity(), moduleId, (int) item.getDataId());
                            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                }

            }
        });
        tvMarkRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map's keys are notification ids; UpdateNoticeTask reads them with keyAt to
                // build the packet.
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
                promptAdapter.setAllCheckStatus(cbAll.isChecked());
            }
        });
        // On the first layout pass this pads the list container's bottom by selectRL's current
        // height; later passes change nothing, though the listener stays registered.
        selectRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFrist) {
                    setScrollPadding(selectRL.getHeight());
                }
                isFrist = false;
            }
        });
        return view;
    }

    @Override
    public void onCheckBoxAllSelected(boolean isChecked) {
        // Called by the adapter when the user's row selections change the all-selected state.
        cbAll.setChecked(isChecked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Resets paging and select-all, then reloads the first page for the given keyword. Unlike the
     * pull handlers, it starts a load even while isLoading is true.
     */
    public void query(int type, String keyword) {
        this.keyword = keyword;
        pullType = "down";
        cbAll.setChecked(false);
        bigid = 0;
        smallid = 0;
        getOldMessages(pullType, keyword, bigid, smallid);
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops onPostExecute from running, so the progress dialog it would close is
        // dismissed here instead.
        if (updateNoticeTask != null) {
            updateNoticeTask.cancel(true);
            updateNoticeTask.dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Shows its progress dialog in the constructor, so it must be created on the UI thread while
     * the fragment is attached.
     */
    class UpdateNoticeTask extends AsyncTask<Void, Void, Void> {
        private SparseArray<NotificationInfoImpl> checkedArray;
        private ArrayList<Integer> idArray;
        private CProgressDialog dialog;
        private boolean success;

        /**
         * Supplies the ids directly; checkedArray stays null, so doInBackground uses this list as
         * it is.
         */
        public UpdateNoticeTask(int id) {
            idArray = new ArrayList<Integer>(1);
            idArray.add(id);
            dialog = new CProgressDialog(getActivity());
            dialog.show();
        }

        public UpdateNoticeTask(SparseArray<NotificationInfoImpl> checkedArray) {
            this.checkedArray = checkedArray;
            dialog = new CProgressDialog(getActivity());
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With a checked map, the ids are rebuilt from its keys, replacing any earlier list.
            if (checkedArray != null) {
                int size = checkedArray.size();
                idArray = new ArrayList<Integer>(size);

                for (int i = 0; i < size; i++) {
                    idArray.add(checkedArray.keyAt(i));
                }
            }
            // A single SET packet carries one item per id, so one send covers the whole selection.
            NotificationPacket received = new NotificationPacket();
            received.setType(IQ.IqType.SET);
            for (Integer info : idArray) {
                NotificationInfo notificationInfo = new NotificationInfo();
                notificationInfo.setId(info);
                received.addItem(notificationInfo);
            }

            // With no ids nothing is sent and success stays false, so onPostExecute shows the
            // error toast.
            if (received.getItemCount() > 0) {
                XmppManager xmpp = XmppManager.getInstance();
                xmpp.xmppPreExecute(new XmppManager.XmppParams());
                // success is set only inside this branch, so a missing connection or
                // authentication also ends in the error toast.
                if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                    XMPPConnection connection = xmpp.getConnection();
                    // Create a packet collector to listen for a response.
                    PacketCollector mCollector = connection.createPacketCollector(new PacketIDFilter(
                            received.getPacketID()));
                    try {
                        connection.sendPacket(received);
                        //修改成已阅的状态
                        NotificationProviderImpl dbProvider = (NotificationProviderImpl) DBHelper.getInstance().getProvider(INotificationProvider.class);
                        // Local rows are marked read only after sendPacket returns without
                        // throwing; an exception leaves both the database and success unchanged.
                        dbProvider.updateNotifications(idArray);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mCollector != null) {
                            mCollector.cancel();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs whatever the background outcome was. The rows are removed from the list
            // and the unread count drops by the number of ids only when the ids were sent and
            // stored as read.
            dialog.dismiss();
            if (!success) {
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // Updates the adapter only after a successful send and local update.
            promptAdapter.setSelectedReadStatus();
            promptAdapter.removeSelected(idArray);
            promptAdapter.addUnReadSize(-idArray.size());
            // Broadcasts this action so other screens can refresh their notification state.
            getActivity().sendBroadcast(new Intent("ACTION_REFRESH_NOTIFICATION"));
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sets only the bottom padding and zeroes the other three sides.
     */
    public void setScrollPadding(int bottom) {
        listViewContaner.setPadding(0, 0, 0, bottom);
    }

    /**
     * TAG is passed to NetManager.get together with the path below.
     */
    private String TAG = "GetOldMessages";
    private String url = "/api/SystemMessage/GetOldMessages";

    private void getOldMessages(final String pullType, String keyword, int bigid, int smallid) {
        // Set here as well, so loads started by query or onResume are also flagged.
        isLoading = true;
        loading_progressbar.setVisibility(View.VISIBLE);
        noResult_tv.setVisibility(View.INVISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        // Numeric ids are sent as decimal strings.
        params.put("bigid", bigid + "");
        params.put("smallid", smallid + "");
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                List<NotificationInfoImpl> result = new ArrayList<NotificationInfoImpl>();
                // A result code of 0 or less leaves the list empty. On a "down" load the adapter
                // is still cleared, so the empty-result text appears.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("notifies");
                    if (ja != null && ja.size() > 0) {
                        // Turns the array back into a JSON string and parses it as SysMessageBean
                        // objects.
                        ArrayList<SysMessageBean> resultJson = (ArrayList<SysMessageBean>) JSON.parseArray(JSON.toJSONString(ja), SysMessageBean.class);
                        XmppManager xm = XmppManager.getInstance();
                        XMPPConnection connection = xm.getConnection();
                        // Each converted row is stamped with the user id of the current XMPP
                        // connection.
                        int userId = connection.getUserId();
                        for (SysMessageBean bean : resultJson) {
                            NotificationInfoImpl notify = convert(bean);
                            notify.setUserId(userId);
                            result.add(notify);
                        }
                    }
                }
                if (pullType.equals("down")) {
                    promptAdapter.clear();
                }
                if (result != null && result.size() > 0) {
                    promptAdapter.addAll(result);
                }

                // The empty text depends on the adapter's total count, so an "up" load that
                // returns nothing keeps it hidden while rows remain.
                if (promptAdapter.getCount() == 0) {
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.INVISIBLE);
                }
                promptAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<String> response) {
                // Only shows a toast; onFinish still clears isLoading and stops the refresh
                // animation.
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                isLoading = false;
                loading_progressbar.setVisibility(View.INVISIBLE);
                prompt_plv.onRefreshComplete();
            }
        });
    }

    /**
     * Copies the bean field by field into the database model; isfine is assigned to the public
     * field directly.
     */
    private NotificationInfoImpl convert(SysMessageBean bean) {
        NotificationInfoImpl notify = new NotificationInfoImpl();
        notify.setDataId(bean.getDataid());
        notify.setId(bean.getId());
        notify.setModuleId(bean.getModuleid());
        notify.setSendTime(bean.getSendtime());
        notify.setStatus(bean.getStatus());
        notify.setTagid(bean.getTagid());
        notify.setTypeid(bean.getTypeid());
        notify.setMessage(bean.getMessage());
        notify.isfine = bean.getIsfine();
        return notify;
    }
}
