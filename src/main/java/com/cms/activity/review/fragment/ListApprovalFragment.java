/*
 * Shows a list of approval work items, which the host fills by calling doSearch with search
 * parameters. doSearch clears the list, builds a MyApplyWorkListInfo request from the parameters
 * and runs an ApplyWorkListBean task on a shared thread pool. The task's callback turns the first
 * result's entries into adapter items or shows the no-result text. Tapping a row opens
 * MyApprovalDetilActivity with that item's fields. doSearch and clear assume onCreate and
 * onCreateView have already run, since they use the list, the adapter and the views those methods
 * set up.
 */
package com.cms.activity.review.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.review.activity.MyApprovalDetilActivity;
import com.cms.activity.review.activity.RequestSelectActivity;
import com.cms.activity.review.adapter.Approval_ListAdapter;
import com.cms.activity.review.model.ApplyWorkListBean;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.MyApplyWorkListInfo;
import com.cms.xmpp.packet.model.MyApplyWorkListResInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListApprovalFragment extends Fragment {
    /**
     * Checked by the refresh listener; only a true value completes a pull.
     */
    private boolean isLoading;
    /**
     * Backing list handed to the adapter; it is emptied at the start of each search and by clear,
     * then refilled from results.
     */
    private List<Approval_ListAdapter.ApprovalItem> mWorkList;
    // SimpleDateFormat 不是线程安全的
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private PullToRefreshListView mPullToRefreshListView;
    private Approval_ListAdapter mAdapter;
    /**
     * Latest search task; the callback compares its own task with this field to ignore results of
     * searches that a newer one has replaced.
     */
    private ApplyWorkListBean<MyApplyWorkListInfo> sdApplyWorkListBean;
    private RequestSelectActivity.SearchParams mSearchParams;
    private ProgressBar loading_progressbar;
    private TextView tv_Notification, tv_noResult;

    public static ListApprovalFragment newInstanceFragment() {
        ListApprovalFragment mFragment = new ListApprovalFragment();
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myapproval_list, container, false);
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pulllistview_apply);
        tv_Notification = (TextView) view.findViewById(R.id.tvNotification);
        tv_noResult = (TextView) view.findViewById(R.id.noResult_tv);
        tv_noResult.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        mAdapter = new Approval_ListAdapter(getActivity());
        mPullToRefreshListView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, so new rows arrive only through doSearch.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        initEvents();
        return view;
    }

    private void initEvents() {
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                MyApprovalDetilActivity.class);
                        // The adapter index is position minus one, so the row at list position 1
                        // maps to item 0.
                        intent.putExtra("workid", mAdapter.getItem(position - 1).workid);
                        intent.putExtra("workstr", mAdapter.getItem(position - 1).workidstr);
                        intent.putExtra("createUserid", mAdapter.getItem(position - 1).createuserid);
                        intent.putExtra("title", mAdapter.getItem(position - 1).title);
                        intent.putExtra("createusername", mAdapter.getItem(position - 1).createusername);
                        intent.putExtra("avatar", mAdapter.getItem(position - 1).avatar);
                        intent.putExtra("sex", mAdapter.getItem(position - 1).sex);
                        startActivity(intent);
                    }
                });
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (isLoading) {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
    }

    public void doSearch(RequestSelectActivity.SearchParams queryParams) {
        mSearchParams = queryParams;
        // Adapter and backing list are emptied and redrawn before the request, so old rows vanish
        // while the new ones load.
        mAdapter.clear();
        mWorkList.clear();
        mAdapter.notifyDataSetChanged();

        loading_progressbar.setVisibility(View.VISIBLE);
        // 获取数据
        MyApplyWorkListInfo valInfo = new MyApplyWorkListInfo();
        valInfo.setIsgetworklist(1);
        valInfo.setNums(queryParams.nums);
        valInfo.setWorkid(queryParams.workid);
        valInfo.setTypes(queryParams.types);
        // The keyword is set only when non-empty, while the count, work id, types, creator and
        // step type are always copied.
        if (!Util.isNullOrEmpty(queryParams.keyword))
            valInfo.setKeyword(queryParams.keyword);

        // 创建SimpleDateFormat 并声明格式
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault());
        // Each of the four dates is optional and skipped when null; the pattern keeps only year,
        // month and day, so a value at 14:30 is sent as just its day.
        if (queryParams.stime != null)
            valInfo.setStime(sdf.format(queryParams.stime.getTime()));
        if (queryParams.etime != null)
            valInfo.setEtime(sdf.format(queryParams.etime.getTime()));
        if (queryParams.fstime != null)
            valInfo.setFstime(sdf.format(queryParams.fstime.getTime()));
        if (queryParams.fetime != null)
            valInfo.setFetime(sdf.format(queryParams.fetime.getTime()));
        if (queryParams.projectid != null) {
            valInfo.projectid = queryParams.projectid;
        }
        valInfo.setCreateuserid((queryParams.createuserid));
        valInfo.setFlowsteptype(queryParams.flowsteptype);

        sdApplyWorkListBean = new ApplyWorkListBean<MyApplyWorkListInfo>(
                getActivity(), valInfo);
        final ApplyWorkListBean<MyApplyWorkListInfo> currentBean = sdApplyWorkListBean;
        // The task runs on ThreadUtils' shared executor with no string arguments.
        sdApplyWorkListBean.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);
        sdApplyWorkListBean.setResPackerSource(new ApplyWorkListBean.ResPacketSourceInterface() {
            @Override
            public void ResPacketSource(List resPacket) {
                // A newer doSearch has replaced the task, so this result is stale and is dropped
                // without touching the views.
                if (currentBean != sdApplyWorkListBean) {
                    return;
                }
                loading_progressbar.setVisibility(View.GONE);
                if (resPacket != null && resPacket.size() > 0) {
                    ArrayList<MyApplyWorkListInfo> applyWorkListInfos = (ArrayList<MyApplyWorkListInfo>) resPacket;
                    // Only the first element of the result is read, and its getResInfos list
                    // supplies every row.
                    if (null != applyWorkListInfos.get(0)
                            .getResInfos()
                            && applyWorkListInfos.get(0).getResInfos().size() > 0) {
                        ArrayList<MyApplyWorkListResInfo> minfo = (ArrayList<MyApplyWorkListResInfo>) applyWorkListInfos
                                .get(0).getResInfos();
                        // Each entry is appended to mWorkList, which doSearch emptied, so the list
                        // holds only this search's rows; for example, three entries give three
                        // rows.
                        for (MyApplyWorkListResInfo resinfo : minfo) {
                            Approval_ListAdapter.ApprovalItem item = new Approval_ListAdapter.ApprovalItem();
                            item.workid = resinfo.getWorkid();
                            item.workidstr = resinfo.getWorkidstr();
                            item.title = resinfo.getTitle();
                            item.createuserid = resinfo.getCreateuserid();
                            item.createusername = resinfo.getUsername();
                            item.createtime = resinfo.getCreatetime();
                            item.avatar = resinfo.getAvatar();
                            item.status = resinfo.getStatus();
                            item.statustext = resinfo.getStatustext();
                            mWorkList.add(item);
                        }
                        mAdapter.setList(mWorkList);
                        tv_noResult.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty inner list and a null or empty outer result both show the
                        // no-result text and hide the list.
                        tv_noResult.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                } else {
                    tv_noResult.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                }
                System.out.println("res......................." + (resPacket != null ? resPacket.size() : 0));
            }
        });
    }

    /**
     * Empties the list as doSearch does, but hides the no-result text and starts no request;
     * sdApplyWorkListBean is left unchanged, so a pending search result can still fill the list.
     */
    public void clear() {
        mAdapter.clear();
        mWorkList.clear();
        mAdapter.notifyDataSetChanged();
        tv_noResult.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
