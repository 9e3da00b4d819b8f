/*
 * Lists the rewards the user has given on one subject's red packet, with pull gestures to reload
 * or extend the list. It sums them into a status line that also counts the remaining grab chances.
 * onCreate takes the subject and module id from the arguments and makes the adapter, and
 * onCreateView binds the views, wires the pull listener and starts the first load. Each reply
 * updates the counters nHongbaoCount and gratuityRecordListSize and the adapter, and onFinish
 * derives the status text from those fields and the adapter rows. isLoading is set at request
 * start and cleared in onFinish, so a second request cannot start while one is pending.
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
import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.redpacket.adapter.MyGratuityAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDaShangFragment extends CommunityNotificationBaseFragment {
    String TAG = MyDaShangFragment.class.getSimpleName();

    private Context context;
    private SubjectInfoImpl subjectInfoImpl;
    private PullToRefreshListView gratuity_list;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private TextView status_tv;
    private MyGratuityAdapter myGratuityAdapter;

    private boolean isLoading;
    private int moduleid;
    private String pullType = "down";
    /**
     * nHongbaoCount holds the size of the last non-empty GrabRedPacketRecordList, and
     * gratuityRecordListSize the size of the last non-empty GratuityRecordList. Both keep their
     * old values when a reply lacks the array, and nGrabCount is their difference.
     */
    int nHongbaoCount = 0, nGrabCount, gratuityRecordListSize;// 可领取红包个数

    private String url = "/api/wallet/GetMyGrabRedPacketGratuityList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be present. A null bundle fails here, and a missing subject fails on the
        // first load.
        Bundle bundle = getArguments();
        subjectInfoImpl = (SubjectInfoImpl) bundle.getSerializable("subjectInfoImpl");
        moduleid = bundle.getInt("moduleid", 0);
        myGratuityAdapter = new MyGratuityAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dashang, container, false);
        gratuity_list = (PullToRefreshListView) view.findViewById(R.id.ask_detail_container);
        gratuity_list.setAdapter(myGratuityAdapter);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        status_tv = (TextView) view.findViewById(R.id.txt_collection_status);
        loading_progressbar.setVisibility(View.VISIBLE);
        initEvent();

        // The first load counts as a pull-down, so it replaces whatever the adapter holds.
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
     * Unlike the received-rewards fragment, it sends no user id to the same endpoint, only the red
     * packet id, the subject id and the module id.
     */
    private void loadGratuityRecords(final String pullType) {
        isLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("redPacketId", subjectInfoImpl.redpacketid + "");
        params.put("dataId", subjectInfoImpl.getId() + "");
        params.put("fromId", moduleid + "");
        NetManager netManager = new NetManager(getActivity());
        netManager.get(TAG, url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                if (code > 0) {

                    // Only the number of grab records is kept; the parsed beans themselves are not
                    // shown in the list.
                    JSONArray jas = res.getJSONArrayData("GrabRedPacketRecordList");
                    if (jas != null && jas.size() > 0) {
                        ArrayList<GrabRedPacketRecordBean> hongbaoResult = (ArrayList<GrabRedPacketRecordBean>) JSON
                                .parseArray(JSON.toJSONString(jas), GrabRedPacketRecordBean.class);
                        if (hongbaoResult != null) {
                            nHongbaoCount = hongbaoResult.size();
                        }
                    }

                    ArrayList<RedPacketGratuityRecordBean> allResult = new ArrayList<RedPacketGratuityRecordBean>();
                    ArrayList<RedPacketGratuityRecordBean> result = new ArrayList<RedPacketGratuityRecordBean>();
                    ArrayList<RedPacketGratuityRecordBean> tresult = null;
                    JSONArray ja = res.getJSONArrayData("GratuityRecordList");
                    JSONArray ja2 = res.getJSONArrayData("NoRedPacketRecordList");
                    // GratuityRecordList entries go first, then NoRedPacketRecordList entries.
                    // Only the first array's size feeds the grab-chance count.
                    if ((ja != null && ja.size() > 0) || (ja2 != null && ja2.size() > 0)) {
                        if (ja != null && ja.size() > 0) {
                            result = (ArrayList<RedPacketGratuityRecordBean>) JSON
                                    .parseArray(JSON.toJSONString(ja), RedPacketGratuityRecordBean.class);
                            allResult.addAll(result);
                            gratuityRecordListSize = result.size();
                        }
                        if (ja2 != null && ja2.size() > 0) {
                            tresult = (ArrayList<RedPacketGratuityRecordBean>) JSON
                                    .parseArray(JSON.toJSONString(ja2), RedPacketGratuityRecordBean.class);
                            allResult.addAll(tresult);
                        }
                        // A pull-down clears the adapter and then sets the merged rows, while a
                        // pull-up appends them after the rows already shown.
                        if (pullType.equals("down"))
                            myGratuityAdapter.clear();
                        if (allResult != null && allResult.size() > 0) {
                            if (pullType.equals("down")) {
                                myGratuityAdapter.setList(allResult);
                            } else {
                                myGratuityAdapter.addAll(allResult);
                            }
                        }
                        myGratuityAdapter.notifyDataSetChanged();
                        noResult_tv.setVisibility(View.GONE);
                    } else {
                        // If both arrays are empty, a pull-down empties the list. A pull-up keeps
                        // the earlier rows and shows the label only when none remain.
                        if (pullType.equals("down")) {
                            myGratuityAdapter.clear();
                            myGratuityAdapter.notifyDataSetChanged();
                        }
                        if (myGratuityAdapter.getCount() == 0) {
                            noResult_tv.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // A non-positive result code shows the no-result label without touching the
                    // rows or counters.
                    noResult_tv.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(context, "服务器错误", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                // Runs after either success or error, so the flag, spinner and refresh state are
                // reset on both outcomes. The status line is then rebuilt from the current rows
                // and counters.
                isLoading = false;
                loading_progressbar.setVisibility(View.INVISIBLE);
                gratuity_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                gratuity_list.onRefreshComplete();
                String strStatus = "我已打赏" + myGratuityAdapter.getCount() + "次、";
                strStatus += "总计打赏金额";
                int money = 0;
                // Amounts over all rows are summed, then divided by 100.0. Rows of 150 and 250
                // give 400 and then 4.0, which is passed to fromatNumber with two decimals.
                for (RedPacketGratuityRecordBean bean : myGratuityAdapter.getList()) {
                    money += bean.getMoney();
                }
                double dMoney = money / 100.0;
                String strMoney = Util.fromatNumber((float) dMoney, 2);
                strStatus += strMoney + "元、还有";
                // Grab chances are reward records minus grabbed packets, floored at 0 only in the
                // text. 5 rewards and 2 grabs show 3, while 1 and 3 give -2 and show 0.
                nGrabCount = gratuityRecordListSize - nHongbaoCount;
                strStatus += (nGrabCount >= 0 ? nGrabCount : 0) + "次抢红包机会";
                status_tv.setText(strStatus);
            }

        });

    }

}
