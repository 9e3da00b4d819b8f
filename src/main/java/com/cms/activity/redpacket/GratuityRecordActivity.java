/*
 * Shows the gratuity records of one subject as a pull-to-refresh list, with a summary line about
 * its red packet above it. onCreate reads the subject and module id from the intent and wires the
 * header and list handlers. It then starts two GET requests with no ordering between them: one
 * fetches the red packet info that fills the summary, the other fetches the first page of records.
 * A pull-down reloads page 1 and replaces the rows, and a pull-up requests the next page and
 * appends it. The shared isLoading and pullType fields block gestures while a request runs and
 * tell the response callback which kind of load it is handling.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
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
import com.cms.activity.redpacket.adapter.MyGratuityAdapter;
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
 * 打赏记录
 */
@Deprecated
public class GratuityRecordActivity extends BaseFragmentActivity {

    private Context context;
    private UIHeaderBarView mHeader;
    private PullToRefreshListView redpacket_list;
    private SubjectInfoImpl subjectInfoImpl;
    private Date grabStareTime;
    private MyGratuityAdapter myGratuityAdapter;

    private TextView details_tv;
    /**
     * redPacketMoney and redPacketMaxMoney hold server amounts in hundredths of a yuan.
     * loadRedpacketInfos writes them just before it calls initDetail, which divides them by 100
     * for display.
     */
    private int redPacketMoney;
    private int redPacketMaxMoney;
    private int redPacketPercent;
    /**
     * Chooses the summary's last clause: an "opened" notice when true, or the amount still missing
     * when false.
     */
    private boolean isGrabRedPacket;
    private int moduleid;

    /**
     * Set when a record request starts and cleared in its onFinish; both pull listeners ignore
     * gestures while it is true.
     */
    private boolean isLoading;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    /**
     * "down" means request page 1 and replace the rows, and "up" means request the stored page and
     * append. The response callback reads it again, which is only sound because isLoading stops it
     * from changing mid-request.
     */
    private String pullType = "down";
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy年MM月dd日HH点mm分", Locale.getDefault());

    /**
     * page is the next page to ask for on a pull-up; it is advanced only after a non-empty
     * response.
     */
    int pageSize = 10;
    int page = 1;

    private String url = "/api/wallet/GetGratuityRecordList";
    private String TAG = "loadRecords";

    private String url2 = "/api/wallet/GetRedPacketInfo";
    private String TAG2 = "loadRedpacketInfos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gratuity_record);
        context = this;

        // The subject extra is required: loadRecords, loadRedpacketInfos and initDetail all
        // dereference it. moduleid falls back to 0 when the extra is absent.
        subjectInfoImpl = (SubjectInfoImpl) getIntent().getSerializableExtra("subjectInfoImpl");
        moduleid = getIntent().getIntExtra("moduleid", 0);

        initView();
        initEvent();
        // The two requests run independently, so the summary and the list can appear in either
        // order.
        loadRedpacketInfos();
        loadRecords();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("打赏详情");

        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        redpacket_list = (PullToRefreshListView) findViewById(R.id.list_redpacket_record);
        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        details_tv = (TextView) findViewById(R.id.details_tv);

