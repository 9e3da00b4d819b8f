/*
 * Shows paged search results for "responsive" records, which it fetches from an XMPP server.
 * doSearch stores the query parameters, resets to page 1 and starts a LoadWorkTask;
 * pull-to-refresh reloads page 1, and showing the last row or tapping the footer loads the next
 * page. The task sends a ResponsivesInfo query as an IQ packet, waits for the reply with the same
 * packet ID, and turns it into adapter rows, taking user names from the local database. The fields
 * page, pullType, isLoading and mLoadWorkTask are shared between the listeners and the task;
 * queryParams must be set before any task runs, because doInBackground and item clicks both read
 * it.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.cms.activity.ResponsiveDetailActivity;
import com.cms.activity.ResponsiveSearchDialog;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.ResponsiveStateAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsiveInfo;
import com.cms.xmpp.packet.model.ResponsiveUser;
import com.cms.xmpp.packet.model.ResponsivesInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ResponsiveSearchResultFragment extends Fragment {
    /**
     * Used only in converToAdapterList to parse a record's update time, which runs on the task's
     * background thread.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private PullToRefreshListView mListView;
    private ProgressBar loading_progressbar;
    /**
     * A single footer row, reused across loads. After each load its text and state are rewritten,
     * and it is removed and added again so that it stays the last row.
     */
    private ResponsiveStateAdapter.ResponsiveAdapterItemBean loadingItem;
    private ResponsiveStateAdapter stateAdapter;
    /**
     * Set when a load starts and cleared in onPostExecute or onCancelled of the current task. The
     * scroll, refresh and footer listeners check it so that loads never overlap; doSearch ignores
     * it and cancels the running task instead.
     */
    private boolean isLoading;
    /**
     * Sent as the request size and also used to detect the last page: a reply of 7 rows is shorter
     * than 10, so the footer says there is nothing more.
     */
    private int pageSize = 10;
    /**
     * One-based page number sent with each request. It is raised before a "load more" request and
     * lowered again if that request fails.
     */
    private int page = 1;
    private Context context;
    /**
     * Parses the server's create and finish times in getDate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    private String loading_text;
    private TextView noResult_tv;
    private LoadWorkTask mLoadWorkTask;
    private ResponsiveSearchDialog.QueryParams queryParams;
    /**
     * "down" means a load replaces the whole list; "up" means it appends rows and shows the footer
     * as a spinner while it runs.
     */
    private String pullType = "down";
    private int iSelfUserId;
    /**
     * Formats parsed times to minute precision for display in getDate.
     */
    private SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.getDefault());

    @Override
    public void onDestroy() {
        // cancel(true) makes the framework call onCancelled instead of onPostExecute, so a late
        // reply cannot update views of a destroyed fragment.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        page = 1;
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept because onCreate builds the adapter with it, so it must be set before onCreate
        // runs.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the XMPP manager has not been created yet, the user id stays 0.
        if (XmppManager.getInstance() != null) {
            this.iSelfUserId = XmppManager.getInstance().getUserId();
        }
        loadingItem = new ResponsiveStateAdapter.ResponsiveAdapterItemBean();
        // itemType 1 marks the status footer; result rows built in converToAdapterList use 0.
        loadingItem.itemType = 1;
        stateAdapter = new ResponsiveStateAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.activity_ask_search_result, null);
        loading_progressbar = (ProgressBar) view
                .findViewById(R.id.loading_progressbar);
        this.loading_progressbar.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_list_worktask_with_notification);
        // Pull-to-refresh stays off until doSearch turns on PULL_FROM_START, so a refresh cannot
        // start before any query parameters exist.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(stateAdapter);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_text = getResources().getString(R.string.str_loading);
        initEvents();
        return view;
    }

    private void initEvents() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is shifted down by one to match the adapter index, because
                // the pull-to-refresh list puts its own header row first.
                ResponsiveStateAdapter.ResponsiveAdapterItemBean ttb = stateAdapter
                        .getItem(position - 1);
                Intent intent = new Intent();
                intent.putExtra("responsiveInfo", ttb.responsiveInfo);
                // The detail screen also gets the record type list from the current query.
                intent.putExtra("resTypeInfos", queryParams.restypeInfoList);
                intent.setClass(context, ResponsiveDetailActivity.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
            }
        });
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A refresh always restarts at page 1 in "down" mode, so the reply
                        // replaces the rows shown.
                        if (!isLoading) {
                            isLoading = true;
                            pullType = "down";
                            page = 1;
                            mLoadWorkTask = new LoadWorkTask();
                            mLoadWorkTask
                                    .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }
                });

        setListOnLastItemVisibleListener();// 设置最后一个可视时，自动更多listener
        setProgressBarClickListener();// 设置点击加载更多Listener
    }

    private void setListOnLastItemVisibleListener() {
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page as soon as the last row scrolls into view. page is raised
                // before the task starts so that doInBackground asks for the new page.
                if (!isLoading) {
                    page += 1;
                    pullType = "up";
                    isLoading = true;
                    mLoadWorkTask = new LoadWorkTask();
                    mLoadWorkTask
                            .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
    }

    private void setProgressBarClickListener() {
        stateAdapter
                .setLoadingBtnClickListener(new ResponsiveStateAdapter.OnLoadingBtnClickListener() {
                    @Override
                    public void onLoadingBtnClick() {
                        // Tapping the footer also works as a retry: a failed "up" load has already
                        // lowered page, so this asks for the same page again.
                        if (!isLoading) {
                            page += 1;
                            pullType = "up";
                            isLoading = true;
                            mLoadWorkTask = new LoadWorkTask();
                            mLoadWorkTask
                                    .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                        }
                    }
                });
    }

    /**
     * 数据查询
     **/
    public void doSearch(ResponsiveSearchDialog.QueryParams queryParams) {
        // The old task is cancelled while mLoadWorkTask still points at it. Its onCancelled then
        // finds a newer task in that field and leaves isLoading alone.
        this.queryParams = queryParams;
        page = 1;
        pullType = "down";
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loading_progressbar.setVisibility(View.VISIBLE);
        // Clears the old rows straight away so they are not shown while the new search runs.
        stateAdapter.clear();
        stateAdapter.notifyDataSetChanged();
        loading_progressbar.setVisibility(View.VISIBLE);
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        isLoading = true;
        mLoadWorkTask = new LoadWorkTask();
        mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
    }

    public ResponsiveSearchDialog.QueryParams getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(ResponsiveSearchDialog.QueryParams queryParams) {
        this.queryParams = queryParams;
    }

    /**
     * Runs one page request. The network work happens in doInBackground, and the list is updated
     * on the main thread in onPreExecute, onPostExecute or onCancelled.
     */
    private class LoadWorkTask extends
            AsyncTask<String, Void, List<ResponsiveStateAdapter.ResponsiveAdapterItemBean>> {
        /**
         * Created in doInBackground and cancelled both in its finally block and in onCancelled, so
         * it is released whether the task ends or is cancelled.
         */
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            // Only "up" loads show the footer as a spinner (state 0); "down" loads rely on the
            // progress bar or the pull header.
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = loading_text;
                List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> lists = stateAdapter
                        .getList();
                // The same footer object is reused, so this check keeps it from being added twice.
                if (!lists.contains(loadingItem)) {
                    stateAdapter.add(loadingItem);
                }
                stateAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null) {
                collector.cancel();
            }
            // A task that has been replaced must not reset isLoading or clear the reference to the
            // newer task.
            if (mLoadWorkTask == this) {
                mLoadWorkTask = null;
                isLoading = false;
            }
        }

        @Override
        protected void onPostExecute(
                List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> result) {
            super.onPostExecute(result);
            loading_progressbar.setVisibility(View.GONE);
            isLoading = false;
            // A "down" load drops every row. An "up" load only takes out the footer so that new
            // rows are added after the old ones, and the footer is added back at the end.
            if (pullType.equals("down")) {
                stateAdapter.clear();
            } else {
                stateAdapter.remove(loadingItem);
            }
            // A null result covers: not logged in, not connected, a send exception, a timeout or
            // an error reply. Rolling page back makes a retry ask for the same page; for example,
            // page 3 fails, page goes back to 2, and the next tap asks for 3 again.
            if (result == null) {
                if (pullType.equals("up")) {
                    page -= 1;
                }
                loadingItem.loadingText = "加载失败，点击重试";
                loadingItem.loadingState = -1;
            } else if (result.size() > 0) {
                // A short page means this was the last one, so the footer shows the "no more"
                // text; a full page invites the user to tap to load more.
                if (result.size() < pageSize) {
                    if (context != null) {
                        Resources res = context.getResources();
                        if (res != null) {
                            loadingItem.loadingText = res
                                    .getString(R.string.list_nomore);
                            loadingItem.loadingState = -1;
                        }
                    }
                } else {
                    loadingItem.loadingText = "点击加载更多";
                    loadingItem.loadingState = -1;
                }
                stateAdapter.addAll(result);
            } else {
                // An empty reply also sets the "no more" text. On a "down" load the list then
                // stays empty, so the no-result view appears.
                if (context != null) {
                    Resources res = context.getResources();
                    if (res != null) {
                        loadingItem.loadingText = res
                                .getString(R.string.list_nomore);
                        loadingItem.loadingState = -1;
                    }
                }
            }
            // The footer is added only when there are rows. An empty list therefore shows
            // noResult_tv instead of a lone status row.
            if (stateAdapter.getCount() > 0) {
                stateAdapter.add(loadingItem);
            }
            stateAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
            // isLoading was already cleared above, so after this line any listener may start a new
            // task.
            mLoadWorkTask = null;
            if (stateAdapter.getCount() > 0) {
                noResult_tv.setVisibility(View.GONE);
            } else {
                noResult_tv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> doInBackground(
                String... params) {
            XmppManager xm = XmppManager.getInstance();
            // Returning null here makes onPostExecute treat the load as failed.
            if (!xm.isAuthenticated()) {
                return null;
            }
            if (!xm.isConnected()) {
                return null;
            }
            XMPPConnection conn = xm.getConnection();
            ResponsiveInfoPacket packet = new ResponsiveInfoPacket();
            // The collector is created before the packet is sent, so the reply cannot arrive
            // before anything is listening for its ID.
            collector = conn.createPacketCollector(new PacketIDFilter(packet
                    .getPacketID()));

            // 请求数据
            ResponsivesInfo responsivesInfo = new ResponsivesInfo();
            responsivesInfo.setIsserach(1);
            // A non-empty first keyword means a search by record number, and every other filter is
            // skipped. If the keyword is not an integer, the error is caught and the request goes
            // out with only the search flag and paging set.
            if(!Util.isNullOrEmpty(queryParams.keyword)){
                try{
                    responsivesInfo.setResponsiveid(Integer.parseInt(queryParams.keyword));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                if(!Util.isNullOrEmpty(queryParams.keyword2)){
                    responsivesInfo.setKeyword(queryParams.keyword2);
                }
                // -1 means "any" for these filters, so they are left out of the request.
                if(queryParams.myrole!=-1){
                    responsivesInfo.setMyrole(queryParams.myrole);
                }
                if(queryParams.responsiveState!=-1){
                    // A state index of 0 is sent as 1, and 2 as 3.
                    responsivesInfo.setRstate(queryParams.responsiveState+1);//从1开始
                }
                if(queryParams.typid!=-1){
                    responsivesInfo.setTypeid(queryParams.typid);
                }
                if(queryParams.addDates!=null){
                    responsivesInfo.setAddtimes(queryParams.addDates);
                }
                if(queryParams.addDatee!=null){
                    responsivesInfo.setAddtimee(queryParams.addDatee);
                }
            }
            responsivesInfo.setPage(page);
            responsivesInfo.setSize(pageSize);
            packet.addItem(responsivesInfo);
            IQ response = null;
            try {
                conn.sendPacket(packet);
                // Waits at most the Smack reply timeout; a timeout gives null, which becomes a
                // failed load.
                response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (collector != null) {
                    collector.cancel();
                }
            }
            // Any reply other than an error is cast to ResponsiveInfoPacket.
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                ResponsiveInfoPacket responsiveInfoPacket = (ResponsiveInfoPacket) response;
                // Search terms are highlighted only for keyword2, even on a number search.
                return getResponsiveInfos(responsiveInfoPacket,queryParams.keyword2);
            }
            return null;
        }
    }


    /**
     * Only the first item in the reply is read, and its records are used only when getIsread() is
     * above zero; otherwise an empty list is returned, which onPostExecute shows as "no more".
     * This runs on the background thread, including the database lookups for users.
     */
    public List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> getResponsiveInfos(
            ResponsiveInfoPacket responsiveInfoPacket,String keyword) {
        List<ResponsiveInfoImpl> responsiveInfos = new ArrayList<ResponsiveInfoImpl>();
        if (responsiveInfoPacket.getItemCount() > 0) {
            ResponsivesInfo responsivesInfos = responsiveInfoPacket.getItems().get(0);
            if (responsivesInfos.getIsread() > 0){
                for (ResponsiveInfo entry : responsivesInfos.getResponsiveInfos()) {
                    ResponsiveInfoImpl responsiveInfoImpl = convertToResponsiveInfo(entry);
                    if (entry.getResponsiveUsers().size() > 0) {
                        List<ResponsiveUserInfoImpl> responsiveUsers = new ArrayList<ResponsiveUserInfoImpl>();
                        for (ResponsiveUser ru : entry.getResponsiveUsers()) {
                            // Each user row is tagged with its parent record's id.
                            responsiveUsers.add(convertToResponsiveUserInfo(ru, entry.getResponsiveid()));
                        }
                        responsiveInfoImpl.addUsers(responsiveUsers);
                    }
                    responsiveInfos.add(responsiveInfoImpl);
                }
            }
        }
        List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> retresponsivesInfo = converToAdapterList(responsiveInfos,keyword);
        return retresponsivesInfo;
    }

    /**
     * Copies the reply's fields one to one into the local model.
     */
    private ResponsiveInfoImpl convertToResponsiveInfo(ResponsiveInfo from) {
        ResponsiveInfoImpl to = new ResponsiveInfoImpl();
        to.setResponsiveid(from.getResponsiveid());
        to.setResponsivetypeid(from.getTypeid());
        to.setResponsivetitle(from.getTitle());
        to.setResponsivecontent(from.getContent());
        to.setResponsivestate(from.getState());
        to.setIsdel(from.getIsdel());
        to.setCreatetime(from.getCreatetime());
        to.setFinshtime(from.getFinshtime());
        to.setUpdatetime(from.getUpdatetime());
        to.setAttachmentids(from.getAtts());
        to.setClient(from.getClient());
        to.setIntimity(from.getIntimity());
        to.setFormatidstr(from.getFormatidstr());
        return to;
    }

    /**
     * The user name and avatar come from the local user table. If the user is not found there,
     * both are left unset.
     */
    private ResponsiveUserInfoImpl convertToResponsiveUserInfo(ResponsiveUser from, long responsiveid) {
        IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        ResponsiveUserInfoImpl to = new ResponsiveUserInfoImpl();
        to.setResponsiveid(responsiveid);
        to.setUserid(from.getUserid());
        to.setUserroleid(from.getUserroleid());
        to.setUpdatetime(from.getUpdatetime());
        to.setIsread(from.isIsread());
        to.setSort(from.getSort());
        UserInfoImpl userInfo = userProvider.getUserById(from.getUserid());
        if (userInfo != null) {
            to.setUsername(userInfo.getUserName());
            to.setAvatar(userInfo.getAvatar());
        }
        return to;
    }

    /**
     * Builds one result row (itemType 0) per record, with display-ready dates and highlighted
     * text.
     */
    private List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> converToAdapterList(
            List<ResponsiveInfoImpl> responsivetlist,String keyword) {
        List<ResponsiveStateAdapter.ResponsiveAdapterItemBean> adapterlists = new ArrayList<ResponsiveStateAdapter.ResponsiveAdapterItemBean>();
        for (ResponsiveInfoImpl responsiveInfo : responsivetlist) {
            ResponsiveStateAdapter.ResponsiveAdapterItemBean tbean = new ResponsiveStateAdapter.ResponsiveAdapterItemBean();
            tbean.itemType = 0;
            tbean.responsiveid = responsiveInfo.getResponsiveid();
            tbean.typeid = responsiveInfo.getResponsivetypeid();
            tbean.state = responsiveInfo.getResponsivestate();
            tbean.isdel = responsiveInfo.getIsdel();
            tbean.createtime = getDate(responsiveInfo.getCreatetime());
            tbean.finshtime =  getDate(responsiveInfo.getFinshtime());
            Calendar cal = Calendar.getInstance();
            try {
                // A null or malformed update time throws; the exception is caught and update_date
                // stays unset.
                cal.setTime(format.parse(responsiveInfo.getUpdatetime()));
                tbean.update_date = Util.showTime(cal, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responsiveInfo.getUpdatetime() != null) {
                // The raw update time is kept with any commas turned into spaces.
                tbean.updatetime = responsiveInfo.getUpdatetime().replace(",", " ");
            }

            tbean.atts = responsiveInfo.getAttachmentids();

            tbean.intimity = responsiveInfo.getIntimity();
            tbean.client = responsiveInfo.getClient();
            tbean.title = responsiveInfo.getResponsivetitle();

            // The record number gets a label, and the matching keyword gets a background colour
            // when one was searched.
            tbean.idChar = !Util.isNullOrEmpty(keyword)?
                    ChatSearchResultAdapter.changeTextBgColor(keyword,"编号:"+ responsiveInfo.getFormatidstr()):
                    "编号:"+ responsiveInfo.getFormatidstr();


            tbean.titleChar = !Util.isNullOrEmpty(keyword)?
                    ChatSearchResultAdapter.changeTextBgColor(keyword,tbean.title): tbean.title;
            tbean.content = responsiveInfo.getResponsivecontent();
            tbean.responsiveUsers = responsiveInfo.getUsers();
            tbean.responsiveInfo = responsiveInfo;
            // Every row holds the type list of the current query.
            tbean.typeList = queryParams.restypeInfoList;
            adapterlists.add(tbean);
        }
        return adapterlists;
    }

    /**
     * Returns "" for null or empty input. Otherwise it drops the seconds and puts a comma between
     * the date and the time. If parsing fails, cal keeps the current time, so that time is
     * returned instead.
     */
    public String getDate(String datetime) {
        String s = "";
        if (datetime != null && !"".equals(datetime)) {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sdf.parse(datetime));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            s = DATE_PARSE.format(cal.getTime());
            s = s.replace(" ", ",");
        }
        return s;
    }

    /**
     * Turns off pull-to-refresh and empties the list. It does not cancel a running task or reset
     * page, so a task that is still running will fill the list again when it finishes.
     */
    public void clearData(){
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if(stateAdapter!=null){
            stateAdapter.clear();
            stateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // With the task cancelled, onCancelled runs instead of onPostExecute, which would
        // otherwise touch views that are being destroyed.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        super.onDestroyView();
    }
}
