/*
 * Shows a paged list of red-packet and gratuity records for the current user, optionally limited
 * to a start and end date. Every request goes through loadRecords. It is started by the first view
 * setup, by query, by a pull-down, by reaching the last row, or by tapping the footer row. All of
 * these except the first setup check isLoading first and do nothing while a request is in flight.
 * Responses are mapped into adapter rows, and one reusable footer row carries either the no-more
 * text or the tap-to-load-more text. The list accepts pull gestures only after the first request
 * has finished.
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
import com.cms.activity.redpacket2.adapter.WeilingSeeMoreDetailAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeeMoreDetailFragment extends Fragment{
    WeilingSeeMoreDetailAdapter customTagManagerAdapter;
    PullToRefreshListView listView;
    /**
     * A value of "down" restarts from page 1 and replaces the rows, while "up" requests the next
     * page and appends it. Each trigger sets this field before calling loadRecords, which receives
     * it as a parameter.
     */
    private String pullType = "down";
    /**
     * Set at the start of loadRecords and cleared in onFinish, so the user-driven triggers cannot
     * start overlapping requests.
     */
    boolean isLoading;
    /**
     * Rows asked for per request. It is also the threshold for the footer text: a page with fewer
     * rows than this is treated as the last one.
     */
    int pageSize = 10;
    String TAG=SeeMoreDetailFragment.class.getSimpleName();
    private String url="/api/Wallet/GetGratuityAndGrabRedPacketRecordListJson";
    /**
     * A single footer row instance that is removed before a page is appended and added back after
     * it, so the list holds at most one footer.
     */
    private WeilingSeeMoreDetailAdapter.DataBean loadingItem;
    private int iuserid;
    private TextView noResult_tv;
    /**
     * Next page to request. It is reset to 1 on a "down" load and advanced only after a non-empty
     * page arrives.
     */
    int page=1;
    private ProgressBar pb;

    /**
     * Date bounds sent as stime and etime. Both are null until query is called, so the first load
     * puts null for both.
     */
    private String sdate;
    private String edate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read once at creation and sent with every request.
        iuserid = XmppManager.getInstance().getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weiling_dashangjilu, null);
        initContext(v);
        return v;
    }

    private void initContext(View v) {
        listView = (PullToRefreshListView)v.findViewById(R.id.pulllistview_ask);

        // Pull gestures stay off until the first request's onFinish changes the mode, so no
        // refresh can start before the initial load completes.
        listView.setMode(PullToRefreshBase.Mode.DISABLED );
        customTagManagerAdapter=new WeilingSeeMoreDetailAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);

        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        loadingItem = new WeilingSeeMoreDetailAdapter.DataBean();
        loadingItem.itemType = 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        // Initial load of page 1. Unlike the other triggers it runs without checking isLoading.
        loadRecords(pullType);
    }

    /**
     * Puts the list into its refreshing state. Before onCreateView has run, listView is null and
     * the call does nothing.
     */
    public void reload(){
        if (listView != null){
            listView.setRefreshing();
        }
    }

    private void initEvents() {
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pullType = "down";
                        if (!isLoading) {
                            loadRecords(pullType);
                        }
                    }
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pullType = "up";
                        if (!isLoading) {
                            loadRecords(pullType);
                        }
                    }
                });
        setListOnLastItemVisibleListener();
        setProgressBarClickListener();
    }

    /**
     * Tapping the footer row loads the next page, just as reaching the end of the list does.
     */
    private void setProgressBarClickListener() {
        customTagManagerAdapter
                .setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {
                    public void onLoadingBtnClick() {
                        if (!isLoading) {
                            pullType = "up";
                            loadRecords(pullType);
                        }
                    }
                });
    }

    /**
     * Automatic paging: when the last row becomes visible, the next page is requested unless one
     * is already loading.
     */
    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                if (!isLoading) {
                    pullType = "up";
                    loadRecords(pullType);
                }
            }
        });
    }


    /**
     * Starts a fresh search for the given date range by clearing the rows at once, showing the
     * progress bar and loading page 1. If a request is running, the whole call is ignored,
     * including the new dates.
     */
    public void query(String sdate, String edate) {

        if (!isLoading) {
            this.sdate = sdate;
            this.edate = edate;
            pb.setVisibility(View.VISIBLE);
            pullType = "down";
            customTagManagerAdapter.clear();
            customTagManagerAdapter.notifyDataSetChanged();
            loadRecords(pullType);
        }
    }
    private void loadRecords(final String pullType){
        isLoading=true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<>();

            params.put("pagesize", "" + pageSize);
            params.put("page", "" + page);
        params.put("userId", "" + iuserid);
        params.put("stime", sdate);
        params.put("etime", edate);

        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            public void onSuccess(Response<String> response) {
                // The response can arrive after the fragment has been detached. getResources and
                // the views must not be used then, so the response is dropped.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Rows are built only when the result code is positive and PageData has entries.
                // Otherwise the rows are left as they were and page does not advance.
                if (code > 0) {

                    com.alibaba.fastjson.JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja!=null&&ja.size()>0) {
                        List<WeilingSeeMoreDetailAdapter. DataBean> result = new ArrayList<WeilingSeeMoreDetailAdapter. DataBean>();
                        for (int i=0;i<ja.size();i++){
                            JSONObject jo = ja.getJSONObject(i);
                            WeilingSeeMoreDetailAdapter. DataBean tag = new WeilingSeeMoreDetailAdapter. DataBean();
                            tag.RedPacketId= jo.getIntValue("RedPacketId");
                            tag.GrabTime= jo.getString("GrabTime");
                            tag.Money= jo.getIntValue("Money");
                            tag.GratuityNum = jo.getIntValue("GratuityNums");
                            tag.SumMoney = jo.getIntValue("SumMoney");
                            tag.RedPacketMoney2 = jo.getIntValue("RedPacketMoney2");
                            tag.CarryoverMoney = jo.getIntValue("CarryoverMoney");
                            tag.RedPacketMoney = jo.getIntValue("RedPacketMoney");

                            tag.RedPacketNumber = jo.getIntValue("RedPacketNumber");
                            tag.GrabWinNumber = jo.getIntValue("GrabWinNumber");
                            tag.GrabMoney = jo.getIntValue("GrabMoney");

                            tag.RowNumber = jo.getIntValue("RowNumber");

                            tag.CycleStartDate = jo.getString("CycleStartDate");
                            result.add(tag);
                        }
                        // A "down" load drops all old rows, the footer included. An "up" load
                        // keeps the rows and takes off the footer so the new page lands above it.
                        if (pullType.equals("down"))
                            customTagManagerAdapter.clear();
                        else
                            customTagManagerAdapter.remove(loadingItem);

                        if (result != null && result.size() > 0) {

                            if (pullType.equals("down"))
                                customTagManagerAdapter.setList(result);
                            else
                                customTagManagerAdapter.addAll(result);

                            // With pageSize 10, a page of 7 rows sets the list_nomore text. A full
                            // page of 10 sets the tap-to-load-more text, even when no further rows
                            // exist.
                            if (result.size() < pageSize)
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            else
                                loadingItem.loadingText = "点击加载更多";
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);
                        } else {
                            //无新记录
                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            if (customTagManagerAdapter.getCount() > 0)
                                customTagManagerAdapter.add(loadingItem);
                        }

                        customTagManagerAdapter.notifyDataSetChanged();
                        // After the first load page becomes 2, so the next "up" asks for page 2.
                        // An empty or failed response leaves page unchanged, so the same page is
                        // asked for again.
                        page += 1;
                    }
                }

                // Runs for every successful response, including a non-positive result code. An
                // empty adapter loses its footer and shows the no-result text instead.
                if (customTagManagerAdapter.getCount() == 0) {
                    customTagManagerAdapter.remove(loadingItem);
                    customTagManagerAdapter.notifyDataSetChanged();

                    noResult_tv.setVisibility(View.VISIBLE);

                } else
                    noResult_tv.setVisibility(View.GONE);

            }

            @Override
            public void onError(Response<String> response) {
                if (!isAdded())
                    return;
                // Only a toast is shown; the existing rows stay and page is not advanced.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onError. It reopens the guard for the next trigger and
                // hides the progress bar shown by query.
                isLoading=false;
                pb.setVisibility(View.GONE);
                // From here on only pull-down is possible. Further pages come from the last-row
                // and footer listeners instead of a pull-up.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });

    }


}
