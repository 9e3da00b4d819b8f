/*
 * Shows the current user's gratuity statistics in a pull-to-refresh list, fetching each page from
 * the wallet statistics endpoint. onViewCreated wires the listeners and starts the first load.
 * Pull-down and query reload from page 1 and replace the rows, while reaching the last row or
 * tapping the footer button appends the next page. Every path goes through loadRecords, which sets
 * the shared isLoading flag that each trigger checks, and onFinish clears it. A single footer row,
 * loadingItem, is kept after the data rows to show whether more pages may exist.
 */
package com.cms.activity.redpacket2.fragment;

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
import com.cms.activity.redpacket2.adapter.WeilingDaShangJiLuAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeilingDaShangJiLuFragment extends Fragment {
    PullToRefreshListView listView;
    WeilingDaShangJiLuAdapter customTagManagerAdapter;
    private ProgressBar pb;
    /**
     * Last requested direction: "down" reloads from page 1 and "up" fetches the next page.
     * loadRecords takes it as a parameter, so its callback sees the value passed at call time even
     * if a later trigger changes this field.
     */
    private String pullType = "down";
    private WeilingDaShangJiLuAdapter.DataBean loadingItem;
    private TextView noResult_tv;
    /**
     * Rows requested per page; a page shorter than this is treated as the last one.
     */
    int pageSize = 10;
    String TAG = WeilingDaShangJiLuFragment.class
            .getSimpleName();
    private String url = "/api/wallet/GetGratuityStatisticListJson";
    /**
     * Next page to request. It is reset to 1 for "down" loads and advanced only after a non-empty
     * page arrives, so an empty or failed response repeats the same page next time.
     */
    int page = 1;


    private int iuserid;

    /**
     * Together with edate, this is sent as stime and etime; both stay null until query sets them.
     */
    private String sdate;

    private String edate;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The user id is read once here and sent as userId on every request.
        iuserid = XmppManager.getInstance().getUserId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(
                R.layout.fragment_weiling_dashangjilu,
                null);
        initContext(v);
        return v;
    }

    /**
     * 初始化控件
     */
    private void initContext(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Pulling stays off until the first request finishes, when onFinish switches to
        // PULL_FROM_START. Pull-up is never enabled, so further pages come only from the last-item
        // and footer listeners.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        customTagManagerAdapter = new WeilingDaShangJiLuAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);
        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);

        // footer item that shows the load-more state
        loadingItem = new WeilingDaShangJiLuAdapter.DataBean();
        // Marks the footer with itemType 1; the record beans built in loadRecords leave itemType
        // unset.
        loadingItem.itemType = 1;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        // The first load uses "down", so it fetches page 1 with no date range.
        loadRecords(pullType);

    }

    public void reload() {

        // listView is only set once the view has been created, so an earlier call does nothing.
        if (listView != null) {
            listView.setRefreshing();
        }

    }


    /**
     * 初始化事件
     */
    private void initEvents() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullType = "down";
                // Like every other trigger, a pull is ignored while a request is pending, so the
                // same page is never requested twice at once.
                if (!isLoading) {
                    loadRecords(pullType);
                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                if (!isLoading) {
                    loadRecords(pullType);
                }

            }
        });
        setListOnLastItemVisibleListener();
        setProgressBarClickListener();

    }

    private void setProgressBarClickListener() {

        customTagManagerAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    pullType = "up";
                    loadRecords(pullType);
                }
            }
        });

    }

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


    /**
     * 按条件查询
     *
     */
    public void query(String sdate, String edate) {
        // A call made while a request is running is dropped rather than queued, and its dates are
        // not stored.
        if (!isLoading) {
            this.sdate = sdate;
            this.edate = edate;
            pb.setVisibility(View.VISIBLE);
            pullType = "down";
            // Rows and footer are cleared right away so the old date range is not shown while the
            // new one loads.
            customTagManagerAdapter.clear();
            customTagManagerAdapter.notifyDataSetChanged();
            loadRecords(pullType);
        }
    }

    /**
     * Set at the start of loadRecords and cleared only in onFinish.
     */
    boolean isLoading;

    private void loadRecords(String pullType) {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        params.put("userId", "" + iuserid);
        params.put("stime", sdate);
        params.put("etime", edate);
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response can arrive after the fragment is detached; returning here avoids
                // touching getResources and the views then.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Only a positive result code with a non-empty PageData array changes the list;
                // otherwise the rows stay as they were and the empty check below still runs.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        List<WeilingDaShangJiLuAdapter.DataBean> result = new ArrayList<>();
                        // Each JSON row is copied field by field; getIntValue yields 0 for a
                        // missing numeric key.
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            WeilingDaShangJiLuAdapter.DataBean tag = new WeilingDaShangJiLuAdapter.DataBean();
                            tag.RedPacketId = jo.getIntValue("RedPacketId");
                            tag.GrabTime = jo.getString("GrabTime");
                            tag.Money = jo.getIntValue("Money");
                            tag.SumMoney = jo.getIntValue("SumMoney");
                            tag.GratuityNum = jo.getIntValue("GratuityNum");
                            tag.RedPacketMoney = jo.getIntValue("RedPacketMoney");
                            tag.Task = jo.getIntValue("Task");
                            tag.Request = jo.getIntValue("Request");
                            tag.Askhelp = jo.getIntValue("Askhelp");
                            tag.Daily = jo.getIntValue("Daily");
                            tag.RowNumber = jo.getIntValue("RowNumber");
                            tag.CycleStartDate = jo.getString("CycleStartDate");
                            result.add(tag);
                        }

                        // A reload clears everything, footer included. An append only takes the
                        // footer out so that it can be re-added after the new rows.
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
                            // With pageSize 10, a page of 7 rows means no more pages, and the
                            // footer shows list_nomore. A page of 10 rows shows the load-more
                            // prompt, and the next tap or scroll to the end requests page + 1.
                            if (result.size() < pageSize) {
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            } else {
                                loadingItem.loadingText = "点击加载更多";
                            }
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);
                        } else {
                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            if (customTagManagerAdapter.getCount() > 0) {
                                customTagManagerAdapter.add(loadingItem);
                            }
                        }
                        customTagManagerAdapter.notifyDataSetChanged();
                        page++;
                    }
                }

                // Runs for every successful response, including a non-positive result code. With
                // no rows left, the footer is dropped and the empty-state text is shown.
                if (customTagManagerAdapter.getCount() == 0) {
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
                Toast.makeText(getActivity(),
                        "服务器错误", Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onFinish() {
                // Runs after the success or error callback, so the flag and the spinner are reset
                // either way.
                isLoading = false;
                pb.setVisibility(View.GONE);
                // Enables pull-down from now on, and onRefreshComplete ends any pull animation
                // started by the user or by reload.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();

            }
        });


    }
}
