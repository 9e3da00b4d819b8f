/*
 * Shows the grab records of a red packet as a fragment, with a status line summarising the
 * packet's money and counts. The subject and module id come from the fragment arguments in
 * onCreate. The views and refresh listeners are set up in onCreateView, and both requests start in
 * onViewCreated. The records callback fills the adapter and the shared counters. Both the records
 * callback and the info callback then call initDetail, which rebuilds the summary from whatever
 * fields are set at that moment.
 */
package com.cms.activity.redpacket;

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
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket.adapter.GetGrabRedPacketRecordAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrabRedPacketRecordFragment extends
        CommunityNotificationBaseFragment {
    /**
     * Assigned in onAttach, which runs before onCreateView, so the adapter and the network helper
     * get a non-null context.
     */
    private Context context;
    private ProgressBar loading_progressbar;
    private PullToRefreshListView redpacket_list;
    private GetGrabRedPacketRecordAdapter getGrabRedPacketAdapter;
    private boolean isLoading;
    private SubjectInfoImpl subjectInfoImpl;
    private int mUserId;
    int recordCount;
    private TextView noResult_tv;
    private GrabRedPacketRecordBean yunqiwang;
    private int redPacketMaxMoney;
    private int redPacketMoney;
    private int moduleid;
    private TextView status_tv;
    /**
     * Highest MaxMoney returned so far; it starts at 0, never decreases, and drives the best flag
     * in dealRecords.
     */
    private int maxMoney;// 最大的一组
    private int grabNumber;
    private int gratuityMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "subjectInfoImpl"; without it, the view setup and both loaders
        // fail when they dereference a null subject.
        Bundle bundle = getArguments();
        subjectInfoImpl = (SubjectInfoImpl) bundle
                .getSerializable("subjectInfoImpl");
        // Defaults to 0 and is sent as "fromId" with each records request.
        moduleid = bundle.getInt("moduleid", 0);
        mUserId = XmppManager.getInstance().getUserId();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_grab_redpacket_record,
                container, false);
        loading_progressbar = (ProgressBar) view
                .findViewById(R.id.loading_progressbar);
        redpacket_list = (PullToRefreshListView) view
                .findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        status_tv = (TextView) view.findViewById(R.id.txt_collection_status);
        getGrabRedPacketAdapter = new GetGrabRedPacketRecordAdapter(context);
        getGrabRedPacketAdapter.setUserId(mUserId);
        redpacket_list.setAdapter(getGrabRedPacketAdapter);
        // 获取发布人
        SubjectUserInfoImpl creatUserInfo = null;
        List<SubjectUserInfoImpl> creatUerList = subjectInfoImpl.getUsers()
                .get(1);
        if (creatUerList != null && creatUerList.size() > 0)
            creatUserInfo = creatUerList.get(0);
        // Listeners are attached after the adapter is set, so the first pull already has a list to
        // fill.
        initEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests start only once the view exists, because their callbacks write to noResult_tv,
        // status_tv and the list.
        loadRedpacketInfos();// 所有信息
        loadGratuityRecords(pullType);
    }

    private void initEvent() {

        redpacket_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> listView) {
                        // Pulls that arrive while a request is in flight are dropped, so page and
                        // the adapter are changed by one response at a time.
                        if (!isLoading) {
                            pullType = "down";
                            loadGratuityRecords(pullType);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> listView) {
                        if (!isLoading) {
                            pullType = "up";
                            loadGratuityRecords(pullType);
                        }

                    }
                });
        // BOTH enables refresh by pulling down and load-more by pulling up.
        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Builds the status text from the packet total and the amounts currently listed. With
     * redPacketMoney 10000 and listed moneys 3000 and 2500, the text shows a total of 100.00,
     * claimed 55.00 and remaining 45.00. Both callbacks call this method, so fields from the other
     * request may still be 0.
     */
    private void initDetail() {
        String strDetails = "本研讨界面红包基金总金额:";
        float gratuitytotalmoney = redPacketMoney / 100f;
        strDetails = strDetails + Util.fromatNumber(gratuitytotalmoney, 2)
                + "元,抢红包总机会数:" + canGrabNumber + "个，";

        // The claimed amount covers only records held by the adapter, so it matches the full total
        // only when every page has been loaded.
        float totalMoney = 0f;
        List<GrabRedPacketRecordBean> list = getGrabRedPacketAdapter.getList();
        if (list != null && list.size() > 0) {
            for (GrabRedPacketRecordBean bean : list) {
                totalMoney += bean.getMoney();
            }
        }

        float leftMoney = redPacketMoney - totalMoney;
        // The remainder is clamped at 0 when the listed sum exceeds the packet total, for example
        // when the info request has not yet returned and redPacketMoney is still 0.
        if (leftMoney < 0) {
            leftMoney = 0;
        }

        // The claimed count comes from the server's RecoedCount, while the claimed amount comes
        // from the local sum, so the two can differ.
        strDetails = strDetails + "红包总个数:" + redPacketNumber + "个,已领取:"
                + recordCount + "个，已领取金额:"
                + Util.fromatNumber(totalMoney * 1f / 100, 2) + "元，剩余:"
                + Util.fromatNumber(leftMoney * 1f / 100, 2) + "元";
        status_tv.setText(strDetails);

    }

    private int redPacketNumber;
    private int grabWinNumber;
    private int canGrabNumber;
    private String pullType = "down";
    int pageSize = 1000;
    int page = 1;
    String TAG = GrabRedPacketRecordFragment.class.getSimpleName();
    private String url = "/api/wallet/GetGrabRedPacketRecordList";

    /**
     * Marks every record whose money reaches maxMoney as best, including ties. With maxMoney 800
     * and moneys 800, 200, the flags become true, false.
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

    /**
     * The final parameter is captured by the callback, so it decides clear-or-append for this
     * response even if the field changes later.
     */
    private void loadGratuityRecords(final String pullType) {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        params.put("dataId", "" + subjectInfoImpl.getId());
        params.put("fromId", "" + moduleid);
        NetManager netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(
                        response.body());
                int code = res.getResult();
                // Only a positive result code updates the counters; otherwise the current rows
                // stay and the empty message appears only if there are none.
                if (code > 0) {
                    redPacketNumber = res.getIntValue("RedPacketNumber");
                    grabWinNumber = res.getIntValue("GrabWinNumber");
                    grabNumber = res.getIntValue("GrabNumber");
                    canGrabNumber = res.getIntValue("CanGrabNumber");
                    gratuityMoney = res.getIntValue("GratuityMoney");
                    int mMoney = res.getIntValue("MaxMoney");
                    // Raising but never lowering keeps the best mark consistent when a later page
                    // has smaller amounts.
                    if (mMoney > maxMoney) {
                        maxMoney = mMoney;
                    }
                    recordCount = res.getIntValue("RecoedCount");
                    int count = res.getIntValue("Result");
                    if (count > 0) {
                        if (pullType.equals("down")) {
                            getGrabRedPacketAdapter.clear();
                        }
                        // The page number advances before PageData is checked, so an empty array
                        // still moves the next load-more forward.
                        page++;
                        JSONArray ja = res.getJSONArrayData("PageData");
                        if (ja != null && ja.size() > 0) {
                            // Converts the raw array into typed beans through a string round trip,
                            // then flags them before they reach the adapter.
                            ArrayList<GrabRedPacketRecordBean> result = (ArrayList<GrabRedPacketRecordBean>) JSON
                                    .parseArray(JSON.toJSONString(ja),
                                            GrabRedPacketRecordBean.class);
                            if (result != null) {
                                dealRecords(result);
                            }
                            if (result != null && result.size() > 0) {
                                noResult_tv.setVisibility(View.GONE);
                                getGrabRedPacketAdapter.addAll(result);
                            }
                            getGrabRedPacketAdapter.notifyDataSetChanged();
                        } else {
                            if (getGrabRedPacketAdapter.getCount() == 0) {
                                noResult_tv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // An empty refresh shows the empty message; an empty load-more only shows
                        // a toast and keeps the current rows.
                        if (pullType.equals("down")) {
                            noResult_tv.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
                                    .show();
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
                // Only a toast is shown here; onFinish still clears the flag and refreshes the
                // summary.
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                isLoading = false;
                redpacket_list.onRefreshComplete();
                // The summary is rebuilt after every records request, whether it succeeded or not,
                // using the latest field values.
                initDetail();
            }
        });
    }

    private String url2 = "/api/wallet/GetRedPacketInfo";
    private String TAG2 = "loadRedpacketInfos";

    /**
     * Fetches the packet total; when "RedPacketInfo" is missing, nothing is updated and the
     * summary is not rebuilt by this call.
     */
    private void loadRedpacketInfos() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        NetManager netManager = new NetManager(context);
        netManager.get(TAG2, url2, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(
                        response.body());
                JSONObject jo = res.getJSONObject("RedPacketInfo");
                if (jo != null) {
                    redPacketMaxMoney = jo.getIntValue("RedPacketMaxMoney");
                    redPacketMoney = jo.getIntValue("RedPacketMoney");
                    initDetail();
                }
            }
        });

    }
}
