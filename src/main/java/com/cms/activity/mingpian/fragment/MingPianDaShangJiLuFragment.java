/*
 * Shows a paged list of records from the GetGratuityStatisticListJson endpoint for the current
 * user, read once from XmppManager in onCreate, in a pull-to-refresh list that query can limit to
 * a start and end time. onViewCreated attaches the pull, last-item-visible and footer-button
 * listeners and then loads the first page. Each trigger calls loadRecords, and the listeners and
 * query check the shared isLoading flag before doing so. Responses are turned into adapter
 * DataBean rows with one reused footer row at the end. onFinish releases the flag, hides the
 * progress bar and turns on pull-down refresh.
 */
package com.cms.activity.mingpian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.adapter.MingPianChiDaShangJiLuAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingPianDaShangJiLuFragment extends Fragment {

    /**
     * Holds the data rows plus the footer row that the response handler keeps last.
     */
    MingPianChiDaShangJiLuAdapter customTagManagerAdapter;
    /**
     * True from the start of loadRecords until onFinish; every listener and query check it before
     * starting a load.
     */
    boolean isLoading;
    PullToRefreshListView listView;
    private TextView noResult_tv;

    private ProgressBar pb;
    /**
     * "down" restarts at page 1 and replaces the rows; other values append the next page.
     */
    private String pullType = "down";
    /**
     * page is the next page to request; it is reset to 1 by "down" loads and goes up by one only
     * when a non-empty page is merged.
     */
    int pageSize = 10, page = 1;
    /**
     * Read once in onCreate and sent as the userId parameter of every request.
     */
    private int iuserid;
    String TAG = MingPianDaShangJiLuFragment.class.getSimpleName();
    private String url = "/Api/Card/GetGratuityStatisticListJson";
    // 标签加载中图标

    private MingPianChiDaShangJiLuAdapter.DataBean loadingItem;
    /**
     * Null until query runs; sent as stime and etime.
     */
    private String sdate;
    private String edate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iuserid = XmppManager.getInstance().getUserId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashangjilu, null);
        initContext(v);
        return v;
    }

    private void initContext(View v) {

        listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Pulling stays off until the first request ends; onFinish enables pull-down only, so
        // later pages load through the last-item or footer triggers.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        customTagManagerAdapter = new MingPianChiDaShangJiLuAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);

        // 初始化加载中图标
        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        loadingItem = new MingPianChiDaShangJiLuAdapter.DataBean();
        // itemType 1 tells the adapter to draw this bean as the footer.
        loadingItem.itemType = 1;
    }

    /**
     * initEvents depends on listView and the adapter, which onCreateView has already built when
     * this callback runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化事件
        initEvents();
        // 加载列表
        loadRecords(pullType);
    }

    /**
     * Ignored if called before onCreateView has created listView.
     */
    public void reload() {
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    // 初始化事件
    private void initEvents() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field changes even if the load is skipped because another is in progress.
                pullType = "down";
                if (!isLoading) {
                    loadRecords(pullType);
                }
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                if (!isLoading) {
                    loadRecords(pullType);
                }
            }
        });
        // 设置列表滑动到最后自动加载
        setListOnLastItemVisibleListener();
        // 设置进度条点击事件
        setProgressBarClickListener();
    }

    /**
     * 设置进度条按钮点击事件
     */
    private void setProgressBarClickListener() {
        customTagManagerAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    pullType = "up";
                    // 加载
                    loadRecords(pullType);
                }
            }
        });
    }

    /**
     * 设置列表滑动到最后自动加载
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    pullType = "up";
                    loadRecords(pullType);
                }
            }
        });
    }

    // 按起止时间重新查询
    public void query(String sdate, String edate) {
        // A call during a load is ignored, so its dates are not kept.
        if (isLoading) {
            return;
        }
        this.sdate = sdate;
        this.edate = edate;
        pb.setVisibility(View.VISIBLE);
        pullType = "down";
        // The list is emptied right away so rows for the previous range don't stay visible while
        // the new query runs.
        customTagManagerAdapter.clear();
        customTagManagerAdapter.notifyDataSetChanged();
        //查询
        loadRecords(pullType);
    }

    // 加载标签
    private void loadRecords(String pullType) {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        // The id comes from onCreate, which runs before any load.
        params.put("userId", "" + iuserid);
        params.put("stime", sdate);
        params.put("etime", edate);
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The callback can run after detachment, when getResources would throw, so it
                // returns early.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // A code of zero or less skips parsing; the empty-state check below still runs.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // An empty page changes nothing and does not advance page, so a later "up"
                    // request repeats the same page.
                    if (ja != null && ja.size() > 0) {
                        List<MingPianChiDaShangJiLuAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            MingPianChiDaShangJiLuAdapter.DataBean tag = new MingPianChiDaShangJiLuAdapter.DataBean();
                            tag.RedPacketId = jo.getIntValue("RedPacketId");
                            tag.GrabTime = jo.getString("GrabTime");
                            tag.Money = jo.getIntValue("Money");
                            // getIntValue yields 0 for a missing key, so absent amounts show as 0.
                            tag.SumMoney = jo.getIntValue("SumMoney");

                            tag.GratuityNum = jo.getIntValue("GratuityNum");
                            tag.RedPacketMoney = jo.getIntValue("RedPacketMoney");
                            tag.CycleStartDate = jo.getString("CycleStartDate");
                            result.add(tag);
                        }
                        // On "down" all rows and the footer go; on "up" only the footer goes, so
                        // the new rows follow the old ones.
                        if (pullType.equals("down")) {
                            customTagManagerAdapter.clear();
                        } else {
                            customTagManagerAdapter.remove(loadingItem);
                        }
                        if (result != null && result.size() > 0) {
                            if (pullType.equals("down")) {
                                customTagManagerAdapter.setList(result);
                            } else {
                                customTagManagerAdapter.addAll(result);
                            }
                            // With pageSize 10, a 4-row page gets the list_nomore text while a
                            // full 10-row page gets "点击加载更多", as more rows may follow.
                            if (result.size() < pageSize) {
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            } else {
                                loadingItem.loadingText = "点击加载更多";
                            }
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);
                        } else {
                            loadingItem.loadingState = -1;
                            // 无数据
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            if (customTagManagerAdapter.getCount() > 0) { // 此次加载无数据，但总的有数据时，显示“没有更多”
                                customTagManagerAdapter.add(loadingItem);
                            }
                        }
                        customTagManagerAdapter.notifyDataSetChanged();
                        // Reached only after a non-empty page has been merged.
                        page++;
                    }
                }
                // Checked after every successful response, so the empty text matches what the
                // adapter finally holds.
                if (customTagManagerAdapter.getCount() == 0) { // 无总数据，显示“内容为空”
                    customTagManagerAdapter.remove(loadingItem);
                    customTagManagerAdapter.notifyDataSetChanged();
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (!isAdded())
                    return;
                // The existing rows stay as they were and a toast reports the error.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onError, so the flag is released whatever
                // the outcome.
                isLoading = false;
                pb.setVisibility(View.GONE);
                // Pull-down is allowed only from here on, after the first request has finished.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
    }
}
