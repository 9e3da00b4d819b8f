/*
 * Lists the current user's gratuity statistics in pages of 10, fetched from a wallet endpoint for
 * the date range given to query. loadTags builds each row field by field from PageData and keeps
 * one shared footer item (loadingItem) as the last row, showing either a load-more or a no-more
 * text. A tap on the footer, the last item becoming visible, or a pull triggers the next request,
 * and isLoading stops a second request while one is in flight. The list starts with pulling
 * disabled, and onFinish switches it to pull-from-start, so further pages come only through the
 * footer or last-item triggers.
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
import com.cms.activity.redpacket2.adapter.WeilingBeiDaShangJiLuAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeilingBeiDaShangJiLuFragment extends Fragment {

    WeilingBeiDaShangJiLuAdapter customTagManagerAdapter;

    PullToRefreshListView listView;

    private TextView noResult_tv;

    boolean isLoading;

    private int iuserid;

    /**
     * This single item is reused for every page: it is removed before a page is appended and added
     * back afterwards, so it stays the last row.
     */
    private WeilingBeiDaShangJiLuAdapter.DataBean loadingItem;
    private ProgressBar pb;

    /**
     * These stay null until query sets them, and each request sends whatever values they hold at
     * that moment.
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
        View v = inflater.inflate(R.layout.fragment_weiling_dashangjilu, null);
        initContext(v);
        return v;
    }

    private void initContext(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Pulling stays off until the first response; onFinish then enables pull-down only.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        customTagManagerAdapter = new WeilingBeiDaShangJiLuAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);

        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);

        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);

        loadingItem = new WeilingBeiDaShangJiLuAdapter.DataBean();
        // Only this footer item gets itemType 1; rows built in loadTags leave itemType unset.
        loadingItem.itemType = 1;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        loadTags(pullType);
    }

    /**
     * Does nothing when listView has not been bound yet, which is the case before onCreateView.
     */
    public void reload() {
        if (listView != null)
            listView.setRefreshing();
    }

    private void initEvents() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pullType is updated even when the request is skipped, but an in-flight response
                // uses the value captured by its own call.
                pullType = "down";
                if (!isLoading)
                    loadTags(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                if (!isLoading)
                    loadTags(pullType);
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
                    loadTags(pullType);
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
                    loadTags(pullType);
                }
            }

        });
    }

    /**
     * Ignored while a request is running; otherwise the adapter is emptied at once, so the list
     * stays blank until the new range's response arrives.
     */
    public void query(String sdate, String edate) {
        if (!isLoading) {
            this.sdate = sdate;
            this.edate = edate;
            pb.setVisibility(View.VISIBLE);
            pullType = "down";
            customTagManagerAdapter.clear();
            customTagManagerAdapter.notifyDataSetChanged();
            loadTags(pullType);
        }
    }

    String TAG = WeilingBeiDaShangJiLuFragment.class.getSimpleName();

    private String url = "/api/wallet/GetGratuityStatisticListJson";

    int page = 1;
    private String pullType = "down";
    int pageSize = 10;


    private void loadTags(String pullType) {
        isLoading = true;

        // Only "down" restarts at page 1; "up" uses the page that was advanced after the last
        // non-empty answer.
        if (pullType.equals("down"))
            page = 1;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        params.put("toUserId", "" + iuserid);
        params.put("stime", sdate);
        params.put("etime", edate);
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // getResources and getActivity need an attached fragment, so responses that arrive
                // after detach are dropped.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                int code = res.getResult();
                if (code > 0) {

                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        List<WeilingBeiDaShangJiLuAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            WeilingBeiDaShangJiLuAdapter.DataBean tag = new WeilingBeiDaShangJiLuAdapter.DataBean();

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


                        // A refresh drops every row including the footer, while a next-page load
                        // removes only the footer so the new rows can follow the existing ones.
                        if (pullType.equals("down"))
                            customTagManagerAdapter.clear();
                        else
                            customTagManagerAdapter.remove(loadingItem);

                        if (result != null && result.size() > 0) {
                            if (pullType.equals("down"))
                                customTagManagerAdapter.setList(result);
                            else
                                customTagManagerAdapter.addAll(result);

                            // A short page means the end: 7 rows with pageSize 10 gives the
                            // no-more text, but exactly 10 rows still offers loading more, and
                            // that next request may come back empty.
                            if (result.size() < pageSize) {
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            } else {
                                loadingItem.loadingText = "点击加载更多";
                            }
                            // The footer is re-added after the new rows so it remains last.
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);


                        } else {

                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);

                            if (customTagManagerAdapter.getCount() > 0)
                                customTagManagerAdapter.add(loadingItem);
                        }

                        customTagManagerAdapter.notifyDataSetChanged();

                        // The page advances only when PageData had rows, so an empty answer makes
                        // the next request ask for the same page again.
                        page++;
                    }

                }

                // With no rows at all, the footer would be the only entry, so it is removed and
                // the empty label is shown instead.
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
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and error, so the guard and the progress bar
                // are always reset.
                isLoading = false;

                pb.setVisibility(View.GONE);

                // Setting the mode here means that after the first load, pull-up is no longer
                // available as a gesture.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();

            }
        });
    }
}
