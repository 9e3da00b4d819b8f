/*
 * Lists the gratuity records of one red packet, whose summary arrives as a serialized DataBean
 * under the "dataBean" argument. A header line shows that packet's total amount, total count and
 * claimed count. loadRecords then fetches records for its RedPacketId and fills the adapter.
 * Pull-down reloads from page 1 and pull-up requests the next page, with isLoading keeping
 * requests from overlapping.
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
import com.cms.activity.redpacket2.adapter.SeeMoreQubudaShangAdapter;
import com.cms.activity.redpacket2.adapter.WeilingSeeMoreDetailAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

///全部打赏
public class SeeMoreQuanBuDaShangFragment extends CommunityNotificationBaseFragment {

    private PullToRefreshListView redpacket_list;
    /**
     * The Activity saved in onAttach, used for the adapter, for NetManager and for toasts.
     */
    private Context context;
    private SeeMoreQubudaShangAdapter myGratuityAdapter;
    private TextView noResult_tv, details_tv;
    private ProgressBar loading_progressbar;
    private boolean isLoading;
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy年MM月dd日HH点mm分", Locale.getDefault());
    private WeilingSeeMoreDetailAdapter.DataBean dataBean;

    private int redPacketMaxMoney;
    private String pullType = "down";
    /**
     * Large page size. page advances by one after each response whose count is positive.
     */
    int pageSize = 1000;
    int page = 1;
    private String url = "/api/wallet/GetCmsGratuityRecordListJson";
    private String TAG = "loadRecords";
    private int redPacketMoney;
    private boolean isGrabRedPacket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold the bean under "dataBean"; without any arguments this line
        // throws. initDetail and every request read from this bean.
        dataBean = (WeilingSeeMoreDetailAdapter.DataBean) getArguments().getSerializable("dataBean");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seemore_qubudashang, container, false);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        // Shown until the first request's onFinish hides it. Later refreshes rely on the list's
        // own pull indicator.
        loading_progressbar.setVisibility(View.VISIBLE);
        redpacket_list = (PullToRefreshListView) view.findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        details_tv = (TextView) view.findViewById(R.id.details_tv);

        myGratuityAdapter = new SeeMoreQubudaShangAdapter(context);
        redpacket_list.setAdapter(myGratuityAdapter);

        initEvent();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDetail();
        loadRecords();
    }

    private void initDetail() {
        // The amount is divided by 100 before formatting, so a RedPacketMoney2 of 1234 is passed
        // on as 12.34.
        String strDetails = "红包总金额:" + Util.fromatNumber(dataBean.RedPacketMoney2 * 1.0f / 100, 2) + "元,总个数:" + dataBean.RedPacketNumber + "个,已领取:" + dataBean.GrabWinNumber + "个";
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

        // BOTH enables pull-down and pull-up from the start, unlike the detail list, which waits
        // for its first load to finish.
        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void loadRecords() {
        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("redPacketId", "" + dataBean.RedPacketId);

        NetManager netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // This count decides the branch, and PageData is read only when it is positive.
                int count = res.getIntValue("RecoedCount");
                if (count > 0) {
                    noResult_tv.setVisibility(View.GONE);
                    if (pullType.equals("down"))
                        myGratuityAdapter.clear();

                    // page advances before the rows are parsed. The first load asks for page 1,
                    // and the next pull-up then asks for page 2.
                    page++;

                    com.alibaba.fastjson.JSONArray ja = res.getJSONArrayData("PageData");
                    // Serializing PageData back to a string and parsing it as a list of
                    // RedPacketGratuityRecordBean maps the JSON fields onto the bean by name.
                    ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON.parseArray
                            (JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);

                    myGratuityAdapter.addAll(rs);
                    myGratuityAdapter.notifyDataSetChanged();
                } else {
                    // With a zero count, a refresh empties the list and shows the no-result text.
                    // A pull-up keeps the rows and only shows a toast.
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                        myGratuityAdapter.notifyDataSetChanged();
                        noResult_tv.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Ends the pull indicator and clears isLoading, so the next pull can start a
                // request.
                loading_progressbar.setVisibility(View.GONE);

                redpacket_list.onRefreshComplete();
                isLoading = false;
            }
        });
    }
}
