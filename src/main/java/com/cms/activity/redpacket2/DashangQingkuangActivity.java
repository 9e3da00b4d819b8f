/*
 * Shows who tipped a single reply or daily log entry, and loads those tip records page by page
 * from the wallet gratuity API. The runtime type of the Serializable extra replyInfoImpl sets
 * fromId to 1, 2, 3 or 8 and decides which ids, user name and tip count are read. dailyDate comes
 * from a separate extra. initData fills the summary texts, wires up pull-to-refresh and starts the
 * first load. loadRecords sends page, pageSize, dataId, toUserId, fromId and replyId, and adds
 * dailyDate only when fromId is 8. A pull down fetches page 1 and replaces the rows, while a pull
 * up fetches the stored next page and appends to them.
 */
package com.cms.activity.redpacket2;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.activity_daily.DialyChildBean;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket2.adapter.WeilingDashangQingkuangAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.bean.TaskReplyBean;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 打赏情况activity
 */
public class DashangQingkuangActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private ImageView close_iv;
    private PullToRefreshListView listView;
    private ProgressBar loading_progressbar;
    TextView tip1_tv, username_tv;
    /**
     * Either "down" or "up". It is read when the request is built and again when the response
     * arrives, to decide whether to clear the list first.
     */
    private String pullType = "down";
    WeilingDashangQingkuangAdapter itemAdapter;
    /**
     * Set when a request starts and cleared in onFinish. Pulls made while it is true do not start
     * a second request.
     */
    boolean isLoading;
    int pageSize = 10;
    /**
     * The next page a pull up will request. It only moves forward after a response that has
     * records.
     */
    int page = 1;

    /**
     * If the extra is missing or of another type, no branch in initData matches, and every id and
     * fromid stays at 0.
     */
    Object item;
    /**
     * replyid and dataid stay 0 for daily entries, which are identified by touserid and dailyDate
     * instead.
     */
    private int replyid = 0;
    private long dataid = 0;
    private int touserid, fromid;
    private String dailyDate;

    private String url = "/api/wallet/GetCmsGratuityRecordListJson";
    private String TAG = "loadRecords";

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_redpaket2_dashangqingkuang);

        // Read before initData runs, because initData branches on the runtime type of this object.
        item = getIntent().getSerializableExtra("replyInfoImpl");
        dailyDate = getIntent().getStringExtra("dailyDate");
        initView();
        initData();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("打赏详情");

        close_iv = (ImageView) findViewById(R.id.close_iv);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.VISIBLE);

        username_tv = (TextView) findViewById(R.id.username_tv);
        tip1_tv = (TextView) findViewById(R.id.tip1_tv);

        itemAdapter = new WeilingDashangQingkuangAdapter(this);
        listView.setAdapter(itemAdapter);

        mHeader.setOnButtonPrevClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initData() {
        String username = "";
        int globalno = 0;
        int number = 0;
        if (item instanceof TaskReplyBean.ReplyData) {
            TaskReplyBean.ReplyData infoImpl = (TaskReplyBean.ReplyData) item;
            replyid = infoImpl.getReplyId();
            dataid = infoImpl.taskId;
            username = infoImpl.getUserName();
            globalno = infoImpl.getGlobalNo();
            touserid = infoImpl.getUserId();
            number = infoImpl.getGratuityNumber();
            fromid = 1;
        } else if (item instanceof RequestReplyInfoImpl) {
            RequestReplyInfoImpl infoImpl = (RequestReplyInfoImpl) item;
            replyid = infoImpl.getId();
            dataid = infoImpl.getRequestId();
            username = infoImpl.getUsername();
            globalno = infoImpl.getGlobalNo();
            touserid = infoImpl.getUserId();
            number = infoImpl.gratuitynumber;
            fromid = 2;
        } else if (item instanceof SeekHelpReplyInfoImpl) {
            SeekHelpReplyInfoImpl infoImpl = (SeekHelpReplyInfoImpl) item;
            replyid = infoImpl.getId();
            dataid = infoImpl.getAskhelpid();
            globalno = infoImpl.getGlobalno();
            username = infoImpl.getUsername();
            touserid = infoImpl.getUserid();
            number = infoImpl.gratuitynumber;
            fromid = 3;
        }else if (item instanceof DialyChildBean.PageData) {
            DialyChildBean.PageData infoImpl = (DialyChildBean.PageData) item;
            touserid = infoImpl.getUserId();
            username = infoImpl.getUseName();
            number = infoImpl.getGratuityNumber();
            fromid = 8;
        }

        username_tv.setText(username);
        // The span colours everything from index 0 up to the first 的, which is the dailyDate
        // prefix, in opaque red (0xffff0000 is ARGB).
        if(item instanceof DialyChildBean.PageData){
            String text = dailyDate+"的日志被打赏"+number+"次";
            int i1 = text.indexOf("的");
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(0xffff0000),0,i1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tip1_tv.setText(spanText);
        }else{
            // For example, globalno 5 and number 3 give 的第5条回复被打赏3次.
            tip1_tv.setText("的第" + globalno + "条回复被打赏" + number + "次");
        }

        // Registered before the first loadRecords call, so pulls work as soon as the list can be
        // dragged.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullType = "down";

                // A pull that arrives while a request is running still updates pullType but starts
                // nothing. onFinish of the running request then calls onRefreshComplete.
                if (!isLoading)
                    loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                pullType = "up";

                if (!isLoading)
                    loadRecords();
            }
        });

        // The first load runs with pullType still "down", so it requests page 1.
        loadRecords();

    }

    NetManager netManager;

    private void loadRecords() {
        isLoading = true;

        // Example: after the first load, page is 2. A pull up requests 2 and, if it succeeds, sets
        // page to 3. A pull down requests 1 again and sets page back to 2.
        final int requestPage = pullType.equals("down") ? 1 : page;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + requestPage);
        params.put("pageSize", "" + pageSize);
        params.put("dataId", "" + dataid);
        params.put("toUserId", "" + touserid);
        params.put("fromId", "" + fromid);
        params.put("replyId", "" + replyid);

        if(fromid == 8)
            params.put("dailyDate", dailyDate);

        // A new NetManager is created on every call, and requests are tagged with TAG.
        netManager = new NetManager(this);
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                // The field name is read exactly as "RecoedCount". A count of 0 or less only shows
                // a toast, and the rows and page stay as they were.
                int count = res.getIntValue("RecoedCount");
                if (count > 0) {
                    // Clearing happens only after records arrive, so an empty refresh keeps the
                    // rows already shown.
                    if (pullType.equals("down")) {
                        itemAdapter.clear();
                    }

                    JSONArray ja = res.getJSONArrayData("PageData");
                    // The array is written back to JSON text and parsed again to turn it into
                    // typed RedPacketGratuityRecordBean objects.
                    ArrayList<RedPacketGratuityRecordBean> rs = (ArrayList<RedPacketGratuityRecordBean>) JSON.parseArray(
                            JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);
                    itemAdapter.addAll(rs);
                    itemAdapter.notifyDataSetChanged();
                    //尾递增
                    page = requestPage + 1;
                } else {
                    Toast.makeText(DashangQingkuangActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // Both pull directions are enabled once a request ends. The summary text is shown
                // and the spinner hidden, and isLoading is cleared last.
                listView.setMode(PullToRefreshBase.Mode.BOTH);

                tip1_tv.setVisibility(View.VISIBLE);
                loading_progressbar.setVisibility(View.GONE);

                listView.onRefreshComplete();
                isLoading = false;

            }
        });

    }
}
