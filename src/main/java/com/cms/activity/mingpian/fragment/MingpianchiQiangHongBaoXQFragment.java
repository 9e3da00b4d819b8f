/*
 * Loads the grab records for one red packet and lists them in a pull-to-refresh list with
 * descending numbers, adding placeholder rows for shares not yet grabbed. onCreate reads the
 * packet id and the not-grabbed count from the arguments, and onCreateView binds the views,
 * registers the pull listeners and starts the first load. A pull-down load resets to page 1, asks
 * for up to 1000 records, runs initIndex on the rows and replaces the adapter contents. A pull-up
 * load appends rows without renumbering them. The isLoading flag, set at the start of a request
 * and cleared in onFinish, keeps requests from overlapping.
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
import com.cms.activity.mingpian.adapter.QiangHongBaoXQAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingpianchiQiangHongBaoXQFragment extends CommunityNotificationBaseFragment {
    String TAG = CustomTagDetailFragment.class.getSimpleName();
    private Context context;
    private PullToRefreshListView gratuity_list;
    private boolean isLoading;

    private QiangHongBaoXQAdapter myGrabRedPacketAdapter;
    private String pullType = "down";
    private String url = "/api/Wallet/GetGrabRedPacketRecordList";
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private int redPacketId;
    private int iuserid;
    private int notGrab;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle args = getArguments();
        redPacketId = args.getInt("redPacketId");
        // notGrab is the number of placeholder rows that initIndex puts at the top of each
        // pull-down result.
        notGrab = args.getInt("notGrab");
        iuserid = XmppManager.getInstance().getUserId();
        myGrabRedPacketAdapter = new QiangHongBaoXQAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * page is the next page to request. It is reset to 1 by pull down and increased after each
     * non-empty successful response, so after the first load a pull up asks for page 2.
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
        // The first load uses the field's starting value "down", so it runs initIndex and starts
        // from page 1.
        loadGratuityRecords(pullType);
        return layout;
    }

    private void initEvent() {
        gratuity_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull made while a request is running is ignored. That request's
                        // onFinish then ends the refresh indicator.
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
     * The final parameter shadows the field, which fixes the pull type the callback acts on when
     * the request starts.
     */
    private void loadGratuityRecords(final String pullType) {
        isLoading = true;

        if (pullType.equals("down"))
            page = 1;

        HashMap<String, String> params = new HashMap<String, String>();
        // A page size of 1000 means one pull-down load normally returns every record in one
        // response.
        params.put("pagesize", "1000");
        params.put("page", page + "");
        params.put("redPacketId", redPacketId + "");
        params.put("userId", iuserid + "");


        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Only a positive result code counts as success. On failure, a toast is shown for
                // pull up only, and the rows stay as they were.
                if (code > 0) {
                    JSONArray ja = res.getJSONArrayData("PageData");
                    // If PageData is null or empty, initIndex is not called, the old rows are kept
                    // and page does not advance. A pull down that returns nothing therefore shows
                    // no placeholder rows either.
                    if (ja != null && ja.size() > 0) {
                        QiangHongBaoXQAdapter.DataBean tag = null;
                        List<QiangHongBaoXQAdapter.DataBean> result = new ArrayList<>();
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // A row that throws while being mapped is logged and dropped, and the
                            // rows after it are still added. A missing integer key reads as 0.
                            try {
                                tag = new QiangHongBaoXQAdapter.DataBean();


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


                                result.add(tag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (pullType.equals("down")) {
                            myGrabRedPacketAdapter.clear();
                            // initIndex must run before setList because it inserts rows and writes
                            // Index on every row. Rows appended by pull up skip this step, so
                            // their Index is not set here.
                            initIndex(result);
                            myGrabRedPacketAdapter.setList(result);
                        } else
                            myGrabRedPacketAdapter.addAll(result);
                        myGrabRedPacketAdapter.notifyDataSetChanged();
                        // page advances only after rows are received. A pull up past the end shows
                        // the toast and keeps page where it was.
                        page++;
                    }
                } else {
                    if (pullType.equals("up"))
                        Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT).show();
                }

                // The empty label is shown when the list is empty and hidden otherwise.
                if (myGrabRedPacketAdapter.getCount() == 0) {
                    noResult_tv.setVisibility(View.VISIBLE);
                } else {
                    noResult_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // An error only shows a toast. The list, page and placeholders keep their values.
                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after success or error, so the flag, the progress bar and
                // the pull indicator are reset either way.
                isLoading = false;
                loading_progressbar.setVisibility(View.GONE);
                gratuity_list.setMode(PullToRefreshBase.Mode.BOTH);
                gratuity_list.onRefreshComplete();
            }
        });
    }

    // Prepends placeholder entries for packets not yet grabbed, then numbers all entries in descending order.
    private void initIndex(List<QiangHongBaoXQAdapter.DataBean> result) {
        // Each placeholder is inserted at position 0, so all of them end up ahead of the fetched
        // records. Placeholders have notGrab set and no record fields.
        for (int i = 0; i < notGrab; i++) {
            QiangHongBaoXQAdapter.DataBean bean = new QiangHongBaoXQAdapter.DataBean();
            bean.notGrab = true;
            result.add(0, bean);
        }
        // Numbering counts down from the list size to 1. For example, with notGrab = 2 and 3
        // records the list has 5 rows: the two placeholders get 5 and 4, and the records get 3, 2
        // and 1.
        for (int i = 0; i < result.size(); i++) {
            QiangHongBaoXQAdapter.DataBean bean = result.get(i);
            bean.Index = result.size() - i;
        }
    }
}
