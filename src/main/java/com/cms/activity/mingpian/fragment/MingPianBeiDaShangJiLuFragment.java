/*
 * Shows a paged, pull-to-refresh list of reward records received by the current user, fetched as
 * JSON from GetGratuityStatisticListJson with optional start and end times. loadTags is the single
 * loader: "down" restarts at page 1 and replaces the rows, while pull-up, reaching the last item
 * or clicking the footer fetches the next page and appends it. The isLoading flag, set on each
 * request and cleared in onFinish, keeps these triggers from overlapping. A reused footer row at
 * the list's end says whether more pages remain, and query starts a fresh date-filtered search.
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
import com.cms.activity.mingpian.adapter.MingPianChiBeiDaShangJiLuAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
* 被打赏记录
* */
public class MingPianBeiDaShangJiLuFragment extends Fragment {
    /**
     * Either "down" (reload from page 1) or "up" (next page); each trigger sets it before calling
     * loadTags.
     */
    private String pullType = "down";
    int pageSize = 10;
    PullToRefreshListView listView;
    MingPianChiBeiDaShangJiLuAdapter customTagManagerAdapter;
    private int iuserid;
    String TAG = MingPianBeiDaShangJiLuFragment.class.getSimpleName();
    private TextView noResult_tv;
    /**
     * True from the start of a request until its onFinish; triggers that find it set do nothing.
     */
    boolean isLoading;
    /**
     * One shared footer object: it is removed before an "up" page is appended and re-added with
     * fresh text after each non-empty page.
     */
    private MingPianChiBeiDaShangJiLuAdapter.DataBean loadingItem;
    private ProgressBar pb;
    private String url = "/Api/Card/GetGratuityStatisticListJson";
    /**
     * 1-based number of the next page to request; reset to 1 on "down" and advanced only after a
     * non-empty page.
     */
    int page = 1;
    /**
     * Null until query sets them; from then on every request sends them as stime and etime.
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
        // Pulling stays disabled until the first request finishes; onFinish then allows pull-down
        // only, so paging forward comes from the last-item listener and the footer click.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        customTagManagerAdapter = new MingPianChiBeiDaShangJiLuAdapter(getActivity());
        listView.setAdapter(customTagManagerAdapter);

        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        pb = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        loadingItem = new MingPianChiBeiDaShangJiLuAdapter.DataBean();
        // 列表末尾的加载项
        loadingItem.itemType = 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initEvents();
        // First load of page 1, with dates only if query ran earlier.
        loadTags(pullType);
    }

    public void reload() {
        // Does nothing before onCreateView has built the list.
        if (listView != null)
            listView.setRefreshing();
    }

    private void initEvents() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
     * Ignored while a request is running. Otherwise it stores the dates, shows the spinner and
     * empties the list at once, so old rows don't stay on screen while the filtered results load.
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

    /**
     * The parameter shadows the field, so the callback handles the response with this call's value
     * even if a trigger changes the field meanwhile.
     */
    private void loadTags(final String pullType) {
        isLoading = true;

        if (pullType.equals("down"))
            page = 1;

        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", pageSize + "");
        params.put("page", page + "");
        params.put("toUserId", "" + iuserid);
        params.put("stime", sdate);
        params.put("etime", edate);

        NetManager netManager = new NetManager(getActivity());

        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The fragment may be detached when the response arrives, and getResources and the
                // views would then be unusable.
                if (!isAdded())
                    return;
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Rows are handled only for a positive result and a non-empty PageData; a failure
                // code or an empty page leaves the rows and page unchanged.
                if (code > 0) {//成功

                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        List<MingPianChiBeiDaShangJiLuAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            MingPianChiBeiDaShangJiLuAdapter.DataBean tag = new MingPianChiBeiDaShangJiLuAdapter.DataBean();
                            tag.RedPacketId = jo.getIntValue("RedPacketId");
                            tag.GrabTime = jo.getString("GrabTime");
                            tag.Money = jo.getIntValue("Money");
                            tag.SumMoney = jo.getIntValue("SumMoney");
                            tag.GratuityNum = jo.getIntValue("GratuityNum");
                            tag.RedPacketMoney = jo.getIntValue("RedPacketMoney");
                            tag.CycleStartDate = jo.getString("CycleStartDate");

                            result.add(tag);
                        }

                        // For "down" the old rows go; for "up" only the footer is taken off, so
                        // the new rows land after the existing ones.
                        if (pullType.equals("down"))
                            customTagManagerAdapter.clear();
                        else {
                            customTagManagerAdapter.remove(loadingItem);
                        }

                        if (result != null && result.size() > 0) {
                            if (pullType.equals("down"))
                                customTagManagerAdapter.setList(result);
                            else
                                customTagManagerAdapter.addAll(result);


                            // A short page means no more pages. Example with pageSize 10: page 1
                            // returns 10 rows, the footer reads 点击加载更多 and page becomes 2; page 2
                            // returns 4 rows, which are appended after the first 10, the footer
                            // reads list_nomore and page becomes 3.
                            if (result.size() < pageSize)
                                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            else
                                loadingItem.loadingText = "点击加载更多";
                            loadingItem.loadingState = -1;
                            customTagManagerAdapter.add(loadingItem);
                        } else {
                            loadingItem.loadingState = -1;
                            loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                            if (customTagManagerAdapter.getCount() > 0)
                                customTagManagerAdapter.add(loadingItem);
                        }

                        customTagManagerAdapter.notifyDataSetChanged();
                        page++;

                    }
                }

                // With no rows at all, the footer is dropped and the empty-result text shown; this
                // also runs after a failure code.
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
                // Runs after both success and error, so the flag, spinner and pull mode are reset
                // either way.
                isLoading = false;
                pb.setVisibility(View.GONE);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.onRefreshComplete();
            }
        });
    }
}
