/*
 * Shows a paged list of records from the GetGrabRedPacketStatisticListJson endpoint in a
 * pull-to-refresh list, optionally limited to a start and end time passed to query. onViewCreated
 * wires the pull, last-item-visible and footer-button listeners, then starts the first load. Every
 * trigger ends in loadTags, and the listeners and query check the shared isLoading flag first, so
 * a new request is not started while one is running. Each successful response becomes adapter
 * DataBean rows followed by one reused footer row (loadingItem). onFinish clears isLoading, hides
 * the progress bar and turns on pull-down refresh.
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
import com.cms.activity.mingpian.adapter.MingPianChiHongBaojiluAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingPianChiHongBaoJiLuFragment extends Fragment {

    /**
     * Holds the data rows and, at the end, the footer row; both the list view and the response
     * handler change it.
     */
    MingPianChiHongBaojiluAdapter customTagManagerAdapter;
    /**
     * Set true at the start of loadTags and back to false only in onFinish; every user trigger
     * skips loading while it is true.
     */
    boolean isLoading;
    PullToRefreshListView listView;
    private TextView noResult_tv;

    private ProgressBar pb;
    /**
     * "down" means start again from page 1 and replace the rows; any other value appends the next
     * page.
     */
    private String pullType = "down";
    /**
     * page is the next page to request: it starts at 1, "down" loads reset it to 1, and it goes up
     * by one only after a non-empty page arrives.
     */
    int pageSize = 10, page = 1;
    String TAG = MingPianChiHongBaoJiLuFragment.class.getSimpleName();
    private String url = "/Api/Card/GetGrabRedPacketStatisticListJson";
    // 标签加载中图标

    private MingPianChiHongBaojiluAdapter.DataBean loadingItem;
    /**
     * Both are null until query is called, and are sent as stime and etime.
     */
    private String sdate;
    private String edate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashangjilu, null);
        initContext(v);
        return v;
    }

    private void initContext(View v) {

        listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Pulling stays disabled until the first request finishes; onFinish then allows pull-down
        // only, so later pages come from the last-item or footer-button triggers.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        customTagManagerAdapter = new MingPianChiHongBaojiluAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);

        // 初始化加载中图标
        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        loadingItem = new MingPianChiHongBaojiluAdapter.DataBean();
        // itemType 1 marks this bean as the footer rather than a data row.
        loadingItem.itemType = 1;
    }

    /**
     * initEvents needs listView and the adapter, which initContext creates in onCreateView before
     * this callback runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化事件
        initEvents();
        // 加载列表
        loadTags(pullType);
    }

    /**
     * Does nothing before onCreateView has created listView.
     */
    public void reload() {
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    private void initEvents() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is updated even when the load is skipped because one is already
                // running.
                pullType = "down";
                if (!isLoading) {
                    loadTags(pullType);
                }
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                if (!isLoading) {
                    loadTags(pullType);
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
                    loadTags(pullType);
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
                    loadTags(pullType);
                }
            }
        });
    }

    // 按起止时间重新查询
    public void query(String sdate, String edate) {
        // A call made during a load is dropped, not queued, so its date range is lost.
        if (isLoading) {
            return;
        }
        this.sdate = sdate;
        this.edate = edate;
        pb.setVisibility(View.VISIBLE);
        pullType = "down";
        // The old rows are cleared at once so results for the previous range are not shown while
        // the new ones load.
        customTagManagerAdapter.clear();
        customTagManagerAdapter.notifyDataSetChanged();
        //查
        loadTags(pullType);
    }

    // 加载标签
    private void loadTags(String pullType) {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        // The keys are added even while the dates are still null.
        params.put("stime", sdate);
        params.put("etime", edate);
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response can arrive after the fragment is detached; getResources would then
                // throw, so the handler stops here.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // A code of zero or less skips parsing, but the empty-list check below still runs.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // An empty array leaves the rows and page unchanged, so the next "up" load
                    // asks for the same page again.
                    if (ja != null && ja.size() > 0) {
                        List<MingPianChiHongBaojiluAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            MingPianChiHongBaojiluAdapter.DataBean tag = new MingPianChiHongBaojiluAdapter.DataBean();
                            tag.RedPacketId = jo.getIntValue("RedPacketId");
                            tag.GrabTime = jo.getString("GrabTime");
                            // fastjson getIntValue gives 0 when the key is missing, so absent
                            // amounts appear as 0.
                            tag.Money = jo.getIntValue("Money");
                            tag.GrabNum = jo.getIntValue("GrabNum");
                            tag.GratuityNum = jo.getIntValue("GratuityNum");
                            tag.CycleStartDate = jo.getString("CycleStartDate");
                            result.add(tag);
                        }
                        // A "down" load replaces everything, footer included; an "up" load removes
                        // only the footer so new rows follow the old ones.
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
                            // With pageSize 10, a page of 7 rows gets the list_nomore text and a
                            // page of 10 gets "点击加载更多", since a full page may have more after it.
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
                        // This runs only after a non-empty page has been merged.
                        page++;
                    }
                }
                // Runs after every successful response, whatever its code, so the empty text
                // reflects the adapter's final contents.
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
                // The rows already shown are kept; only a toast is shown.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so isLoading is always released and the next
                // trigger can load.
                isLoading = false;
                pb.setVisibility(View.GONE);
                // Pull-down is enabled here, after the first request, so it cannot start a refresh
                // before the initial load completes.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
    }
}
