/*
 * Shows a paged list of grab-red-packet statistics for a date range, fetched from a JSON endpoint
 * into a pull-to-refresh list. Every load goes through loadTags, which can be started by a
 * pull-down, by reaching the last row, by tapping the footer row, or by query(); the shared
 * isLoading flag makes these triggers do nothing while a request is pending. A "down" load resets
 * to page 1 and replaces the rows, and an "up" load appends the next page. The page counter
 * advances only after a page with rows arrives, and one reusable footer item is kept at the end of
 * the list to show whether more can be loaded.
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
import com.cms.activity.redpacket2.adapter.WeilingQiangHongBaojiluAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeilingQiangHongBaoJiLuFragment extends Fragment {

    PullToRefreshListView listView;
    WeilingQiangHongBaojiluAdapter customTagManagerAdapter;
    private TextView noResult_tv;
    /**
     * Start and end of the range, sent as stime and etime on every request; only query() sets
     * them, so loads before the first query send their initial null values.
     */
    private String sdate;    private String edate;

    /**
     * Kind of the latest load: "down" restarts from page 1 and replaces the list, "up" appends the
     * next page.
     */
    private String pullType = "down";
    /**
     * Rows requested per page; a page holding fewer rows than this is treated as the last one.
     */
    int pageSize = 10;
    String TAG = WeilingQiangHongBaoJiLuFragment.class.getSimpleName();
    private String url = "/api/Wallet/GetGrabRedPacketStatisticListJson";
    /**
     * Next page to request; a "down" load resets it to 1, and it only grows after a page with rows
     * arrives, so an empty or failed page is asked for again next time.
     */
    int page = 1;
    /**
     * Set at the start of loadTags and cleared in onFinish; each listener and query() check it so
     * a second request is not started while one is pending.
     */
    boolean isLoading;
    /**
     * Footer row reused across loads; loadTags takes it out by reference before adding a page and
     * puts it back last with fresh text.
     */
    private WeilingQiangHongBaojiluAdapter.DataBean loadingItem;
    private ProgressBar pb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weiling_dashangjilu, null);
        initContext(v);
        return v;
    }

    private void initContext(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Pulling stays off until the first load finishes; onFinish then allows pull-from-start
        // only, so further pages come from the last-row and footer-tap listeners, not a pull-up
        // gesture.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        customTagManagerAdapter = new WeilingQiangHongBaojiluAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);
        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);

        // footer item showing the "load more" / "no more" state
        loadingItem = new WeilingQiangHongBaojiluAdapter.DataBean();
        // itemType 1 is the only thing that sets this bean apart from the data rows.
        loadingItem.itemType = 1;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        // The first load uses the "down" default, so it fetches page 1 before any date range is
        // set.
        loadTags(pullType);

    }

    /**
     * Asks the list to enter its refreshing state; the null check covers calls made before
     * onCreateView has found the list.
     */
    public void reload() {
        if (listView != null) {
            listView.setRefreshing();
        };
    }
    private void initEvents() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "down";
                if (!isLoading) {
                    loadTags(pullType);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                if (!isLoading) {
                    loadTags(pullType);
                }
            }
        });
        setListOnLastItemVisibleListener();
        setProgressBarClickListener();

    }

    /**
     * Tapping the footer row loads the next page, just as scrolling to the end does.
     */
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
     * Ignored while a load runs; otherwise the rows are cleared and redrawn at once, so old
     * results vanish while the progress bar shows, and loading restarts from page 1 with the new
     * range.
     */
    public void query(String sdate, String edate){
        if(!isLoading){
            this.sdate = sdate;
            this.edate = edate;
            pb.setVisibility(View.VISIBLE);
            pullType = "down";
            customTagManagerAdapter.clear();
            customTagManagerAdapter.notifyDataSetChanged();
            loadTags(pullType);
        }
    }

    /**
     * The parameter shadows the field, so the callbacks below use the kind captured at call time
     * even if a listener changes the field meanwhile.
     */
    private void loadTags(final String pullType) {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        params.put("stime", sdate);
        params.put("etime", edate);

        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Responses that arrive after the fragment is detached are dropped, because
                // getResources() and the views need an attached fragment.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                // Rows are handled only when the result code is positive and PageData has at least
                // one entry; otherwise the list stays as it was and page does not move.
                if (result > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        List<WeilingQiangHongBaojiluAdapter.DataBean> result1 = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            WeilingQiangHongBaojiluAdapter.DataBean tag = new WeilingQiangHongBaojiluAdapter.DataBean();
                            // getIntValue yields 0 for a missing numeric field, and getString
                            // yields null for a missing text field.
                            tag.RedPacketId = jo.getIntValue("RedPacketId");
                            tag.GrabTime = jo.getString("GrabTime");
                            tag.Money = jo.getIntValue("Money");
                            tag.GrabNum = jo.getIntValue("GrabNum");
                            tag.GratuityNum = jo.getIntValue("GratuityNum");
                            tag.GrabRed = jo.getIntValue("GrabRed");
                            tag.RowNumber = jo.getIntValue("RowNumber");
                            tag.CycleStartDate = jo.getString("CycleStartDate");

                            result1.add(tag);
                        }
                        // A "down" load drops every row, including the footer; an "up" load
                        // removes only the footer, so the new page lands after the existing rows.
                        if (pullType.equals("down")) {
                            customTagManagerAdapter.clear();
                        } else {
                            customTagManagerAdapter.remove(loadingItem);
                        }
                        if (result1 != null && result1.size() > 0) {
                            if (pullType.equals("down")) {
                                customTagManagerAdapter.setList(result1);
                            } else {
                                customTagManagerAdapter.addAll(result1);
                            }

                            // With pageSize 10, a page of 10 rows leaves the footer offering
                            // another load, and a page of 7 marks the end; a full final page is
                            // only noticed when the next request returns nothing.
                            if (result1.size() < pageSize) {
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

                        // Reached only after rows were added: page 1 with 10 rows, then page 2
                        // with 4 rows, leaves page at 3.
                        page++;
                    }
                }

                // Runs for every successful response, including non-positive result codes; an
                // empty adapter means there is nothing to show, so the footer is removed and the
                // no-result text is displayed.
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
                // Only a toast: the rows and page stay unchanged, so the next trigger retries the
                // same page.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                //刷新完成
                isLoading = false;
                // Runs after success or error: it hides the query progress bar and ends any
                // running pull animation.
                pb.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
    }

}
