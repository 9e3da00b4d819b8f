/*
 * Shows a pull-to-refresh, paged list of gratuity records for one red packet, plus a summary line
 * with the money collected so far and how much is still needed before the packet can be grabbed.
 * onCreate reads the intent extras, builds the views, and then starts two independent GET requests
 * through NetManager. loadRedpacketInfos stores the packet totals and calls initDetail, which
 * renders them with bold spans. loadRecords fills the adapter one page at a time, steered by the
 * shared fields pullType and page. The isLoading flag is set when a request starts and cleared in
 * onFinish, and while it is set the pull gestures are ignored.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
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
import com.cms.activity.redpacket.adapter.ChengZhangJiJinAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 成长基金
 */
public class ChengZhangjiJinActivity extends BaseFragmentActivity {
    private Context context;
    private UIHeaderBarView mHeader;
    private ChengZhangJiJinAdapter myGratuityAdapter;
    private PullToRefreshListView redpacket_list;
    private ProgressBar loading_progressbar;
    private SubjectInfoImpl subjectInfoImpl;
    private TextView noResult_tv;
    /**
     * Set at the start of loadRecords and cleared in its onFinish. Both pull listeners return
     * early while it is true, so a gesture never overlaps a running records request.
     */
    private boolean isLoading;
    /**
     * "down" reloads page 1 and replaces the list. "up" requests the page held in page and appends
     * it to the list.
     */
    private String pullType = "down";
    int pageSize = 10;
    /**
     * Next page for a pull-up. It becomes requestPage + 1 after a non-empty reply and is reset to
     * 1 when a refresh comes back empty.
     */
    int page = 1;

    private String url = "/api/wallet/GetGratuityRecordList";
    private String TAG = "loadRecords";
    private int moduleid;

    private String url2 = "/api/wallet/GetRedPacketInfo";
    private String TAG2 = "loadRedpacketInfos";

