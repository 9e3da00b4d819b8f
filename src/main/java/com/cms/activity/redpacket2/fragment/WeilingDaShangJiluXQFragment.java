/*
 * Lists the gratuity records of one red packet in a pull-to-refresh list, fetching them page by
 * page from the wallet record endpoint. The packet id and frgtype come from the fragment arguments
 * in onCreate, and frgtype decides whether the user is sent as the sender or the receiver.
 * onCreateView starts the first load. Pull-down and query reload page 1 and replace the rows,
 * while pull-up appends the next page. Each load takes a new sequence number and callbacks from
 * older requests are dropped, so a query issued while a load is running replaces it.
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
import com.cms.activity.fragment.CustomTagDetailFragment;
import com.cms.activity.redpacket2.adapter.WeilingDaShangjiluXQAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class WeilingDaShangJiluXQFragment extends CommunityNotificationBaseFragment {
    private Context context;
    String TAG = CustomTagDetailFragment.class
            .getSimpleName();
    private PullToRefreshListView gratuity_list;
    private WeilingDaShangjiluXQAdapter myGrabRedPacketAdapter;
    private TextView noResult_tv;
    int frgtype;
    private int iuserid;
    private int redPacketId;
    private ProgressBar loading_progressbar;
    private boolean isLoading;
    private String pullType = "down";
    private String url = "/api/Wallet/GetCmsGratuityRecordListJson";
    int page = 1;
    /**
     * Incremented for each request. Only the callback whose captured seq matches the latest value
     * may change the list or clear isLoading.
     */
    private int requestSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments must supply frgtype and redPacketId; with no bundle this line throws.
        Bundle bundle = getArguments();
        frgtype = bundle.getInt("frgtype");
        redPacketId = bundle.getInt("redPacketId");
        iuserid = XmppManager.getInstance().getUserId();
        // The adapter is built here, before onCreateView attaches it to the list, and gets a copy
        // of frgtype.
        myGrabRedPacketAdapter = new WeilingDaShangjiluXQAdapter(getActivity());
        myGrabRedPacketAdapter.frgtype = frgtype;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_weiling_dashangjiluxq, container,
                false);
        gratuity_list = (PullToRefreshListView) view
                .findViewById(R.id.ask_detail_container);
        gratuity_list.setAdapter(myGrabRedPacketAdapter);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        initEvent();
        // The first load starts as soon as the view exists; modelid is still 0, so no fromId is
        // sent.
        loadGratuityRecords(pullType);
        return view;
    }

    private void initEvent() {
        gratuity_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
    }

    /**
     * Sent as fromId only when positive; it is set only through query.
     */
    private int modelid;

    /**
     * Unlike the pull handlers, this does not check isLoading. The new request gets a higher seq,
     * so the one already running is ignored when it returns.
     */
    public void query(int mid) {
        modelid = mid;
        pullType = "down";
        myGrabRedPacketAdapter.clear();
        myGrabRedPacketAdapter.notifyDataSetChanged();
        loading_progressbar.setVisibility(View.VISIBLE);
        loadGratuityRecords(pullType);
    }

    private void loadGratuityRecords(String pullType) {
        isLoading = true;
        final int seq = ++requestSeq;
        if (pullType.equals("down")) {
            page = 1;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pagesize", "10");
        params.put("page", "" + page);
        params.put("redPacketId", "" + redPacketId);
        if (modelid > 0) {
            params.put("fromId", "" + modelid);
        }
        // frgtype 1 lists records sent by the user, otherwise records received
        if (frgtype == 1) {
            params.put("userId", "" + iuserid);
        } else {
            params.put("toUserId", "" + iuserid);
        }
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Drops the response of a superseded request.
                if (seq != requestSeq) {
                    return;
                }
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    if (ja != null && ja.size() > 0) {
                        ArrayList<RedPacketGratuityRecordBean> result =
                                (ArrayList<RedPacketGratuityRecordBean>) JSON.parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);
                        if (pullType.equals("down")) {
                            myGrabRedPacketAdapter.clear();
                            myGrabRedPacketAdapter.setList(result);
                        } else {
                            myGrabRedPacketAdapter.addAll(result);
                        }
                        myGrabRedPacketAdapter.notifyDataSetChanged();
                        // page advances only after a non-empty page, so an empty result repeats
                        // the same page number on the next pull-up.
                        page++;
                    }

                } else {
                    // A non-positive result code on a pull-up is shown as "no more records"; on a
                    // reload it leaves the rows as they were.
                    if (pullType.equals("up")) {
                        Toast.makeText(getActivity(),
                                "已无更多", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                if (myGrabRedPacketAdapter.getCount() == 0) {

                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(getActivity(),
                        "服务器错误", Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onFinish() {
                // A stale request leaves isLoading and the spinner to the newer request's own
                // onFinish.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                // BOTH lets the user pull up for the next page once a load has finished.
                gratuity_list.setMode(PullToRefreshBase.Mode.BOTH);
                gratuity_list.onRefreshComplete();

            }
        });
    }
}
