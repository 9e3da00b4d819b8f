/*
 * Lists phone contacts read by a local cache task, after a search row at the top, and marks a
 * contact's add button as pressed when a broadcast gives its index. onViewCreated registers that
 * receiver and the click handler, then starts the cache load, whose result goes through setPhones;
 * setPhones can also be called from outside to replace the list. Contacts with a positive userid
 * are always listed, while the others are grouped by display name so that later duplicates fold
 * into the first contact with that name.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.activity.sea.adapter.SeaPhoneFriendsAdapter2;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendPhonesFromCacheTask;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机联系人2
 */
public class SeaPhoneFriendsFragment extends SeaBaseFragment {

    private PullToRefreshStickyListView listView;
    private SeaPhoneFriendsAdapter2 seaPhoneFirendsAdapter;// 通讯录适配器
    private ViewGroup noresultll;// 没有搜索结果。
    private ProgressBar progress_bar_pb;
    private Context context;
    private boolean isLoading;
    private LoadFriendPhonesFromCacheTask loadFriendPhonesFromCacheTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context was set in onAttach, which runs before onCreate, so the adapter gets the host
        // activity.
        seaPhoneFirendsAdapter = new SeaPhoneFriendsAdapter2(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sea_phonefirends, null);

        listView = (PullToRefreshStickyListView) view
                .findViewById(R.id.listview_newfirends);
        listView.getRefreshableView().setAreHeadersSticky(false);
        // Pulling is turned off; the list is filled only by setPhones.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        progress_bar_pb = (ProgressBar) view.findViewById(R.id.progress_bar_pb);
        progress_bar_pb.setVisibility(View.GONE);
        listView.setAdapter(seaPhoneFirendsAdapter);
        noresultll = (ViewGroup) view.findViewById(R.id.noresult_ll);
        ((TextView) view.findViewById(R.id.noResult_tv)).setText("暂无联系人");
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // 注册好友通讯录刷新广播
        List<String> actions = new ArrayList<String>();
        actions.add("com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION");
        new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // extraData is an adapter index in which index 0 is the search row; that contact's
                // isPressAddBtn is set to 1 and the rows are redrawn.
                if (action.equals("com.cms.activity.sea.ACTION_REFRESH_PHONEFRIEND_POSITION")) {
                    Serializable o = intent
                            .getSerializableExtra("extraData");
                    if (o != null) {
                        Integer n = (Integer) o;
                        SeaFriendAddressInfo info = seaPhoneFirendsAdapter
                                .getItem(n);
                        info.isPressAddBtn = 1;
                        seaPhoneFirendsAdapter.notifyDataSetChanged();
                    }
                }

            }
        }).regist(actions);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions run one ahead of adapter indexes. Only the viewType 1 search row
                // reacts, by asking the host activity to show its search view.
                SeaFriendAddressInfo info = seaPhoneFirendsAdapter.getItem(position - 1);
                if(info.viewType == 1) {
                    ((SeaPhoneFriendsActivity)context).showSearchView();
                }
            }
        });

        // Started after the receiver and click handler are set up, so the list is ready to react
        // once the contacts arrive.
        loadRemoteData();
    }

    /**
     * 设置手机联系人
     */
    public void setPhones(List<SeaFriendAddressInfo> result) {
        // The display name is name, or realname if name is empty. A contact with a userid above 0
        // is always kept. Otherwise the first contact with a given name is kept and later ones are
        // added to its sameNameAddressInfos; for example, two unregistered "Li" entries show as
        // one row holding the second. A contact whose display name is null is dropped.
        if (result != null && seaPhoneFirendsAdapter != null) {
            List<SeaFriendAddressInfo> rs = new ArrayList<SeaFriendAddressInfo>();
            Map<String, SeaFriendAddressInfo> sm = new HashMap<String, SeaFriendAddressInfo>();

            for (SeaFriendAddressInfo info : result) {
                String iname;
                if (Util.isNullOrEmpty(info.name)) {
                    iname = info.realname;
                } else {
                    iname = info.name;
                }
                if (info.userid > 0) {
                    rs.add(info);
                } else {
                    if (iname != null) {
                        if (sm.containsKey(iname)) {
                            SeaFriendAddressInfo i = sm.get(iname);
                            i.sameNameAddressInfos.add(info);
                        } else {
                            sm.put(iname, info);
                            rs.add(info);
                        }
                    }
                }
            }
            // Rebuilds the list with the viewType 1 search row first, followed by the filtered
            // contacts in input order.
            seaPhoneFirendsAdapter.clear();
            SeaFriendAddressInfo item1 = new SeaFriendAddressInfo();
            item1.viewType = 1;
            seaPhoneFirendsAdapter.add(item1);
            seaPhoneFirendsAdapter.addAll(rs);
            seaPhoneFirendsAdapter.notifyDataSetChanged();
        }
        // A count below 2 means nothing but the search row, or an empty adapter, so the
        // empty-result view is shown. This check also runs when result is null.
        if (seaPhoneFirendsAdapter.getCount() < 2) {
            noresultll.setVisibility(View.VISIBLE);
        } else {
            noresultll.setVisibility(View.GONE);
        }
    }

    public List<SeaFriendAddressInfo> getPhones() {
        // Returns the adapter's list, including the search row at index 0.
        return seaPhoneFirendsAdapter.getList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /***
     * 此方法仅从本地获取数据库 。不从远程获取
     */
    private void loadRemoteData() {
        // Only onSuccess is overridden, and its result goes straight to setPhones.
        loadFriendPhonesFromCacheTask = new LoadFriendPhonesFromCacheTask(getActivity(),
                new BaseSeaAsyncTask.OnRequestEvent<List<SeaFriendAddressInfo>>() {

                    @Override
                    public void onSuccess(List<SeaFriendAddressInfo> result) {
                        setPhones(result);
                    }

                });
        loadFriendPhonesFromCacheTask.request();
    }

}
