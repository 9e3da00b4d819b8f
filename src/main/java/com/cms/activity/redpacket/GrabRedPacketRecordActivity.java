/*
 * Shows who has grabbed a red packet linked to the subject passed in the intent, with a running
 * count of how many have been claimed. onCreate reads the extras, builds the views, and wires the
 * header and pull-to-refresh listeners. It then sends two GET requests, one for the packet's
 * totals and one for the first page of grab records. The records callback updates the shared
 * counters and maxMoney, flags the top records and fills the adapter. The fields isLoading, page
 * and pullType are shared between the refresh listeners and that callback.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket.adapter.GetGrabRedPacketRecordAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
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

@Deprecated
public class GrabRedPacketRecordActivity extends BaseFragmentActivity {
    /**
     * Set to this activity in onCreate and passed to the adapter, the network helper and the
     * toasts.
     */
    private Context context;
    private ProgressBar loading_progressbar;
    private PullToRefreshListView redpacket_list;
    private GetGrabRedPacketRecordAdapter getGrabRedPacketAdapter;
    private boolean isLoading;
    private SubjectInfoImpl subjectInfoImpl;
    private int mUserId;
    /**
     * Filled from the "RecoedCount" key of each successful records response.
     */
    int recordCount;
    private TextView noResult_tv;
    private GrabRedPacketRecordBean yunqiwang;
    private int redPacketMaxMoney;
    private int redPacketMoney;
    private UIHeaderBarView mHeader;
    private int moduleid;
    private TextView status_tv;
    /**
     * Highest MaxMoney seen in any records response; it starts at 0 and only grows, and
     * dealRecords compares each record against it.
     */
    private int maxMoney;//最大的一组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_redpacket_record);
        context = this;
        // A missing "subjectInfoImpl" extra leaves this null, and initView and both loaders
        // dereference it, so callers must always supply it.
        subjectInfoImpl = (SubjectInfoImpl) getIntent().getSerializableExtra(
                "subjectInfoImpl");
        // Defaults to 0 when the extra is absent; it is sent to the server as "fromId".
        moduleid = getIntent().getIntExtra("moduleid",0);
        mUserId = XmppManager.getInstance().getUserId();
        // Views and the adapter must exist before the loaders run, because their callbacks write
        // to them; the two requests run independently and may finish in either order.
        initView();
        initEvent();
        loadRedpacketInfos();
        loadGratuityRecords(pullType);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("查看领取详情");
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        redpacket_list = (PullToRefreshListView) findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);

        status_tv = (TextView) findViewById(R.id.txt_collection_status);
        getGrabRedPacketAdapter = new GetGrabRedPacketRecordAdapter(context);
        getGrabRedPacketAdapter.setUserId(mUserId);
        redpacket_list.setAdapter(getGrabRedPacketAdapter);
        //获取发布人
        SubjectUserInfoImpl creatUserInfo = null;
        List<SubjectUserInfoImpl> creatUerList = subjectInfoImpl.getUsers()
                .get(1);
        if (creatUerList != null && creatUerList.size() > 0)
            creatUserInfo = creatUerList.get(0);

    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View buttonPrev) {
                // The soft keyboard is hidden before finishing so it does not stay on screen over
                // the previous activity.
                View currentView = getCurrentFocus();
                if (currentView != null) {
                    Util.hideSoftInputWindow(GrabRedPacketRecordActivity.this,
                            currentView);
                }
                finish();
                // The transition override is placed after finish() so the exit uses the slide-out
                // animation.
                overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View buttonNext) {

            }

            @Override
            public void onButtonLastClick(View buttonNext) {

            }
        });
        redpacket_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> listView) {
                        // While a request is in flight, new pulls are ignored so two responses
                        // cannot both change page or clear the list.
                        if (!isLoading) {
                            // "down" restarts from page 1 and clears the adapter when data
                            // arrives; "up" asks for the page after the last one that held data.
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
        // BOTH turns on the pull-down gesture and the pull-up gesture.
        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
    }


    private void initDetail() {
        // redPacketMoney is in hundredths, so a value of 1234 is formatted as 12.34 with two
        // decimals.
        String s= "红包娃娃成长基金:" + Util.fromatNumber(redPacketMoney / 100f, 2) + "元";
    }

    private int redPacketNumber;
    private int grabWinNumber;
    private int canGrabNumber;
    private String pullType = "down";
    /**
     * With 1000 records per page, a single request usually returns the whole list, so pulling up
     * mostly yields the "no more data" toast.
     */
    int pageSize = 1000;
    int page = 1;
    String TAG = GrabRedPacketRecordActivity.class.getSimpleName();
    private String url = "/api/wallet/GetGrabRedPacketRecordList";

    /**
     * Flags every record whose money reaches maxMoney, so ties are all marked best. With maxMoney
     * 500 and moneys 500, 300 and 500, the result is true, false, true. While maxMoney is still 0,
     * every non-negative amount is flagged.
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

    @Override
    public void onBackPressed() {
        // The back key reuses the header's previous button, so both exits hide the keyboard and
        // play the same animation.
        mHeader.getButtonPrev().performClick();
    }

    /**
     * The parameter hides the pullType field; the anonymous callback captures this final value, so
     * a later pull cannot change how this response is handled.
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
        params.put("fromId", ""+moduleid);
        NetManager netManager = new NetManager(this);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(
                        response.body());
                int code = res.getResult();
                // A positive result code means success; any other value leaves the list as it is.
                if (code > 0) {
                    redPacketNumber = res.getIntValue("RedPacketNumber");
                    grabWinNumber = res.getIntValue("GrabWinNumber");
                    canGrabNumber = res.getIntValue("CanGrabNumber");
                    int mMoney=res.getIntValue("MaxMoney");
                    // Keeping only the larger value preserves a higher maximum from an earlier
                    // response.
                    if (mMoney>maxMoney){
                        maxMoney=mMoney;
                    }
                    recordCount = res.getIntValue("RecoedCount");
                    int count =res.getIntValue("Result");
                    if (count > 0) {
                        if (pullType.equals("down")) {
                            // Clearing only on "down" lets "up" responses append to what is
                            // already shown.
                            getGrabRedPacketAdapter.clear();
                        }
                        // The page number advances as soon as the count is positive, even if
                        // PageData turns out empty.
                        page++;
                        JSONArray ja = res.getJSONArrayData("PageData");
                        if (ja != null && ja.size() > 0) {
                            // The array is serialized back to text and parsed again to get typed
                            // beans; dealRecords must run before addAll so the best flags are set
                            // when the rows are shown.
                            ArrayList<GrabRedPacketRecordBean> result = (ArrayList<GrabRedPacketRecordBean>) JSON.parseArray(JSON.toJSONString(ja),
                                    GrabRedPacketRecordBean.class);
                            if (result!=null) {
                                dealRecords(result);
                            }
                            if (result!= null && result.size() > 0) {
                                getGrabRedPacketAdapter.addAll(result);
                                noResult_tv.setVisibility(View.GONE);
                            }
                            getGrabRedPacketAdapter.notifyDataSetChanged();
                        } else {
                            // The empty message appears only when nothing is listed at all; an
                            // empty page after earlier data keeps the old rows.
                            if (getGrabRedPacketAdapter.getCount() == 0) {
                                noResult_tv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // No data on a refresh shows the empty message, while no data on a
                        // load-more only shows a toast and keeps the list.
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
                // isLoading is not reset here; onFinish does that and also stops the refresh
                // spinner.
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next pull go through. The status shows grabWinNumber
                // and canGrabNumber, which stay 0 until a successful response.
                isLoading = false;
                redpacket_list.onRefreshComplete();
                //状态改变
                status_tv.setText("已领取" + grabWinNumber + "个/" + canGrabNumber + "个");

            }
        });
    }

    private String url2 = "/api/wallet/GetRedPacketInfo";
    private String TAG2 = "loadRedpacketInfos";

    /**
     * Fetches the packet totals; if "RedPacketInfo" is absent, both amounts keep their previous
     * values.
     */
    private void loadRedpacketInfos() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        NetManager netManager = new NetManager(this);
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