    /**
     * Both amounts arrive in fen and are divided by 100 in initDetail.
     */
    private int redPacketMaxMoney;
    private int redPacketMoney;
    private boolean isGrabRedPacket;
    private int redPacketPercent;
    private Date grabStareTime;
    private TextView details_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengzhangjijin_record);
        this.context = this;
        // onCreate does not check this extra. initView and both loaders dereference it, so a
        // missing extra makes them throw.
        subjectInfoImpl = (SubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
        // Defaults to 0 when absent, and is sent to the server as fromId.
        moduleid = getIntent().getIntExtra("moduleid", 0);
        initView();
        initEvent();
        // The two requests run concurrently, and neither depends on the other finishing.
        loadRedpacketInfos();
        loadRecords();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("成长基金");
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        redpacket_list = (PullToRefreshListView) findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        details_tv = (TextView) findViewById(R.id.details_tv);
        myGratuityAdapter = new ChengZhangJiJinAdapter(context, subjectInfoImpl.redpoolpercent);
        myGratuityAdapter.setMyGratuity(false);
        redpacket_list.setAdapter(myGratuityAdapter);
    }

    private void initDetail() {
        // Worked example: RedPacketMaxMoney 50000 and RedPacketMoney 12345 give 500.0 and 123.45,
        // so the shortfall is 376.55.
        double redpacketmoney = redPacketMaxMoney / 100.0;//单位：分
        double gratuitytotalmoney = redPacketMoney / 100.0;//单位：分
        String strDetails = "红包娃娃现已累计收到成长基金" + Util.fromatNumber((float) gratuitytotalmoney, 2) + "元";
        double difference = redpacketmoney - gratuitytotalmoney;

        // The prefix contains no 金 before the one in 基金, so the bold span runs from the first
        // character of the number through the following 元. The indices are taken before anything
        // is appended, and appending only adds text at the end, so they stay valid.
        int goldindex = strDetails.indexOf("金");
        int goldIndexTo = strDetails.indexOf("元", goldindex);
        int chaindex = -1;
        int chaToindex = -1;
        // When the packet is already open, no shortfall is shown and both cha indices stay at -1.
        if (isGrabRedPacket) {
            strDetails += "红包已开启;";
        } else {
            strDetails += "距离抢红包还差" + Util.fromatNumber((float) difference, 2) + "元";
            // The prefix contains no 差, so this finds the one just appended. chaToindex then finds
            // the 元 that follows the shortfall number.
            chaindex = strDetails.indexOf("差");
            chaToindex = strDetails.indexOf("元", chaindex);
        }

        final SpannableString spanText = new SpannableString(strDetails);
        // The +1 on both ends starts the span after the marker character and includes the closing
        // 元.
        spanText.setSpan(new StyleSpan(Typeface.BOLD), goldindex + 1, goldIndexTo + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // This guard matters because the -1 indices from the grabbed case would otherwise produce
        // a span that starts at the beginning of the text.
        if (!isGrabRedPacket) {
            spanText.setSpan(new StyleSpan(Typeface.BOLD), chaindex + 1, chaToindex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        details_tv.setText(spanText);

    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                View view = getCurrentFocus();
                if (null != view) {
                    Util.hideSoftInputWindow(ChengZhangjiJinActivity.this, view);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {
            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });

        // 下拉、上拉监听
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
        // BOTH enables pull-down refresh and pull-up load-more.
        redpacket_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the header's previous button, so it gets the same keyboard
        // hiding and slide-out animation.
        mHeader.getButtonPrev().performClick();
    }

    private void loadRecords() {
        isLoading = true;
        // A refresh always asks for page 1. The value is captured as a final so the callback can
        // compute the next page from the page that was actually requested.
        final int requestPage = pullType.equals("down") ? 1 : page;

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + requestPage);
        params.put("pageSize", "" + pageSize);
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);
        params.put("dataId", "" + subjectInfoImpl.getId());
        params.put("fromId", "" + moduleid);

        NetManager netManager = new NetManager(context);
        netManager.get(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // A positive count means the reply carries records. On a refresh, the old rows are
                // cleared before the new ones are appended.
                int count = res.getIntValue("RecoedCount");
                if (count > 0) {
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                    }
                    noResult_tv.setVisibility(View.GONE);
                    page = requestPage + 1;
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // The array is serialised back to a JSON string and then parsed into beans.
                    ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON.parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);
                    myGratuityAdapter.addAll(rs);
                    myGratuityAdapter.notifyDataSetChanged();

                } else if (pullType.equals("down")) {
                    myGratuityAdapter.clear();
                    myGratuityAdapter.notifyDataSetChanged();
                    page = 1;
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                }

            }

            // Hides the initial spinner, ends the pull animation, and re-enables the pull
            // gestures.
            @Override
            public void onFinish() {
                loading_progressbar.setVisibility(View.GONE);
                redpacket_list.onRefreshComplete();
                isLoading = false;
            }
        });
    }

    private void loadRedpacketInfos() {

        HashMap<String, String> params = new HashMap<>();
        params.put("redPacketId", "" + subjectInfoImpl.redpacketid);

        NetManager netManager = new NetManager(this);
        netManager.get(TAG2, url2, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONObject jo = res.getJSONObject("RedPacketInfo");
                // If the reply has no RedPacketInfo object, the summary text is never filled in.
                if (jo != null) {
                    grabStareTime = jo.getDate("GrabStareTime");
                    redPacketMaxMoney = jo.getIntValue("RedPacketMaxMoney");
                    redPacketMoney = jo.getIntValue("RedPacketMoney");
                    isGrabRedPacket = jo.getBooleanValue("IsGrabRedPacket");
                    redPacketPercent = jo.getIntValue("RedPacketPercent");
                    initDetail();
                }

            }

        });
    }

    /**
     * Pattern for dates in year/month/day hour-minute form with Chinese unit markers, using the
     * device's default locale.
     */
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy年MM月dd日HH点mm分", Locale.getDefault());
}
