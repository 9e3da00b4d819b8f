/*
 * Shows paged seek-help search results that are fetched over XMPP. doSearch stores the query,
 * empties the list and starts a LoadWorkTask. In the background the task builds a SeekHelpsInfo
 * query, sends it in a SeekHelpPacket and waits for the reply that carries the same packet ID. It
 * then converts the reply into SeekHelpInfoImpl rows, which onPostExecute either puts in place of
 * the list or appends to it. The listeners and the task share page, pullType, isLoading,
 * mLoadWorkTask and the single footer row loadingItem. A pull from the top reloads page 1, while
 * reaching the last row or tapping the footer loads the next page.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SeekHelpDetailActivity;
import com.cms.activity.SeekHelpSearchDialog;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.utils.LoadingText;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.SeekHelpsAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpUserInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpSearchResultFragment extends Fragment {
    private SeekHelpsAdapter helpsAdapter;
    private PullToRefreshListView mListView;
    private ProgressBar loading_progressbar;
    /**
     * A reply with fewer rows than this is treated as the last page.
     */
    private final int pageSize = 10;
    /**
     * The page number starts at 1. It is raised before each "up" load and lowered again if that
     * load fails.
     */
    private int page = 1;
    
    private FragmentActivity context;
    private LoadWorkTask mLoadWorkTask; 
    /**
     * Keeps loads from overlapping. The load-more listeners and onPreExecute set it;
     * onPostExecute, or onCancelled of the current task, clears it.
     */
    private boolean isLoading;
    /**
     * "down" puts page 1 in place of the whole list; "up" appends the next page above the footer.
     */
    private String pullType = "down";
    private SeekHelpSearchDialog.QueryParams queryParams;
    /**
     * One footer row, reused by every load. It is removed and added back on each load so that it
     * always stays the last row.
     */
    private SeekHelpInfoImpl loadingItem;
    private TextView noResult_tv;
    
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    ShowSearchCondition showSearchCondition;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // onAttach runs before onCreate, so context is already set when the adapter is built.
        helpsAdapter = new SeekHelpsAdapter(context);
        loadingItem = new SeekHelpInfoImpl();
        // itemType 1 marks this object as the footer, and the click handler ignores rows of that
        // type.
        loadingItem.itemType = 1;
    }
    
    @Override
    public void onAttach(Activity activity) {
        context = (FragmentActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_seekhelp_search_result, null);
        
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_seekhelp_with_notification);
        // Pulling stays off until doSearch turns it on; clearData turns it off again.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(helpsAdapter);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        
        showSearchCondition = new ShowSearchCondition(context,(TextView) view.findViewById(R.id.search_condition_tv));
        
        initEvents();
        return view;
    }
    
    private void initEvents()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                
                // the list view's header shifts positions by one
                SeekHelpInfoImpl helpInfoImpl = helpsAdapter.getItem(position-1);
                if(helpInfoImpl.itemType==1)
                    return;
                
                int tipCount = helpInfoImpl.getNewTipCount();
                // Clears the badge on the row in memory, so the list stops showing a new-tip count
                // once the item has been opened.
                if(tipCount > 0)
                {
                    helpInfoImpl.setNewTipCount(0);
                    helpsAdapter.notifyDataSetChanged();
                }
                
                Intent intent = new Intent();
                intent.putExtra("helpInfoImpl", helpInfoImpl);
                // Passes the user id from the current query to the detail screen, so doSearch must
                // have run before any row can be clicked.
                intent.putExtra("userId", queryParams.userid);
                    
                intent.setClass(getActivity(), SeekHelpDetailActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull made during a load is ended at once so that the refresh indicator does
                // not stay up; the running load carries on.
                if(isLoading){
                    mListView.onRefreshComplete();
                    return;
                }
                pullType = "down";
                // A refresh goes back to page 1, and onPostExecute clears the adapter because
                // pullType is "down".
                page = 1;
                mLoadWorkTask = new LoadWorkTask();
                mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
            }
        });

        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }
    
    /**
     * Starts a new search from the first page. It needs onCreateView to have run, because it uses
     * mListView, loading_progressbar and showSearchCondition.
     */
    public void doSearch(SeekHelpSearchDialog.QueryParams queryParams)
    {
        this.queryParams = queryParams;
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loading_progressbar.setVisibility(View.VISIBLE);
        
        page = 1;
        pullType = "down";
        helpsAdapter.clear();
        helpsAdapter.notifyDataSetChanged();
        
        showSearchCondition.setText(queryParams.qpString);
        
        // Cancels the earlier task so its rows do not land in the new search. By the time that
        // task's onCancelled runs, mLoadWorkTask already points to the new task, so the old one
        // leaves isLoading alone.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        
        mLoadWorkTask = new LoadWorkTask();
        mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
    }
    
    private void setProgressBarClickListener(){
        helpsAdapter.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {            
            @Override
            public void onLoadingBtnClick() {
                // isLoading is set here, before the task starts, so a second tap made before
                // onPreExecute runs cannot start another load.
                if(!isLoading){
                    isLoading = true;
                    page ++;
                    pullType = "up";
                    mLoadWorkTask = new LoadWorkTask();
                    mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
                }
            }
        });
    }
    
    private void setListOnLastItemVisibleListener(){
        // Reaching the end of the list loads the next page automatically, in the same way as
        // tapping the footer.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {            
            @Override
            public void onLastItemVisible() {                
                if(!isLoading){
                    isLoading = true;
                    pullType = "up";
                    page ++;
                    mLoadWorkTask = new LoadWorkTask();
                    mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[0]);
                }
            }
        });
    }
    
    @Override
    public void onDestroyView()
    {
        
        // A cancelled AsyncTask calls onCancelled in place of onPostExecute, so the result of the
        // task never reaches views that have been torn down.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        
        super.onDestroyView();
    }
    
    private class LoadWorkTask extends AsyncTask<Void, Void, List<SeekHelpInfoImpl>> 
    {
        private PacketCollector collector;
        /**
         * Set in doInBackground: it is false for a search by id and true for a search by filters.
         */
        private boolean isMutilSearch;
        
        @Override
        protected void onPreExecute() {
            
            isLoading = true;
            helpsAdapter.setKeyword(queryParams.keyword2);
            noResult_tv.setVisibility(View.GONE);
            // The footer is removed first so it cannot appear twice. For "up" it is added back
            // with loadingState 0 to show the loading text while the page is fetched.
            helpsAdapter.remove(loadingItem);
            if (pullType.equals("up")){
                loadingItem.loadingState = 0;
                loadingItem.loadingText = LoadingText.getLoadingText(context);
                helpsAdapter.add(loadingItem);
            }
            helpsAdapter.notifyDataSetChanged();
            
            super.onPreExecute();
        }
        
        @Override
        protected void onCancelled() {           

            super.onCancelled();
            // Stops a collector that is still waiting. Once doInBackground has finished, its
            // finally block has already set the field to null.
            if (collector != null) {
                collector.cancel();
            }

            // Only the current task resets the shared state, so an older task that was cancelled
            // cannot clear the flags of a newer one.
            if (mLoadWorkTask == this) {
                isLoading = false;
                mLoadWorkTask = null;
            }
        }
        
        @Override
        protected void onPostExecute(List<SeekHelpInfoImpl> result) {                
            super.onPostExecute(result);
            isLoading = false;
            loading_progressbar.setVisibility(View.GONE);
            
            // For "down" every row is dropped; for "up" the rows are kept and only the footer is
            // taken off, so the new page goes after the existing rows.
            if(pullType.equals("down")){
                helpsAdapter.clear();
            } else{
                helpsAdapter.remove(loadingItem);
            }
            
            // A null result means the client was not connected or authenticated, no reply came, or
            // the reply was an error. For "up" the page is rolled back: if page 3 fails it returns
            // to 2, and the next tap asks for 3 again.
            if(result == null){
                if(pullType.equals("up"))
                    page--;
                loadingItem.loadingText = "加载失败，点击重试";
                loadingItem.loadingState = -1;
            } else if (result.size() > 0){
                // A short page, for example 7 rows out of 10, means there is nothing more, and the
                // footer shows the no-more text. A full page of 10 offers loading more; if the
                // next page then comes back empty, the final branch below shows no-more.
                if(result.size()<pageSize){
                    
                    if(context!=null)
                    {
                        Resources res = context.getResources();
                        if(res!=null){
                            loadingItem.loadingText=res.getString(R.string.list_nomore);
                            loadingItem.loadingState = -1;
                        }
                    }
                }else{
                    loadingItem.loadingText = "点击加载更多";
                    loadingItem.loadingState = -1;
                }
                
                helpsAdapter.addAll(result);                
            } else if(context!=null){
                Resources res = context.getResources();
                if(res!=null){
                    loadingItem.loadingText=res.getString(R.string.list_nomore);
                    loadingItem.loadingState = -1;
                }
            }
            
            // The footer is only added when there are rows, so an empty search shows only the
            // no-result text.
            if(helpsAdapter.getCount()>0)
                helpsAdapter.add(loadingItem);
            
            helpsAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
            mLoadWorkTask = null;
            
            if(helpsAdapter.getCount() > 0)
                noResult_tv.setVisibility(View.GONE);
            else
                noResult_tv.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected List<SeekHelpInfoImpl> doInBackground(Void... params) {
            
            XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            
            // Gives xmppPreExecute a fresh params object before the connection and authentication
            // are checked.
            xmpp.xmppPreExecute(xmppParams);
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                SeekHelpsInfo helps = new SeekHelpsInfo();
                // A non-empty keyword is taken as a numeric id, and the other filters are skipped.
                // For example "123" sets id 123, while "abc" fails to parse, the error is printed,
                // and the query goes out with no id.
                if(!Util.isNullOrEmpty(queryParams.keyword))
                {
                    isMutilSearch = false;
                    try {
                        helps.setId(Integer.parseInt(queryParams.keyword));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{  
                    // Each filter is added only when it is set: a non-empty keyword2, a tagid
                    // above 0, a role or state other than 0, and dates formatted to the minute.
                    isMutilSearch = true;
                    if(!Util.isNullOrEmpty(queryParams.keyword2))
                        helps.setKeyword(queryParams.keyword2);
                    if(queryParams.tagid>0)
                        helps.setTagid(queryParams.tagid);
                    if(queryParams.myRole != 0)
                        helps.setMyRole(queryParams.myRole);
                    
                    if(queryParams.askHelpState != 0)
                        helps.setAskHelpState(queryParams.askHelpState);
                    
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
                   
                    if(queryParams.addTimes != null)
                        helps.setAddtimes(sdf.format(queryParams.addTimes.getTime()));
                    if(queryParams.addTimee != null)
                        helps.setAddtimee(sdf.format(queryParams.addTimee.getTime()));
                    
                    if(!TextUtils.isEmpty(queryParams.projectid))
                    {
                        helps.workprojectid = queryParams.projectid;
                    }
                    
                    // An id of -1 means no id filter.
                    if(queryParams.id != -1)
                        helps.setId(queryParams.id);
                }
                // The user id and the fast flag are applied in both branches, the id only when it
                // is not 0.
                if(queryParams.userid != 0){
                    helps.setUserid(queryParams.userid);
                }
                helps.fast = queryParams.selectedTitleState;
                         
                helps.setIssearch("1");
                // The client value "3" is written both to the packet and back into the shared
                // queryParams.
                queryParams.client = "3";
                helps.setClient("3");
                helps.setPage(page);
                helps.setSize(pageSize);
                
                SeekHelpPacket packet = new SeekHelpPacket();
                packet.addItem(helps);
                
                try {
                    // The collector is created before the send, so the reply cannot arrive before
                    // anything is listening for it. It only accepts packets with this request's
                    // ID.
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    
                    // Waits up to Smack's packet reply timeout and returns null if that time runs
                    // out, which leads to the null result.
                    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        // The cast relies on the reply having been parsed as a SeekHelpPacket.
                        SeekHelpPacket taskPacket = (SeekHelpPacket) response;
                        List<SeekHelpInfoImpl> seekHelpInfos = getSeekHelpInfoImpls(taskPacket);
                        
                        return seekHelpInfos;
                    }
                } finally {
                    // Runs on every path out of the try block, so the collector is always released
                    // and the field is reset.
                    if (collector != null) {
                        collector.cancel();
                        collector = null;
                    }
                }
            }
            
            return null;
        }    
    }
    
    /**
     * Converts the entries of the packet's first item only. An empty packet gives an empty list
     * rather than null, so onPostExecute takes the no-more branch instead of the failure branch.
     */
    public List<SeekHelpInfoImpl> getSeekHelpInfoImpls(SeekHelpPacket packet)
    {
        List<SeekHelpInfoImpl> seekHelpInfos = new ArrayList<SeekHelpInfoImpl>();
        if(packet.getItemCount() > 0)
        {
            SeekHelpsInfo taskis = packet.getItems().get(0);
            for (SeekHelpInfo entry : taskis.getSeekHelpInfos()) {
                SeekHelpInfoImpl seekHelpInfoImpl = convertToSeekHelpInfo(entry);
                // The cast needs getHelpUsers to return an ArrayList; a user list is attached only
                // when it has entries.
                ArrayList<SeekHelpUserInfo> helpUsersList = (ArrayList<SeekHelpUserInfo>)entry.getHelpUsers();
                if(helpUsersList.size() > 0){
                    List<SeekHelpUserInfoImpl> seekHelpUsers = new ArrayList<SeekHelpUserInfoImpl>();
                    for(SeekHelpUserInfo tu:helpUsersList){
                        seekHelpUsers.add(convertToUserInfo(tu));
                    }
                    seekHelpInfoImpl.setHelpUsers(seekHelpUsers);
                }
                seekHelpInfos.add(seekHelpInfoImpl);
            }
        }
       
        return seekHelpInfos;
    }

    /**
     * Works like the one-argument overload, except that when otherNoCancel is true it skips any
     * entry whose state equals SeekHelpState.Cancel or whose statetext equals the cancelled label.
     */
    public List<SeekHelpInfoImpl> getSeekHelpInfoImpls(SeekHelpPacket packet,boolean otherNoCancel)
    {
        List<SeekHelpInfoImpl> seekHelpInfos = new ArrayList<SeekHelpInfoImpl>();
        if(packet.getItemCount() > 0)
        {
            SeekHelpsInfo taskis = packet.getItems().get(0);
            for (SeekHelpInfo entry : taskis.getSeekHelpInfos()) {
                SeekHelpInfoImpl seekHelpInfoImpl = convertToSeekHelpInfo(entry);
                ArrayList<SeekHelpUserInfo> helpUsersList = (ArrayList<SeekHelpUserInfo>)entry.getHelpUsers();
                if(helpUsersList.size() > 0){
                    List<SeekHelpUserInfoImpl> seekHelpUsers = new ArrayList<SeekHelpUserInfoImpl>();
                    for(SeekHelpUserInfo tu:helpUsersList){
                        seekHelpUsers.add(convertToUserInfo(tu));
                    }
                    seekHelpInfoImpl.setHelpUsers(seekHelpUsers);
                }
                //是否显示非已撤销的任务
                if (otherNoCancel&&(seekHelpInfoImpl.getState()==SeekHelpState.Cancel.getValue()||seekHelpInfoImpl.getStatetext().equals("已撤销"))) {
                    continue;
                }
                seekHelpInfos.add(seekHelpInfoImpl);
            }
        }
       
        return seekHelpInfos;
    }

    private SeekHelpInfoImpl convertToSeekHelpInfo(SeekHelpInfo from)
    {
        // Copies the fields one by one into the local model. tagInfos is assigned by reference, so
        // both objects share one collection.
        SeekHelpInfoImpl fo = new SeekHelpInfoImpl();
        fo.setAskHelpId(from.getAskHelpId());
        fo.setTitle(from.getTitle());
        fo.setContents(from.getContents());
        fo.setAttachmentids(from.getAttachmentids());
        
        fo.setState(from.getState());
        fo.setCreatedate(from.getCreatedate());
        fo.setReplydate(from.getReplydate());
        fo.setFinishdate(from.getFinishdate());
        fo.setUpdatetime(from.getUpdatetime());
        fo.setClient(from.getClient());
        fo.setState(from.getState());
        
        fo.setAlertflag(from.getAlertflag());
        fo.setAlerttext(from.getAlerttext());
        fo.setStatetext(from.getStatetext());
        fo.setFormatidstr(from.getFormatidstr());
        fo.tagInfos = from.tagInfos;
        // The server's badge becomes the new-tip count that the click handler resets.
        fo.setNewTipCount(from.badge);
        
        // Server field names are mapped onto local ones: workprojectcategoryid becomes categoryid
        // and workprojectid becomes projectid.
        fo.categoryid = from.workprojectcategoryid;
        fo.projectid = from.workprojectid;
        fo.categoryname = from.categoryname;
        fo.rank = from.rank;
        fo.projecttitle = from.projecttitle;
        fo.projectcount = from.projectcount;
        
        return fo;
    }
    
    private SeekHelpUserInfoImpl convertToUserInfo(SeekHelpUserInfo from)
    {
        // Copies the helper user's fields; sex, username and avatar are read directly from public
        // fields.
        SeekHelpUserInfoImpl so = new SeekHelpUserInfoImpl();
        
        so.setAskHelpId(from.getAskHelpId());
        so.setUserid(from.getUserid());
        
        so.setUserrole(from.getUserrole());
        so.setIsmustreply(from.getIsmustreply());
        so.setIsread(from.getIsread());
        so.askhelpstate = from.askhelpstate;
        
        so.setUpdatetime(from.getUpdatetime());
        
        so.setSex(from.sex);
        so.setUserName(from.username);
        so.setAvator(from.avatar);
        
        return so;
    }
    
    public void clearData()
    {
        // Puts the screen back to its state before a search: pulling is off, the condition text is
        // empty, the list has no rows and the no-result text is hidden.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        
        showSearchCondition.setText("");
        
        if(helpsAdapter!=null)
        {
            helpsAdapter.clear();
            helpsAdapter.notifyDataSetChanged();
            noResult_tv.setVisibility(View.GONE);
        }
    }
}
