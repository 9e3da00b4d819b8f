/*
 * Fragment that lists the gratuity records of one subject and shows a summary computed from the
 * rows it has loaded. onCreate reads the subject and module id from the arguments, and
 * onCreateView builds the list and its pull handlers. onViewCreated starts the first record
 * request. Every successful record response then requests the red packet info, and that callback
 * calls initDetail, so the count and sum reflect the adapter's contents after the latest load. A
 * pull-down reloads page 1 and replaces the rows, and a pull-up appends the next page; isLoading
 * and pullType are shared between the gestures and the callbacks.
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
import com.cms.activity.redpacket.adapter.MyGratuityAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GratuityRecordFragment extends CommunityNotificationBaseFragment {

    /**
     * Set in onAttach, before onCreateView uses it for the adapter and before the requests use it.
     */
    private Context context;
    private PullToRefreshListView redpacket_list;
    private SubjectInfoImpl subjectInfoImpl;
    private MyGratuityAdapter myGratuityAdapter;

    private TextView details_tv;
    private int redPacketMoney;
    /**
     * The maximum in hundredths of a yuan; initDetail reads it to compute the amount still
     * missing.
     */
    private int redPacketMaxMoney;
    private boolean isGrabRedPacket;
    private int moduleid;

    /**
     * Set when a record request starts and cleared in onFinish; pull gestures are ignored while it
     * is true.
     */
    private boolean isLoading;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private String pullType = "down";
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy年MM月dd日HH点mm分", Locale.getDefault());

    /**
     * One request can return up to 1000 records, and the summary counts every row the adapter
     * holds.
     */
    int pageSize = 1000;
    int page = 1;

    private String url = "/api/wallet/GetGratuityRecordList";
    private String TAG = "loadRecords";

    private String url2 = "/api/wallet/GetRedPacketInfo";
    private String TAG2 = "loadRedpacketInfos";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must carry the subject, because every request and the summary dereference
        // it. moduleid defaults to 0.
        subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
        moduleid = bundle.getInt("moduleid", 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_gratuity_record, container, false);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        redpacket_list = (PullToRefreshListView) view.findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        details_tv = (TextView) view.findViewById(R.id.details_tv);

        myGratuityAdapter = new MyGratuityAdapter(context);
        myGratuityAdapter.setMyGratuity(false);
        myGratuityAdapter.setAllGratuity(true);
        redpacket_list.setAdapter(myGratuityAdapter);
        // Listeners are attached only after the list view and adapter exist.
        initEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts once the view exists, because the callbacks write to the list, the
        // progress bar and the text views.
        loadRecords();
    }


    private void initDetail() {
        // With a null or empty list, both stay 0, so the text shows 0 records and the whole
        // maximum as still missing.
        int total =0;
        float totalMoney =0;
        List<RedPacketGratuityRecordBean> list = myGratuityAdapter.getList();
        if(list!=null && list.size()>0){
            for(RedPacketGratuityRecordBean f:list){
                // Amounts are summed as floats in hundredths.
                totalMoney += f.getMoney();
            }
            total = list.size();
        }
        // Clamped at zero. For example, with a maximum of 10000 and records of 1500, 2000 and 500,
        // the total is 4000 and the remaining amount is 6000; if the records summed to 12000, it
        // would show 0.
        float leftMoney = redPacketMaxMoney -totalMoney;
        if(leftMoney<0){
            leftMoney=0;
        }
        String strDetails = "本研讨界面打赏已累计"+total+"次,累计打赏金额为";
        // Because totalMoney is a float, the division keeps the fraction: 4000 becomes 40.0,
        // formatted with 2 decimals.
        strDetails += Util.fromatNumber(totalMoney*1/100, 2)+"元";
        strDetails += "，距红包开抢总计金额还差";
        strDetails += Util.fromatNumber(leftMoney*1/100, 2)+"元";
        details_tv.setText(strDetails);
    }


    private void initEvent() {
        redpacket_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullType = "down";
                    loadRecords();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullType = "up";
                    loadRecords();
                }
            }
        });
        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
    }


    private void loadRecords() {
        isLoading = true;
        // A pull-down resets to page 1 before the request; a pull-up sends the stored page.
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        params.put("dataId", "" + subjectInfoImpl.getId());
        params.put("fromId", "" + moduleid);
        NetManager netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int count = res.getIntValue("RecoedCount");
                if (count > 0) {
                    noResult_tv.setVisibility(View.GONE);
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                    }
                    // Trace: the first load sends 1 and stores 2; a pull-up sends 2 and stores 3;
                    // a pull-down resets to 1 and stores 2.
                    page++;
                    JSONArray ja = res.getJSONArrayData("PageData");
                    ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON
                            .parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);

                    myGratuityAdapter.addAll(rs);
                    myGratuityAdapter.notifyDataSetChanged();
                } else {
                    // An empty refresh clears the rows and shows the no-result text, while an
                    // empty pull-up only shows a toast.
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                        myGratuityAdapter.notifyDataSetChanged();
                        noResult_tv.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both branches, so the summary is recomputed from the adapter as just
                // updated; it runs only when the record request succeeds.
                loadRedpacketInfos();
            }

            @Override
            public void onFinish() {
                // Ends the refresh indicator and releases isLoading for the next gesture.
                loading_progressbar.setVisibility(View.GONE);
                redpacket_list.onRefreshComplete();
                isLoading = false;

            }
        });
    }

    private void loadRedpacketInfos() {
        HashMap<String, String> params = new HashMap<>();
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        NetManager netManager = new NetManager(context);
        netManager.get(TAG2, url2, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo = new NetManager.JSONResult(response.body())
                        .getJSONObject("RedPacketInfo");
                // A response without RedPacketInfo leaves the summary as it was.
                if (jo != null) {
                    redPacketMaxMoney = jo.getIntValue("RedPacketMaxMoney");
                    redPacketMoney = jo.getIntValue("RedPacketMoney");
                    isGrabRedPacket = jo.getBooleanValue("IsGrabRedPacket");
                    initDetail();
                }
            }
        });

    }
}
