/*
 * Shows a paged list of member news fetched over XMPP, with pull-down refresh and further pages
 * loaded when the last row shows or the footer is tapped. Each load is a new LoadMemberNewsTask:
 * onPreExecute picks the id bound from the current rows, doInBackground sends a GET
 * MemberNewsPacket and waits for the reply with the same packet id, and onPostExecute merges the
 * rows into the adapter. The shared loadingItem is a footer row (itemType 1) kept at the end of
 * the adapter list, and new rows go in just before it. isLoading, set in onPreExecute and cleared
 * in onPostExecute, stops most triggers from starting overlapping loads.
 */
package com.cms.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.fragment.CorpMemberNewsSearchFragment;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.MemberNewsAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MemberNewsPacket;
import com.cms.xmpp.packet.model.MemberNewInfo;
import com.cms.xmpp.packet.model.MemberNewsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MemberNewsFragment extends Fragment {
    private ProgressBar loading_progressbar;
    private TextView noResult_tv;
    private MemberNewsAdapter memberNewsAdapter;
    private PullToRefreshListView refreshListView;
    private LoadMemberNewsTask loadMemberNewsTask;
    /**
     * Search filters; when null the request carries no keyword, industry or region.
     */
    private CorpMemberNewsSearchFragment.Conditions conditions;
    /**
     * One footer row reused across loads; its loadingState and loadingText drive what the footer
     * shows, and itemType 1 tells it apart from news rows.
     */
    private MemberNewInfo loadingItem;
    /**
     * 是否加载数据
     */
    private boolean isLoading;
    /**
     * 每页的条数
     */
    private int nums = 10;

    /**
     * 动作类型 down,up
     */
    private String pullType = "down";
    private int userId;
    private int moduleId;

    public MemberNewsFragment() {

    }

    /**
     * Search conditions are not set here; onCreate reads them from the arguments Bundle.
     */
    public static MemberNewsFragment getInstance(int moduleid, int userId) {
        MemberNewsFragment f = new MemberNewsFragment();
        f.userId = userId;
        f.moduleId = moduleid;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Conditions arrive serialized under the key conditions; without arguments the first load
        // is unfiltered.
        Bundle args = this.getArguments();
        if (args != null) {
            this.conditions = (CorpMemberNewsSearchFragment.Conditions) args.getSerializable("conditions");
        }
        memberNewsAdapter = new MemberNewsAdapter(getActivity());
        // Created once so the task can remove and re-add the same object by reference.
        loadingItem = new MemberNewInfo();
        loadingItem.itemType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_membernews_list, container, false);
        noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.pulllistview_ask);
        // Only pull from the start is enabled, so later pages come from the last-item listener and
        // the footer button.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setAdapter(memberNewsAdapter);
        loading_progressbar.setVisibility(View.GONE);
        initEvent();
        return v;
    }

    private void initEvent() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Ignored while a load runs, so two refreshes don't both reset the list.
                if (!isLoading) {
                    pullType = "down";
                    loadMemberNews();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullType = "up";
                loadMemberNews();
            }
        });
        refreshListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position to get the adapter index; the footer row
                // (itemType 1) opens nothing.
                MemberNewInfo item = memberNewsAdapter.getItem(position - 1);
                if (item.itemType != 1) {
                    Intent intent = new Intent();
                    // Opens the item in the web view activity, identified by its enterprise id and
                    // news id.
                    intent.putExtra("moduleid", 120);
                    intent.putExtra("id", item.getEnterpriseid());
                    intent.putExtra("newsid", item.getNewsid());
                    intent.setClass(getActivity(), ShowWebViewActivity.class);
                    startActivity(intent);
                }
            }
        });
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }

    /**
     * Drops every row but the footer, cancels any running task and starts a first-page load with
     * the new filters.
     */
    public void query(CorpMemberNewsSearchFragment.Conditions conditions) {
        this.conditions = conditions;
        pullType = "down";
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar.setVisibility(View.GONE);
        resetAdapterList();
        memberNewsAdapter.notifyDataSetChanged();
        // A cancelled AsyncTask does not reach onPostExecute, so the old task cannot write its
        // rows into the reset list.
        if (loadMemberNewsTask != null) {
            loadMemberNewsTask.cancel(true);
        }
        loadMemberNews();
    }

    /**
     * Removes the footer as well; the next down load puts it back through resetAdapterList.
     */
    public void clearData(){
        memberNewsAdapter.clear();
        memberNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the default pullType down, so minid is 0 and the list is rebuilt.
        loadMemberNews();
    }

    /**
     * An AsyncTask instance runs only once, so each load needs a new one; the latest is kept so
     * query can cancel it.
     */
    private void loadMemberNews() {
        loadMemberNewsTask = new LoadMemberNewsTask();
        loadMemberNewsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    private class LoadMemberNewsTask extends AsyncTask<String, Void, List<MemberNewInfo>> {
        /**
         * Captured on the UI thread in onPreExecute, before doInBackground reads it on a worker
         * thread.
         */
        private int minid;

        @Override
        protected void onPreExecute() {
            isLoading = true;
            minid = getMinId();
            // The footer is removed first so it is never listed twice; an up load re-adds it at
            // the end with loading text, while a down load leaves it out until onPostExecute
            // resets the list.
            memberNewsAdapter.remove(loadingItem);
            noResult_tv.setVisibility(View.GONE);
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(getActivity());
                memberNewsAdapter.add(loadingItem);
            }
            memberNewsAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MemberNewInfo> memberNewInfo) {
            isLoading = false;
            // The fragment may have been detached while the request ran; isLoading is cleared
            // before this check so later loads are not blocked.
            if (getActivity() == null) {
                return;
            }
            refreshListView.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            if (pullType.equals("down")) {
                // A refresh drops all rows and leaves only the footer, so the insert below starts
                // at index 0.
                resetAdapterList();
            }
            if (memberNewInfo != null && memberNewInfo.size() > 0) {
                // Inserts before the last element, the footer, keeping it at the end. Example: 5
                // rows plus the footer give a count of 6, so the new page goes in at index 5.
                memberNewsAdapter.getList().addAll(memberNewsAdapter.getCount() - 1, memberNewInfo);
                // A page shorter than nums (10) means the server has no more: 7 rows show the
                // no-more text, a full 10 show the load-more prompt. Both set loadingState to -1.
                if (memberNewInfo.size() < nums) {
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
                } else {
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = "点击加载更多";
                }
            } else {
                // An empty result with only the footer left means nothing to show, so the footer
                // goes too and the no-result text appears below.
                if (memberNewsAdapter.getCount() == 1) {
                    memberNewsAdapter.clear();
                } else {
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = getActivity().getResources().getString(R.string.list_nomore);
                }
            }
            memberNewsAdapter.notifyDataSetChanged();
            // A count above one means at least one news row besides the footer.
            if (memberNewsAdapter.getCount() > 1) {
                noResult_tv.setVisibility(View.GONE);
            } else {
                noResult_tv.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(memberNewInfo);
        }

        @Override
        protected List<MemberNewInfo> doInBackground(String... params) {
            // Prepares the shared connection; without a connected, authenticated session the task
            // returns null, which onPostExecute handles like an empty page.
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(xmppParams);
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                return null;
            }
            XMPPConnection connection = xmppManager.getConnection();
            MemberNewsInfo info = new MemberNewsInfo();
            info.setNums(nums);
            info.setMinid(minid);
            if (conditions != null) {
                info.setKeyword(conditions.keyword);
                info.setIndustryId(conditions.hangye);
                // Province and city are converted to strings for the request.
                info.setSheng(conditions.sheng + "");
                info.setShi(conditions.shi + "");
            }
            MemberNewsPacket packet = new MemberNewsPacket();
            packet.setType(IQ.IqType.GET);
            packet.addItem(info);
            // The collector is registered before sending so the reply, matched by packet id, is
            // not missed; finally cancels it on every path.
            PacketCollector mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            try {
                connection.sendPacket(packet);
                // nextResult gives null once the reply timeout passes, which falls through to the
                // null return.
                IQ response = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    packet = (MemberNewsPacket) response;
                    if (packet.getItems().size() > 0) {
                        List<MemberNewsInfo> items = packet.getItems();
                        if (items.size() > 0) {
                            // Only the first MemberNewsInfo in the reply is used; its member news
                            // list becomes the page.
                            return items.get(0).getMemberNewInfo();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            return null;
        }

        /**
         * A down load returns 0. An up load returns the smallest news id among news rows, e.g. ids
         * 57, 42 and 50 give 42, or Integer.MAX_VALUE if there are none.
         */
        private int getMinId() {
            int minId;
            if (pullType.equals("down")) {
                minId = 0;
            } else {// 加载更多，获取小的id
                minId = Integer.MAX_VALUE;
                List<MemberNewInfo> memberNewsInfo = memberNewsAdapter.getList();
                for (MemberNewInfo t : memberNewsInfo) {
                    if (t.itemType != 1) {// 加载更多与刷新的item不需要进行判断
                        minId = Math.min(minId, t.getNewsid());
                    }
                }
            }
            return minId;
        }
    }

    /**
     * 重置Adapter的数据
     */
    private void resetAdapterList() {
        // The footer fields are reset because an earlier load may have left the idle state with
        // no-more or load-more text.
        memberNewsAdapter.clear();
        loadingItem.itemType = 1;
        loadingItem.loadingState = 0;
        loadingItem.loadingText = LoadingText.getLoadingText(getActivity());
        memberNewsAdapter.add(loadingItem);
    }

    /**
     * 设置列表进度条点击事件
     */
    private void setProgressBarClickListener() {
        memberNewsAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

            @Override
            public void onLoadingBtnClick() {
                // isLoading is set here at once, so a second tap before onPreExecute runs does
                // nothing.
                if (!isLoading) {
                    isLoading = true;
                    pullType = "up";// 加载更多
                    loadMemberNews();
                }
            }
        });
    }

    /**
     * 设置滚动到列表最后一项监听事件
     */
    private void setListOnLastItemVisibleListener() {
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isLoading) {
                    pullType = "up";// 加载更多
                    loadMemberNews();
                }
            }
        });
    }
}
