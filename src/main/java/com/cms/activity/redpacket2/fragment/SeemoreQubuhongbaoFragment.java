/*
 * Shows the grab records of one red packet, passed in as the "dataBean" argument, under a summary
 * line built from that bean. onCreate reads the bean and the user id, onCreateView builds the list
 * and its pull listeners, and onViewCreated fills the summary and starts the first "down" load. A
 * pull-down reloads from page 1 and clears the adapter once a successful response arrives, while a
 * pull-up appends the next page. isLoading blocks overlapping requests until onFinish resets it,
 * and each record at or above the highest MaxMoney seen so far is flagged as best.
 */
package com.cms.activity.redpacket2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket2.adapter.SeemoreQuanbuhongbaoAdapter;
import com.cms.activity.redpacket2.adapter.WeilingSeeMoreDetailAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class SeemoreQubuhongbaoFragment extends CommunityNotificationBaseFragment {
    private Context context;
    private int mUserId;
    private PullToRefreshListView redpacket_list;
    private String pullType = "down";
    /**
     * With 1000 rows per page, one request normally returns the whole list, so pull-up rarely has
     * more to fetch.
     */
    int pageSize = 1000;
    int page = 1;
    private SeemoreQuanbuhongbaoAdapter getGrabRedPacketAdapter;
    private boolean isLoading;
    private ProgressBar loading_progressbar;

    private TextView noResult_tv, status_tv;
    private int redPacketNumber;
    private int grabWinNumber;
    private int grabNumber;
    private int canGrabNumber;
    private int gratuityMoney;
    /**
     * Highest MaxMoney reported by any response so far; it only grows and is not reset on
     * pull-down, so dealRecords compares against the largest value ever seen.
     */
    private int maxMoney;
    int recordCount;
    private int redPacketMoney;
    private int redPacketMaxMoney;
    String TAG = SeemoreQubuhongbaoFragment.class.getSimpleName();
    private WeilingSeeMoreDetailAdapter.DataBean dataBean;
    private GrabRedPacketRecordBean yunqiwang;
    private int moduleid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments must hold a serializable under "dataBean", because
        // initDetail and every request dereference it.
        dataBean = (WeilingSeeMoreDetailAdapter.DataBean) getArguments().getSerializable("dataBean");
        mUserId = XmppManager.getInstance().getUserId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for the adapter, NetManager and toasts, so those
        // calls depend on the fragment having been attached first.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_grab_redpacket_record, container, false);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.VISIBLE);

        redpacket_list = (PullToRefreshListView) view.findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        status_tv = (TextView) view.findViewById(R.id.txt_collection_status);
        getGrabRedPacketAdapter = new SeemoreQuanbuhongbaoAdapter(context);
        getGrabRedPacketAdapter.setUserId(mUserId);

        redpacket_list.setAdapter(getGrabRedPacketAdapter);
        initEvent();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The summary needs status_tv, so it must run after onCreateView has bound the views.
        initDetail();
        loadGratuityRecords(pullType);
    }


    private void initEvent() {

        redpacket_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullType = "down";
                    loadGratuityRecords(pullType);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullType = "up";
                    loadGratuityRecords(pullType);
                }
            }
        });


        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);


    }

    private void initDetail() {
        // RedPacketMoney2 is stored in hundredths and divided by 100 before being passed to
        // Util.fromatNumber with 2, so 1234 becomes 12.34f.
        String strDetails = "红包总金额:" + Util.fromatNumber(dataBean.RedPacketMoney2 * 1.0f / 100, 2) + "元" + ",总个数:" + dataBean.RedPacketNumber + "个" + ","
                + "已领取:" + dataBean.GrabWinNumber + "个";
        status_tv.setText(strDetails);
    }


    /**
     * Uses >= so ties are all flagged: with maxMoney 500, records of 500 and 500 are both best and
     * 300 is not; every flag is rewritten, so a record already marked can lose the mark.
     */
    public void dealRecords(ArrayList<GrabRedPacketRecordBean> result) {
        for (int i = 0; i < result.size(); i++) {
            GrabRedPacketRecordBean bean = result.get(i);
            if (bean.getMoney() >= maxMoney) {
                bean.best = true;
            } else {
                bean.best = false;
            }
        }
    }

    private String url = "/api/wallet/GetGrabRedPacketRecordList";

    /**
     * The parameter shadows the field, and the callback reads this captured value, so a later
     * change to the field does not alter how this response is applied.
     */
    private void loadGratuityRecords(String pullType) {
        isLoading = true;

        // Only "down" resets to page 1; "up" keeps the page that was advanced by the last
        // successful load.
        if (pullType.equals("down"))
            page = 1;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("redPacketId", "" + dataBean.RedPacketId);
        NetManager netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                int code = res.getResult();
                if (code > 0) {
                    redPacketNumber = res.getIntValue("RedPacketNumber");
                    grabWinNumber = res.getIntValue("GrabWinNumber");
                    grabNumber = res.getIntValue("GrabNumber");
                    canGrabNumber = res.getIntValue("CanGrabNumber");
                    gratuityMoney = res.getIntValue("GratuityMoney");
                    int mMoney = res.getIntValue("MaxMoney");
                    // Keeps the larger value, so a later page with a smaller MaxMoney cannot lower
                    // the best threshold.
                    if (mMoney > maxMoney)
                        maxMoney = mMoney;

                    recordCount = res.getIntValue("RecoedCount");


                    int count = res.getIntValue("Result");

                    if (count > 0) {
                        // The clear happens only after a successful, non-empty answer, so a failed
                        // refresh leaves the old rows on screen.
                        if (pullType.equals("down"))
                            getGrabRedPacketAdapter.clear();

                        // The page advances as soon as the count is positive, even if PageData
                        // turns out to be empty.
                        page++;

                        JSONArray ja = res.getJSONArrayData("PageData");


                        if (ja != null && ja.size() > 0) {
                            // The array is serialized and parsed again so fastjson can bind each
                            // element to GrabRedPacketRecordBean.
                            ArrayList<GrabRedPacketRecordBean> result = (ArrayList<GrabRedPacketRecordBean>) JSON.parseArray(JSON.toJSONString(ja), GrabRedPacketRecordBean.class);

                            // Best flags are set before the rows are added, so they are already in
                            // place when the adapter renders them.
                            if (result != null)
                                dealRecords(result);

                            if (result != null && result.size() > 0)
                                getGrabRedPacketAdapter.addAll(result);
                            getGrabRedPacketAdapter.notifyDataSetChanged();
                            if (getGrabRedPacketAdapter.getCount() > 0)
                                noResult_tv.setVisibility(View.GONE);

                        } else {
                            if (getGrabRedPacketAdapter.getCount() == 0) {
                                noResult_tv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A zero count on a refresh shows the empty label, while on a pull-up it
                        // only shows a toast and keeps the rows already loaded.
                        if (pullType.equals("down")) {
                            noResult_tv.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    if (getGrabRedPacketAdapter.getCount() == 0) {
                        noResult_tv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and error; without resetting isLoading here, every
                // later pull would be ignored and the refresh indicator would keep spinning.
                loading_progressbar.setVisibility(View.GONE);
                isLoading = false;
                redpacket_list.onRefreshComplete();
            }
        });
    }


}
