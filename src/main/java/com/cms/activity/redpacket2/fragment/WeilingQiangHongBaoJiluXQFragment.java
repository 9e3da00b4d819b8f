/*
 * Lists the grabs of one red packet. The packet is chosen by the redPacketId and notGrab
 * arguments, and the current user's id comes from XmppManager. Loads run through
 * loadGratuityRecords, which runs once when the view is created and again on pull-down or pull-up;
 * the isLoading flag blocks a pull while a request is pending. A "down" load resets to page 1,
 * pads the result with one placeholder row per unclaimed share and numbers the rows before
 * replacing the list. An "up" load appends the next page unchanged, and after each load both pull
 * directions are enabled.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.CustomTagDetailFragment;
import com.cms.activity.redpacket2.adapter.WeilingQiangHongBaoJiluXQAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeilingQiangHongBaoJiluXQFragment extends CommunityNotificationBaseFragment {
    private Context context;
    String TAG = CustomTagDetailFragment.class.getSimpleName();
    /**
     * Id of the current user, sent as userId with each request.
     */
    private int iuserid;
    private int redPacketId;
    /**
     * Number of shares not yet grabbed; initIndex adds this many placeholder rows on each refresh.
     */
    private int notGrab;
    private PullToRefreshListView gratuity_list;
    private ProgressBar loading_progressbar;
    private TextView noResult_tv;
    private boolean isLoading;
    private String pullType = "down";

    private WeilingQiangHongBaoJiluXQAdapter myGrabRedPacketAdapter;
    private String url = "/api/Wallet/GetGrabRedPacketRecordList";
    /**
     * Next page to request; a pull-down sets it to 1, and it advances only after a page with rows,
     * so a pull-up asks for the next 1000 records.
     */
    int page = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle; a missing key reads as 0 through
        // getInt, which for notGrab means no placeholder rows.
        Bundle bundle = getArguments();
        redPacketId = bundle.getInt("redPacketId");
        notGrab = bundle.getInt("notGrab");

        XmppManager xmppManager = XmppManager.getInstance();
        iuserid = xmppManager.getUserId();

        // Made once per fragment instance and attached to each new list view in onCreateView.
        myGrabRedPacketAdapter = new WeilingQiangHongBaoJiluXQAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context=activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weiling_dashangxq, container, false);
        gratuity_list = (PullToRefreshListView) view.findViewById(R.id.ask_detail_container);
        gratuity_list.setAdapter(myGrabRedPacketAdapter);

        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        // Visible during the first load; onFinish hides it.
        loading_progressbar.setVisibility(View.VISIBLE);

        initEvent();
        // The first load always runs as "down", so placeholders and numbering apply from the
        // start.
        loadGratuityRecords(pullType);

        return view;
    }

    private void initEvent() {

        gratuity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulls are ignored while a load runs, and pullType changes only when a load
                // actually starts.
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
    }

    private void loadGratuityRecords(final String pullType){

        isLoading = true;
        if (pullType.equals("down")) {
            page = 1;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for up to 1000 records in a single page.
        params.put("pagesize", "1000");
        params.put("page", "" + page);
        params.put("redPacketId", "" + redPacketId);
        params.put("userId", "" + iuserid);

        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int result = res.getResult();
                if (result > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        List<WeilingQiangHongBaoJiluXQAdapter.DataBean> result1 = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // Each record is parsed in its own try block, so a record that fails
                            // to parse is skipped and the rest are still shown.
                            try {
                                WeilingQiangHongBaoJiluXQAdapter.DataBean tag = new WeilingQiangHongBaoJiluXQAdapter.DataBean();
                                tag.GrabRedPacketRecordId = jo.getIntValue("GrabRedPacketRecordId");
                                tag.UserId = jo.getIntValue("UserId");
                                tag.RealName = jo.getString("RealName");
                                tag.Sex = jo.getIntValue("Sex");
                                tag.Avatar = jo.getString("Avatar");

                                tag.FromId = jo.getIntValue("FromId");
                                tag.DataId = jo.getIntValue("DataId");
                                tag.RedPacketId = jo.getIntValue("RedPacketId");
                                tag.CreateTime = jo.getString("CreateTime");
                                tag.Money = jo.getIntValue("Money");
                                tag.RootId = jo.getIntValue("RootId");
                                result1.add(tag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Only a refresh gets placeholders and numbering; appended pages are added
                        // without Index being set here.
                        if (pullType.equals("down")) {
                            myGrabRedPacketAdapter.clear();
                            initIndex(result1);
                            myGrabRedPacketAdapter.setList(result1);
                        } else {
                            myGrabRedPacketAdapter.addAll(result1);

                        }

                        myGrabRedPacketAdapter.notifyDataSetChanged();
                        page++;
                    }
                } else {
                    // A non-positive result code on a pull-up counts as the end of the data and
                    // shows a short toast; on a pull-down the list is simply left as it was.
                    if (pullType.equals("up")) {
                        Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT).show();
                    }
                }
                // The empty-state text is shown while the list is empty and hidden once a load
                // brings rows.
                if (myGrabRedPacketAdapter.getCount() == 0) {
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Only a toast: page stays put, and onFinish still clears isLoading, so the next
                // pull retries.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or error, which releases the guard that the pull listeners
                // check.
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                // Both pull directions are enabled once a load ends, so a pull-up is how the next
                // page is requested here.
                gratuity_list.setMode(PullToRefreshBase.Mode.BOTH);
                gratuity_list.onRefreshComplete();
            }
        });
    }

    // Prepends placeholder rows for the unclaimed shares, then numbers all rows in descending order
    private void initIndex(List<WeilingQiangHongBaoJiluXQAdapter.DataBean> result1) {
        // Each placeholder is inserted at position 0, so all placeholders end up ahead of every
        // record.
        for(int i=0;i<notGrab;i++){
            WeilingQiangHongBaoJiluXQAdapter.DataBean bean = new WeilingQiangHongBaoJiluXQAdapter.DataBean();
            bean.notGrab = true;
            result1.add(0, bean);
        }
        // Example: with notGrab 2 and 3 records the list holds 5 rows, numbered 5 and 4 for the
        // placeholders and then 3, 2 and 1 for the records; with notGrab 0 only the numbering
        // happens.
        for(int i=0;i<result1.size();i++){
            WeilingQiangHongBaoJiluXQAdapter.DataBean bean = result1.get(i);
            bean.Index = result1.size()-i;
        }
    }
}
