/*
 * Fetches gratuity records for one red packet from a wallet endpoint and shows them ten per page
 * in a pull-to-refresh list. onCreate reads the fragment arguments and builds the adapter, and
 * onCreateView binds the views, registers the pull listeners and starts the first load. Each load
 * either replaces the adapter's rows (pull down) or appends to them (pull up), then moves the page
 * counter forward. The isLoading flag is set when a request starts and cleared in onFinish, and
 * the pull listeners check it so two requests cannot overlap.
 */
package com.cms.activity.mingpian.fragment;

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
import com.cms.activity.mingpian.adapter.DaShangXQAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingpianchiDaShangXQFragment extends CommunityNotificationBaseFragment {
    String TAG = CustomTagDetailFragment.class.getSimpleName();
    private Context context;
    private PullToRefreshListView gratuity_list;
    private boolean isLoading;

    private DaShangXQAdapter myGrabRedPacketAdapter;
    private String pullType = "down";
    private String url = "/Api/Wallet/GetCardGratuityRecordListJson";
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private int redPacketId;
    private int iuserid;
    int frgtype;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The arguments are read before super.onCreate. frgtype decides which user parameter the
        // query sends, and it is also copied to the adapter.
        Bundle args = getArguments();
        frgtype = args.getInt("frgtype");
        redPacketId = args.getInt("redPacketId");
        iuserid = XmppManager.getInstance().getUserId();
        // The adapter is created here, before any view exists, so that onCreateView can attach it
        // straight away.
        myGrabRedPacketAdapter = new DaShangXQAdapter(getActivity());
        myGrabRedPacketAdapter.frgtype = frgtype;
        super.onCreate(savedInstanceState);
    }

    /**
     * page is the next page number to request. It is reset to 1 by a down load and increased after
     * each non-empty successful response. For example, after the first load returns 10 rows, page
     * is 2, and a pull up asks for page 2.
     */
    int page = 1;


    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_mingpianchi_dashangxq, container, false);
        gratuity_list = (PullToRefreshListView) layout.findViewById(R.id.ask_detail_container);
        gratuity_list.setAdapter(myGrabRedPacketAdapter);

        noResult_tv = (TextView) layout.findViewById(R.id.noResult_tv);
        loading_progressbar = (ProgressBar) layout.findViewById(R.id.loading_progressbar);
        initEvent();
        // The first load uses the field's initial value "down", so it starts from page 1 and fills
        // an empty adapter.
        loadGratuityRecords(pullType);
        return layout;
    }

    private void initEvent() {
        gratuity_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull that arrives during a request is ignored. The refresh indicator
                        // is then cleared by the running request's onFinish.
                        if (!isLoading) {
                            pullType = "down";
                            loadGratuityRecords(pullType);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!isLoading) {
                            pullType = "up";
                            loadGratuityRecords(pullType);
                        }
                    }

                });
    }

    /**
     * The final parameter shadows the field, so the callback acts on the pull type the request
     * started with, even if the field changes before the response arrives.
     */
    private void loadGratuityRecords(final String pullType) {
        isLoading = true;

        if (pullType.equals("down"))
            page = 1;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pagesize", "10");
        params.put("page", page + "");
        params.put("redPacketId", redPacketId + "");
        // When frgtype is 1, the current user's id is sent as userId. Any other value sends it as
        // toUserId.
        if (frgtype == 1)
            params.put("userId", iuserid + "");
        else
            params.put("toUserId", iuserid + "");


        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Only a positive result code counts as success. A failed code shows a toast on
                // pull up and leaves the rows unchanged on pull down.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // If PageData is null or empty, neither the adapter nor page changes, so the
                    // next pull up requests the same page again.
                    if (ja != null && ja.size() > 0) {
                        DaShangXQAdapter.DataBean tag = null;
                        List<DaShangXQAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // The try wraps one row at a time. A row that throws is logged and
                            // skipped, and the other rows are kept. fastjson's getIntValue returns
                            // 0 when a key is missing.
                            try {
                                tag = new DaShangXQAdapter.DataBean();


                                tag.RecordId = jo.getIntValue("RecordId");

                                tag.RootId = jo.getIntValue("RootId");


                                tag.UserId = jo.getIntValue("UserId");


                                tag.RealName = jo.getString("RealName");


                                tag.ToUserId = jo.getIntValue("ToUserId");


                                tag.ToRealName = jo.getString("ToRealName");


                                tag.Money = jo.getIntValue("Money");


                                tag.RedPacketMoney = jo.getIntValue("RedPacketMoney");


                                tag.CreateTime = jo.getString("CreateTime");


                                tag.RedPacketId = jo.getIntValue("RedPacketId");

                                tag.GrabTime = jo.getString("GrabTime");


                                tag.Sex = jo.getIntValue("Sex");

                                tag.Avatar = jo.getString("Avatar");


                                tag.Explain = jo.getIntValue("Explain");


                                tag.ToSex = jo.getIntValue("ToSex");


                                tag.ToAvatar = jo.getString("ToAvatar");


                                result.add(tag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A pull down discards the old rows before setting the new page. A pull up
                        // appends to what is already shown.
                        if (pullType.equals("down")) {
                            myGrabRedPacketAdapter.clear();
                            myGrabRedPacketAdapter.setList(result);
                        } else
                            myGrabRedPacketAdapter.addAll(result);
                        myGrabRedPacketAdapter.notifyDataSetChanged();
                        // page advances only after rows were received. A pull up on the last page
                        // therefore re-requests that page rather than skipping past it.
                        page++;
                    }
                } else {
                    if (pullType.equals("up"))
                        Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT).show();
                }

                // The empty label is shown while the list is empty and hidden once it has records.
                if (myGrabRedPacketAdapter.getCount() == 0) {
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network or server error only shows a toast. The adapter and page keep their
                // values.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after onSuccess or onError, so the loading flag and the
                // refresh indicator are reset in both cases.
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                // Both pull directions are enabled after every request, whatever the outcome.
                gratuity_list.setMode(PullToRefreshBase.Mode.BOTH);
                gratuity_list.onRefreshComplete();
            }
        });
    }
}
