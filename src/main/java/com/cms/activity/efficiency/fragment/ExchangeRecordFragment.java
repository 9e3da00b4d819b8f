/*
 * Shows a paged list of exchange records fetched over XMPP. Pulling down reloads the list, and
 * reaching the last row or pulling up asks for the next page. Each load runs a
 * LoadMyEfficiencylist task: onPreExecute marks the fragment busy and, when paging, shows a
 * loading footer; the background step sends a TicketNewPacket for the current page and waits for
 * the reply that carries the same packet ID; onPostExecute replaces or extends the adapter rows
 * and rewrites the shared footer row. The listeners and the task share page, pullType, mIsLoading
 * and canPageIncrement, and a listener starts a new task only when none is running.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.ExchangeRecordsAdapter;
import com.cms.activity.utils.LoadingText;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;
import com.cms.xmpp.packet.model.EfficiencyExchangeInfo;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ExchangeRecordFragment extends Fragment {
    private Context context;

    private PullToRefreshListView listView;

    private ProgressBar progress_bar_pb;

    /**
     * Holds the most recently started task, so onDestroyView can cancel it.
     */
    LoadMyEfficiencylist loadMyEfficiencylist;

    /**
     * The 1-based page number sent in the next request. A pull-down resets it to 1.
     */
    private int page = 1;

    /**
     * Either "down" (replace all rows) or "up" (append after the current rows). It decides how
     * onPostExecute merges the result.
     */
    private String pullType = "down";

    ExchangeRecordsAdapter myefficiencylistAdapter;

    /**
     * Rows asked for per request. A reply shorter than this means there are no more pages.
     */
    private final int pageSize = 10;

    /**
     * A single footer row (itemType 1) that is reused for every load. Its loadingState and
     * loadingText are rewritten in place, and it is removed or re-added so that it always stays at
     * the end of the list.
     */
    EfficiencyExchangeInfo loadingItem;

    private ViewGroup noresultll;

    /**
     * True from onPreExecute until onPostExecute, so a second load cannot start while one is
     * running.
     */
    private boolean mIsLoading;

    /**
     * Set only after a non-empty page arrives and cleared when each load starts. Because of this,
     * a failed or empty load makes the next scroll-triggered load ask for the same page again
     * instead of skipping ahead.
     */
    private boolean canPageIncrement;

    TicketEfficiencydetailsInfo efficiencydetailsInfo;

    private int isdraw;

    /**
     * When true, the search filters below replace the default draw type in the request.
     */
    boolean isSearch = false;

    EfficiencyCycleInfo cycleInfo;
    int duihuanfangshiId;
    int zhongLeiId;
    String begintime;
    String endtime;
    String userids;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        BaseApplication app = (BaseApplication) BaseApplication
                .getInstance();
        this.efficiencydetailsInfo = app.efficiencydetailsInfo;
        // The arguments bundle must be present; otherwise the getInt call below throws. Keys that
        // are missing fall back to 0, false or null.
        Bundle b = getArguments();
        this.isdraw = b.getInt("isdraw");
        this.isSearch = b.getBoolean("isSearch");
        this.begintime = b.getString("begintime");
        this.endtime = b.getString("endtime");
        this.cycleInfo = (EfficiencyCycleInfo) b.getSerializable("cycleInfo");
        this.duihuanfangshiId = b.getInt("duihuanfangshiId");
        this.zhongLeiId = b.getInt("zhongLeiId");
        this.userids = b.getString("userids");
        this.loadingItem = new EfficiencyExchangeInfo();
        // itemType 1 is what marks this entry as the footer, as opposed to a record row.
        this.loadingItem.itemType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_effciendcys_exchangerecord, null);

        this.listView = (PullToRefreshListView)v.findViewById(R.id.scores_lv);
        this.progress_bar_pb = (ProgressBar)v.findViewById(R.id.progress_bar_pb);
        myefficiencylistAdapter = new ExchangeRecordsAdapter(context);
        listView.setAdapter(myefficiencylistAdapter);
        noresultll = (ViewGroup) v.findViewById(R.id.noresult_ll);
        TextView noResult_tv = (TextView) v.findViewById(R.id.noResult_tv);
        noResult_tv.setText("暂无数据");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the task stops onPostExecute from touching views that are being torn down.
        if (loadMyEfficiencylist != null) {
            loadMyEfficiencylist.cancel(true);
        }
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 设置下拉
                // The guard drops refreshes that arrive while a load is still running. The list's
                // own refreshing indicator is then only cleared by the running task's
                // onRefreshComplete.
                if (!mIsLoading) {
                    pullType = "down";
                    // Starting again at page 1 in "down" mode makes onPostExecute clear the
                    // adapter before adding the fresh rows.
                    page = 1;
                    loadMyEfficiencylist = new LoadMyEfficiencylist();
                    loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!mIsLoading) {
                    // Without a fresh non-empty page, page and pullType stay as they were. For
                    // example, after a failed page 3 the same page 3 is requested again.
                    if (canPageIncrement) {
                        page++;
                        pullType = "up";
                    }
                    loadMyEfficiencylist = new LoadMyEfficiencylist();
                    loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
                }
            }

        });


        setListOnLastItemVisibleListener();


        // The first load uses the defaults page 1 and "down". No listener has to fire for it to
        // start.
        loadMyEfficiencylist = new LoadMyEfficiencylist();
        loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);

    }

    private void setListOnLastItemVisibleListener() {
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This is the same paging logic as the pull-up listener. It becomes the main way
                // to load more pages once onPostExecute sets the mode to pull-from-start only.
                if (!mIsLoading) {
                    if (canPageIncrement) {
                        page++;
                        pullType = "up";
                    }
                    loadMyEfficiencylist = new LoadMyEfficiencylist();
                    loadMyEfficiencylist.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Boolean[0]);
                }
            }
        });
    }

    class LoadMyEfficiencylist extends
            AsyncTask<Boolean, Void, List<EfficiencyExchangeInfo>> {


        private PacketCollector collector;

        @Override
        protected void onPostExecute(List<EfficiencyExchangeInfo> result) {
            super.onPostExecute(result);
            listView.onRefreshComplete();
            progress_bar_pb.setVisibility(View.GONE);
            mIsLoading = false;
            // Pull-up gestures are switched off here, so further pages come from the
            // last-item-visible listener.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // A null result means no connection, a timeout or an error reply. The existing rows
            // stay as they are, and only the footer text changes, to a failure message.
            if (result == null) {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = "加载失败，点击重试";
            } else if (result.size() > 0) {
                canPageIncrement = true;
                // A down load swaps out every row. An up load first takes the footer out, so that
                // it can be added back after the new rows.
                if (pullType.equals("down"))
                    myefficiencylistAdapter.clear();
                else
                    myefficiencylistAdapter.remove(loadingItem);
                // Example: 7 rows returned with pageSize 10 gives the no-more text, while exactly
                // 10 rows gives the load-more prompt.
                if (result.size() < pageSize) {
                    Resources res = getResources();
                    if (res != null)
                        loadingItem.loadingText = res
                                .getString(R.string.list_nomore);
                } else {
                    loadingItem.loadingText = "点击加载更多";
                }
                loadingItem.loadingState = -1;
                myefficiencylistAdapter.addAll(result);
                myefficiencylistAdapter.add(loadingItem);
            } else {
                // For an empty "up" page, the footer stays in the list but now shows the no-more
                // text.
                if (pullType.equals("down"))
                    myefficiencylistAdapter.clear();
                loadingItem.loadingState = -1;
                loadingItem.loadingText = getResources().getString(
                        R.string.list_nomore);
            }
            myefficiencylistAdapter.notifyDataSetChanged();
            // The footer counts as a row, so this is only reached when no rows and no footer are
            // left, for example after a failed first load or an empty pull-down.
            if (myefficiencylistAdapter.getCount() <= 0) {
                noresultll.setVisibility(View.VISIBLE);
            }


        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            // Clearing this here means only a successful non-empty result can allow the next page
            // number.
            canPageIncrement = false;
            noresultll.setVisibility(View.GONE);
            // Only appended loads show the in-list loading footer. Pull-down loads rely on the
            // refresh header instead.
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(context);
                // The contains check prevents a second copy of the footer when a retry starts
                // while the footer is already in the list.
                if (!myefficiencylistAdapter.contains(loadingItem))
                    myefficiencylistAdapter.add(loadingItem);
                myefficiencylistAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected List<EfficiencyExchangeInfo> doInBackground(Boolean... booleen) {
            List<EfficiencyExchangeInfo> tickets = loadRemoteInfos();

            return tickets;
        }

        private List<EfficiencyExchangeInfo> loadRemoteInfos() {
            XmppManager xm = XmppManager.getInstance();
            // Connection state is checked only after this preparation call. If the check fails,
            // the method returns null.
            xm.xmppPreExecute(new XmppManager.XmppParams());


            if (xm.isConnected() && xm.isAuthenticated()) {
                XMPPConnection conn = xm.getConnection();
                TicketNewPacket packet = new TicketNewPacket();
                packet.isgetexchangelist = 1;
                EfficiencyExchangesInfo ticksInfo = new EfficiencyExchangesInfo();
                ticksInfo.page = page;
                ticksInfo.size = pageSize;
                ticksInfo.isdraw = isdraw;
                // Search conditions override the default draw type
                if (isSearch){
                    ticksInfo.cycleid = cycleInfo.cycleid;
                    ticksInfo.isdraw = duihuanfangshiId;
                    ticksInfo.producttypeid = zhongLeiId;
                    ticksInfo.userids = userids;
                }
                // The collector is created before the packet is sent, so a reply that arrives
                // quickly is still caught. Its filter matches only the reply carrying this
                // request's packet ID.
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));
                packet.efficiencyExchangesInfo = ticksInfo;
                IQ response = null;
                try {


                    conn.sendPacket(packet);
                    // This waits up to the configured reply timeout and gives null if no reply
                    // comes, which onPostExecute then shows as a failure.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        // Cancelling the collector on every path removes it from the connection
                        // after a reply, a timeout or an exception.
                        collector.cancel();
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());


                // Error replies are treated the same as no reply at all. A successful reply is
                // cast to TicketNewPacket, and its list is returned as it is.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    TicketNewPacket tpacket = (TicketNewPacket) response;
                    if (tpacket.efficiencyExchangesInfo != null) {

                        return tpacket.efficiencyExchangesInfo.exchangeInfos;
                    }
                }
            }
            return null;
        }
    }
}
