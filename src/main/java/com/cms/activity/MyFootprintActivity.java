/*
 * Shows a paged, searchable list of footer records fetched over XMPP, with a single reusable
 * footer row that shows loading, "load more" or "no more". The first load, a pull-down and a
 * search request page 1 and replace the list. The last-item-visible listener and the footer's
 * button request the next page and append to it. Each request runs an AttTask on a thread pool.
 * Its onPreExecute marks loading and places the footer, doInBackground sends a WorkPacket2 query
 * and loads attachments, and onPostExecute merges the rows. The listeners and the task share the
 * activity fields page, pullType, keyword, isLoading and loadingItem.
 */
package com.cms.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.utils.LoadingText;
import com.cms.adapter.MyFootprintAdapter;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.WorkMyFooterInfo;
import com.cms.xmpp.packet.model.WorkMyFootersInfo;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyFootprintActivity extends BaseFragmentActivity {

    private MyFootprintAdapter myFootprintAdapter;
    private PullToRefreshListView myFootprint_plv;
    private ProgressBar loading_progressbar;
    /**
     * One sentinel row reused by every load; it is removed from the adapter before each re-add, so
     * it always sits after the last data row.
     */
    private WorkMyFooterInfo loadingItem;
    /**
     * True while a task runs, set in onPreExecute and cleared in onPostExecute; the listeners
     * start no new load while it is set.
     */
    private boolean isLoading;
    //是往上拉加载 还是往下拉刷新， 默认下往下拉刷新
    private String pullType = "down";
    private final int pageSize = 15;
    /**
     * Index of the latest requested page, counted from 1; raised before an append load and lowered
     * again if that load gets no reply, e.g. 2 → 3 → 2.
     */
    private int page = 1;
    private UIHeaderBarView mHeader;
    private ImageView quickSearchBtn;
    private EditText searchEt;
    private String keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfootprint);
        // Built once with itemType 1 and then only its loadingState and loadingText change.
        loadingItem = new WorkMyFooterInfo();
        loadingItem.itemType = 1;
        initView();
        initEvent();
        // pullType still has its default "down" and keyword is null, so this first load replaces
        // the list.
        loadTaskInfos(page, null);
    }

    private void initView() {
        mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
        searchEt = (EditText) this.findViewById(R.id.search_keyword_et);
        searchEt.setHint("请输入查询关键字");
        quickSearchBtn = (ImageView)this.findViewById(R.id.quickSearchBtn);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)quickSearchBtn.getLayoutParams();
        layoutParams.setMarginEnd(5);
        quickSearchBtn.setLayoutParams(layoutParams);
        myFootprint_plv = (PullToRefreshListView)findViewById(R.id.myFootprint_plv);
        myFootprintAdapter = new MyFootprintAdapter(this,myFootprint_plv.getRefreshableView());
        // This mode allows only the pull-down gesture; next pages come through the last-item and
        // footer-button listeners, and onPostExecute sets the mode again after each load.
        myFootprint_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myFootprint_plv.setAdapter(myFootprintAdapter);
        ViewGroup noresultll = (ViewGroup)findViewById(R.id.noresult_ll);
        TextView noResult_tv = (TextView)findViewById(R.id.noResult_tv);
        noResult_tv.setText("您当前没有足迹");
        // The adapter's rows drive this view, which is why an empty result adds no footer row.
        myFootprint_plv.setEmptyView(noresultll);

        loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);

    }
    private void initEvent(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View paramView) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View paramView) {
            }

            @Override
            public void onButtonLastClick(View paramView) {
            }
        });
        myFootprint_plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyFootprintActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // While a load runs, the refresh header is closed at once instead of starting a
                // second request.
                if (!isLoading) {
                    pullType = "down";
                    // Reset so that later appends continue from page 2 of the new result.
                    page = 1;
                    loadTaskInfos(1,keyword);
                }else {
                    myFootprint_plv.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullType = "up";
                    // Raised before the request; onPostExecute lowers it again if no reply comes
                    // back.
                    page++;
                    loadTaskInfos(page,keyword);
                }else {
                    myFootprint_plv.onRefreshComplete();
                }
            }
        });
        
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search();
                    return true;
                }
                return false;
            }
        });
        
        quickSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }
    
    private void setProgressBarClickListener(){
        myFootprintAdapter.setLoadingBtnClickListener(new MyFootprintAdapter.OnLoadingBtnClickListener() {
            @Override
            public void onLoadingBtnClick() {
                if (!isLoading) {
                    // Set here as well as in onPreExecute, so a second tap before the task starts
                    // is ignored.
                    isLoading = true;
                    page++;
                    pullType = "up";
                    loadTaskInfos(page,keyword);
                }
            }
        });
    }
    private void setListOnLastItemVisibleListener(){
        myFootprint_plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                // Keeps repeated scroll-end events from requesting several pages at once.
                if (!isLoading) {
                    page++;
                    pullType = "up";
                    loadTaskInfos(page,keyword);
                }
            }
        });
    }

    @Override 
    protected void onPause() {  
        // The task is cancelled only when the activity is closing, not on every pause.
        if (this.isFinishing()) {//当前activity正在退出  
            if(attTask != null){
                attTask.cancel(true);
                // Called directly so the packet collector is cancelled now; AsyncTask would
                // otherwise call onCancelled only after doInBackground returns.
                attTask.onCancelled();
            }
        }  
        super.onPause();  
    }      
    
    private void search() {
        // A running load is cancelled, so its rows don't land on top of the search results.
        if (attTask != null) {
            attTask.cancel(true);
            attTask.onCancelled();
        }
        pullType = "down";
        loading_progressbar.setVisibility(View.VISIBLE);
        // Old rows vanish at once while the progress bar shows the search running.
        myFootprintAdapter.clear();
        myFootprintAdapter.notifyDataSetChanged();
        String keyword = searchEt.getText().toString();
        this.keyword = keyword;
        page = 1;
        loadTaskInfos(1, keyword);
    }
    private void loadTaskInfos(int page, String keyword) {
        // The start date is 30 days before today and the end date is today, both formatted with
        // Util.DATE_FORMAT_DATE.
        Calendar scal = Calendar.getInstance();
        scal.add(Calendar.DATE, -30);
        Calendar ecal = Calendar.getInstance();
        String startTime = Util.DATE_FORMAT_DATE.format(scal.getTime());
        String endTime = Util.DATE_FORMAT_DATE.format(ecal.getTime());
        // Each call replaces this reference, so search and onPause can cancel only the latest
        // task.
        attTask = new AttTask(page,keyword,startTime,endTime);
        // The shared pool lets tasks run side by side instead of queuing on AsyncTask's serial
        // default.
        attTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new Void[0]);//支持多任务同时运行
    }
    private AttTask attTask;
    
    /**
     * Never reset, so each row fetched during the activity's life gets a distinct id, even across
     * refreshes.
     */
    private int localId = 1;
    /**
     * Fetches one page in the background and updates the adapter and header on the main thread.
     */
    class AttTask extends AsyncTask<Void, Void, List<WorkMyFooterInfo>> {
        /**
         * Kept as a field so onCancelled can reach the collector while getData is waiting for the
         * reply.
         */
        private PacketCollector collector = null;
        /**
         * Written by getData on the worker thread and read by onPostExecute.
         */
        private boolean failed;
        private int page;
        private String startTime;
        private String endTime;
        private String keyword;
        public AttTask(int page, String keyword, String startTime, String endTime) {
            this.page = page;
            this.keyword = keyword;
            this.startTime = startTime;
            this.endTime = endTime;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 控制列表的显示
            isLoading = true;
            // Clears any footer left by the previous load before deciding whether to show it
            // again.
            myFootprintAdapter.getList().remove(loadingItem);
            // 根据pullType设置不同状态下的加载项
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(MyFootprintActivity.this);
                myFootprintAdapter.add(loadingItem);
            }
            myFootprintAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<WorkMyFooterInfo> doInBackground(Void... params) {
            return getData();
        }

        @Override
        public void onCancelled(){
            if(collector!=null){
                collector.cancel();
            }
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(List<WorkMyFooterInfo> lists) {
            // 控制列表的显示
            isLoading = false;
            myFootprint_plv.onRefreshComplete();
            loading_progressbar.setVisibility(View.GONE);
            // With no reply, rows already shown are kept, and the footer offers "load more" so the
            // user can retry the same page.
            if (failed) {
                if (pullType.equals("up")) {
                    MyFootprintActivity.this.page--;
                }
                myFootprintAdapter.remove(loadingItem);
                // With no rows, no footer is added, so the empty view stays visible.
                if (myFootprintAdapter.getCount() > 0) {
                    loadingItem.loadingState = -1;
                    loadingItem.loadingText = "点击加载更多";
                    myFootprintAdapter.add(loadingItem);
                }
                myFootprintAdapter.notifyDataSetChanged();
                return;
            }
            // 根据pullType将数据添加到不同的位置上
            if (pullType.equals("down")) {
                // A replace load drops every row, while an append load removes only the footer and
                // keeps the rows.
                myFootprintAdapter.clear();
            } else {
                myFootprintAdapter.remove(loadingItem);
            }

            if (lists != null && lists.size() > 0) {
                // 根据pullType将数据添加到不同的位置上
                if (pullType.equals("down")) {
                    myFootprintAdapter.setList(lists);
                } else {
                    myFootprintAdapter.addAll(lists);
                }
                // A page shorter than pageSize ends the list: 15 rows keep "load more", while 9
                // rows show the no-more text.
                if (lists.size() < pageSize) {
                    loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                }else {
                    loadingItem.loadingText = "点击加载更多";
                }
                // State -1 marks the footer as idle, as opposed to 0 while loading.
                loadingItem.loadingState = -1;
                myFootprintAdapter.add(loadingItem);
            }else {
                loadingItem.loadingState = -1;
                loadingItem.loadingText = getResources().getString(R.string.list_nomore);
                // An empty page adds the no-more footer only below existing rows; an empty list
                // keeps the empty view.
                if(myFootprintAdapter.getCount()>0){
                    myFootprintAdapter.add(loadingItem);
                }
            }
            myFootprintAdapter.notifyDataSetChanged();
            
            // With no rows at all, pulling is turned off.
            if(myFootprintAdapter.getList().size()<=0){
                myFootprint_plv.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                myFootprint_plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            
        }
        public List<WorkMyFooterInfo> getData() {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            // Returns before failed is set, so failed keeps its previous value and onPostExecute,
            // unless an earlier failure left it set, treats the null as an empty page.
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                    return null;
            }
            XMPPConnection connection = xmpp.getConnection();
            
            IQ response = null;
            collector = null;
            WorkPacket2 packet = new WorkPacket2();
            packet.setType(IQ.IqType.GET);
            WorkMyFootersInfo info = new WorkMyFootersInfo();
            // Each request asks for pageSize rows of the given page for the connected user,
            // filtered by keyword.
            info.setPagesize(pageSize);
            info.setPageindex(page);
            int userid = connection.getUserId();
            info.setUserid(userid);
            info.setKeyword(keyword);
            packet.addItem(info);

            List<WorkMyFooterInfo> footers = null;
            try {
                // The collector filters on this packet's ID and is registered before sending, so
                // the reply can't arrive unseen.
                collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                connection.sendPacket(packet);
                // The wait passed to nextResult is the configured reply timeout in milliseconds.
                int timeOut = SmackConfiguration.getPacketReplyTimeout();
                // nextResult gives null if nothing arrives within the timeout.
                response = (IQ)collector.nextResult(timeOut);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            // No reply (a timeout or a send failure) is a failed load, not an empty page.
            failed = response == null;

            // An error-type reply is not counted as failed; footers stays null and the page is
            // shown as empty.
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                WorkPacket2 resultPacket = (WorkPacket2)response;
                int count = resultPacket.getItemCount();
                if(count>0){
                    // Only the first item of the reply is read.
                    WorkMyFootersInfo infos = (WorkMyFootersInfo) resultPacket.getItems().get(0);
                    footers = infos.getMyFooterInfos();
                    // Joins each row's attachment ids with commas and drops the trailing one; e.g.
                    // "1,2" and "3" become "1,2,3".
                    StringBuffer attIdsSb = new StringBuffer();
                    for(WorkMyFooterInfo m : footers){
                        m.setId(localId++);
                        attIdsSb.append(m.getAttachmentIds()).append(",");
                    }
                    String attIds = null;
                    if(attIdsSb.length()>0){
                        attIds = attIdsSb.substring(0, attIdsSb.length()-1);
                    }
                    // All rows' attachments are requested in one remote call first, and then each
                    // row gets its own from local storage.
                    LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
                    
                    for(WorkMyFooterInfo m : footers){
                        List<Attachment> catts = LoadAttachments.loadLocalAtts(m.getAttachmentIds());
                        m.setAttachments(catts);
                    }
                }
            }
            // Null when there is no connection, no reply, an error reply or no items; otherwise
            // the parsed rows with ids and attachments set.
            return footers;
        
        }
    }

}