        myGratuityAdapter = new MyGratuityAdapter(context);
        myGratuityAdapter.setMyGratuity(false);
        redpacket_list.setAdapter(myGratuityAdapter);
    }

    private void initDetail() {
        // Converts hundredths to yuan, for example 10000 becomes 100.0.
        double redpacketmoney = redPacketMaxMoney / 100.0;
        String strDetails = "本研讨打赏金额已累计";
        double gratuitytotalmoney = redPacketMoney / 100.0;
        // The first figure is taken from the subject's own gratuitytotalmoney rather than from
        // redPacketMoney, using float division; for example 1250 becomes 12.5 before formatting
        // with 2 decimals.
        strDetails += Util.fromatNumber(subjectInfoImpl.gratuitytotalmoney / 100.0F, 2) + "元";
        // When redPacketMoney is zero, only the plain total sentence is shown, without bold spans.
        if (gratuitytotalmoney < 1e-08) {
            details_tv.setText(strDetails);
        } else {
            strDetails += ";其中供养红包娃娃的成长基金为";
            strDetails += Util.fromatNumber(((float) gratuitytotalmoney), 2) + "元";
            // The amount still missing in yuan; for example 100.00 - 40.00 gives 60.00.
            double difference = redpacketmoney - gratuitytotalmoney;

            // bold the amounts that follow each label, up to and including "元"
            int a1 = strDetails.indexOf("计");
            // a1+1 is the first digit after the label and a2+1 is just past "元". In
            // "本研讨打赏金额已累计12.50元", "计" is at index 9 and "元" at 15, so the span 10..16 covers
            // "12.50元".
            int a2 = strDetails.indexOf("元", a1);
            // The first "为" in the text is this label, because the earlier sentence contains none;
            // b2 is searched from b1 so it skips the first "元".
            int b1 = strDetails.indexOf("为");
            int b2 = strDetails.indexOf("元", b1);
            // These are set only in the not-opened branch and read only under the same condition.
            int c1 = -1;
            int c2 = -1;
            if (isGrabRedPacket) {
                strDetails += ";红包已开启;\n";
            } else {
                strDetails += ";距离抢红包成长基金还差" + Util.fromatNumber((float) difference, 2) + "元";
                // "差" appears only in this appended clause, so the span lands on the missing
                // amount.
                c1 = strDetails.indexOf("差");
                c2 = strDetails.indexOf("元", c1);
            }
            // The SpannableString is built only after the last append, because its text is fixed
            // once created and the span offsets index into that final string.
            SpannableString spanText = new SpannableString(strDetails);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), a1 + 1, a2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), b1 + 1, b2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (!isGrabRedPacket) {
                spanText.setSpan(new StyleSpan(Typeface.BOLD), c1 + 1, c2 + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            details_tv.setText(spanText);
        }
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                // Hides the keyboard from the focused view before the window goes away.
                View view = getCurrentFocus();
                if (view != null) {
                    Util.hideSoftInputWindow(GratuityRecordActivity.this, view);
                }
                GratuityRecordActivity.this.finish();
                GratuityRecordActivity.this.overridePendingTransition(
                        R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }
        });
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

    @Override
    public void onBackPressed() {
        // Back goes through the header button, so it gets the same keyboard hiding and exit
        // animation.
        mHeader.getButtonPrev().performClick();
    }

    private void loadRecords() {
        isLoading = true;
        // Captured as final for the callback: a pull-down always asks for page 1, and a pull-up
        // asks for the stored page.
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
                // With no records a refresh empties the list and shows the empty-result text, and
                // a pull-up keeps the rows and shows a "no more data" toast.
                int count = res.getIntValue("RecoedCount");
                if (count > 0) {
                    noResult_tv.setVisibility(View.GONE);
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                    }
                    // Trace: the first load requests 1 and stores 2; a pull-up requests 2 and
                    // stores 3; a pull-down requests 1 and stores 2 again.
                    page = requestPage + 1;
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // The PageData array is serialized back to JSON text and parsed into a list of
                    // record beans for the adapter.
                    ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON
                            .parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);

                    myGratuityAdapter.addAll(rs);
                    myGratuityAdapter.notifyDataSetChanged();
                } else {
                    if (pullType.equals("down")) {
                        myGratuityAdapter.clear();
                        myGratuityAdapter.notifyDataSetChanged();
                        // After an empty refresh the next pull-up starts from page 1 again.
                        page = 1;
                        noResult_tv.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh indicator and releases isLoading, so the next pull gesture is
                // accepted.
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
                JSONObject jo = new NetManager.JSONResult(response.body())
                        .getJSONObject("RedPacketInfo");
                // A response without RedPacketInfo leaves the summary text as it was.
                if (jo != null) {
                    // All fields are stored before initDetail runs, because it reads them.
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
}
