/*
 * Shows the current user's cards in a pull-to-refresh list loaded over XMPP. Every resume and
 * every pull runs queryRemoteResponsiveInfos. It sends a GET CardPacket on a worker thread and
 * waits for the reply with the same packet ID. It then switches to the UI thread to pass the list
 * to the adapter and to choose between the list and the empty-state views. mIsLoading is shared by
 * the worker and the UI callbacks so that a second query cannot start while one is running.
 * Tapping a row opens ShowCardActivity with that card as JSON, and the add layout opens the upload
 * screen.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.adapter.CorpCardAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardPacket;
import com.cms.xmpp.packet.IDPacket;
import com.cms.xmpp.packet.model.Card;
import com.cms.xmpp.packet.model.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpCardActivity extends BaseFragmentActivity implements View.OnClickListener {
    private UIHeaderBarView mHeader;
    private Button ok_btn;
    private PullToRefreshListView refreshListView;
    /**
     * True from the moment a query starts until its completion runs on the UI thread. The refresh
     * listener and onResume check it before starting another query.
     */
    private boolean mIsLoading;
    private CorpCardAdapter adapter;
    /**
     * Read in onCreate. Queries start only from onResume or a pull, both after onCreate, so the
     * value is set before any request uses it.
     */
    private int userid;

    /**
     * Null when the adapter is built; replaced with the server's list on each successful reply.
     */
    private ArrayList<Card> cardList;
    private LinearLayout add_layout;
    private LinearLayout no_card_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_card);
        initview();
        initOnClickLitener();

        userid = XmppManager.getInstance().getUserId();
    }

    private void initview() {
        mHeader = (UIHeaderBarView) findViewById(R.id.navigation_header);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        add_layout = (LinearLayout) findViewById(R.id.add_layout);
        no_card_lay = (LinearLayout) findViewById(R.id.no_card_lay);

        // The adapter starts with the still-null cardList; real data arrives later through
        // setDatas.
        adapter = new CorpCardAdapter(CorpCardActivity.this, cardList);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skips the pull when the query started by onResume is still waiting for its
                // reply.
                if (!mIsLoading) {
                   queryRemoteResponsiveInfos();
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // the pull-to-refresh header occupies position 0
                Card card = adapter.getItem(position - 1);


                // The card is serialized with fastjson so it can travel as a String extra under
                // the key "json".
                String json = JSON.toJSONString(card);

                Intent in = new Intent(getApplicationContext(), ShowCardActivity.class);
                in.putExtra("json", json);
                startActivity(in);
            }
        });
    }
    private void initOnClickLitener() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonNextClick(View view) {

            }
            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }
            @Override
            public void onButtonLastClick(View view) {

            }

        });

        ok_btn.setOnClickListener(this);

        add_layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Only add_layout has an action; any other id, ok_btn included, reaches default and does
        // nothing.
        switch (v.getId()) {

            case R.id.add_layout:
                Intent intent = new Intent(getApplicationContext(), CorpAuthenticationUpCardActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }


    private PacketCollector collector;
    private void queryRemoteResponsiveInfos(){

        // Set on the calling thread before the worker starts, so a pull or resume arriving in the
        // meantime sees the flag at once.
        mIsLoading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                XmppManager xmppManager = XmppManager.getInstance();
                XmppManager.XmppParams xp = new XmppManager.XmppParams();
                xmppManager.xmppPreExecute(xp);

                // With no authenticated connection the thread only ends the refresh indicator and
                // returns.
                if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                    // finishLoading posts to the UI thread, because this branch runs on the worker
                    // thread.
                    finishLoading();
                    return;
                }

                XMPPConnection conn = XmppManager.getInstance().getConnection();

                new IDPacket();

                final CardPacket response = new CardPacket();
                // The collector is registered before sendPacket, so a fast reply carrying this
                // packet ID cannot arrive before anything is listening for it.
                final PacketCollector collector = conn
                        .createPacketCollector(new PacketIDFilter(response.getPacketID()));

                response.setType(IQ.IqType.GET);

                // The int id is sent as text; for example, 1024 becomes "1024".
                response.setUserid(userid + "");
                CardInfo item = new CardInfo();

                item.setId("0");
                item.setIsdel("0");
                item.setIshide("0");
                response.addItem(item);

                conn.sendPacket(response);

                // Blocks for up to three reply timeouts. With a configured timeout of 5000 ms,
                // this thread waits up to 15000 ms and then gets null.
                IQ resultIQ = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout() * 3);
                // Cancelled whether or not a reply came, which removes the collector from the
                // connection.
                collector.cancel();
                // A null result (timed out) or an ERROR reply leaves the list as it was and ends
                // the refresh indicator.
                if ((resultIQ != null) && (resultIQ.getType() != IQ.IqType.ERROR)) {

                    if (CorpCardActivity.this == null) {
                        return;
                    }

                    // The cast assumes the reply matched by this packet ID was parsed into a
                    // CardPacket.
                    final CardPacket cardPacket = (CardPacket)resultIQ;

                    CorpCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Cleared first on the UI thread so the next pull or resume can start
                            // a query.
                            mIsLoading = false;

                            refreshListView.onRefreshComplete();
                            // The list comes from the first item of the reply only.
                            cardList = cardPacket.getItems().get(0).getCardList();
                            adapter.setDatas(cardList);


                            // A null or empty list shows the no-card panel and the add layout and
                            // hides the list; a non-empty list does the reverse. The add layout is
                            // therefore visible only when there are no cards.
                            if(cardList == null ||cardList.size() ==0){
                                no_card_lay.setVisibility(View.VISIBLE);
                                refreshListView.setVisibility(View.GONE);
                                add_layout.setVisibility(View.VISIBLE);
                            }else {
                                no_card_lay.setVisibility(View.GONE);
                                refreshListView.setVisibility(View.VISIBLE);
                                add_layout.setVisibility(View.GONE);
                            }

                        }
                    });

                } else {
                    finishLoading();
                }
            }
        }).start();
    }



    /**
     * Posts to the UI thread because the worker thread calls it and onRefreshComplete changes
     * views.
     */
    private void finishLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Queries on every resume unless a query is already running, so the list is refreshed after
     * returning from the upload screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //判断无记录显示的界面
        if (!mIsLoading) {
            queryRemoteResponsiveInfos();
        }
    }

    /**
     * onPreExecute shows a disconnection toast and stops the refresh indicator when the connection
     * is down, but does not stop the task. doInBackground only calls queryRemoteResponsiveInfos,
     * which starts its own thread, so the task returns right away.
     */
    class LoadAskTask extends AsyncTask<String, Void, String> {

        private PacketCollector collector;
        private int queryRemoteKeyword;

        public LoadAskTask(int keyword) {
            this.queryRemoteKeyword = keyword;
        }

        @Override
        protected void onPreExecute() {

            XmppManager xmppManager = XmppManager.getInstance();
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
                Toast.makeText(CorpCardActivity.this, "服务器已断开连接!", Toast.LENGTH_SHORT)
                        .show();
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        private final List<RequestStateAdapter.AskAdapterItemBean> tempLoadingList = new ArrayList<RequestStateAdapter.AskAdapterItemBean>();

        @Override
        protected String doInBackground(String... paramses) {

            queryRemoteResponsiveInfos();

            return null;
        }

        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        /**
         * Reads the load-time record under key 2 from the local database and returns its max time,
         * or null when no record exists; getMinTime does the same for the min time.
         */
        private String getMaxTime() {

            ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(
                    ILoadTimeProvider.class);

            LoadTimeImpl impl = loadTimeProvider.getLoadTimeImpl(2);
            String maxtime = null;
            if (impl != null) {
                maxtime = impl.getMaxtime();
            }
            return maxtime;
        }

        private String getMinTime() {
            ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(
                    ILoadTimeProvider.class);

            LoadTimeImpl impl = loadTimeProvider.getLoadTimeImpl(2);
            String mintime = null;
            if (impl != null) {
                mintime = impl.getMintime();
            }

            return mintime;
        }
    }

}
