/*
 * Runs an exchange-meeting search over XMPP and shows the results as a paged list that supports
 * load-more. doSearch stores the query, resets to page 1 and starts a LoadWorkTask. The task sends
 * the query with the page number and size, waits for the reply packet with the matching ID, and
 * converts it into adapter rows. The listeners, doSearch and the task share the page, pullType,
 * isLoading and mLoadWorkTask fields. doSearch must run after onCreateView, because it uses the
 * views built there, and before any load, because the task reads queryParams.
 */
package com.cms.activity.jiaoliuhui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.jiaoliuhui.HuilistAdapter.AskAdapterItemBean;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectInfoImpl.SubjectState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ExchangeMeetingSeniorSearchResultFragment extends Fragment {

    private ProgressBar loading_progressbar;
    private FragmentActivity context;
    private PullToRefreshListView mListView;

    /**
     * Set when a load starts and cleared in onPostExecute, so the load-more listeners ignore
     * triggers while a request is in flight.
     */
    private boolean isLoading;

    private HuilistAdapter stateAdapter;

    /**
     * One footer row of item type 1, reused for every load. Its text and loadingState give the
     * footer's state: 0 while a page is loading, -1 once it has finished or failed.
     */
    private AskAdapterItemBean loadingItem;

    private LoadWorkTask mLoadWorkTask;

    private TextView noResult_tv;

    ShowSearchCondition showSearchCondition;

    private ExchangeMeetingSeniorSearchActivity.QueryParams queryParams;

    private String loading_text;

    private int iUserId;

    private final int pageSize = 10;
    /**
     * Page numbers sent to the server start at 1; the 0 here is replaced before the first request
     * by doSearch or onRefresh.
     */
    private int page = 0;
    
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());

	int moduleid;

    @Override
    public void onDestroy() {
        // Cancelling stops onPostExecute from touching views after the fragment is gone, and
        // onCancelled releases a pending reply collector.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        super.onDestroy();
    }

	
//	更新模块ID
	public void setModuleid(int moduleid)
	{
		this.moduleid = moduleid;
	}
	
	
    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a FragmentActivity, or this cast throws ClassCastException.
        context = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// A missing "moduleid" key gives 0; calling this with no arguments bundle at all throws
		// NullPointerException.
		moduleid = getArguments().getInt("moduleid");
        loadingItem = new AskAdapterItemBean();
        // Item type 1 marks the footer row, while converted result rows use type 0.
        loadingItem.itemType = 1;
        iUserId = XmppManager.getInstance().getUserId();

        stateAdapter = new HuilistAdapter(context);
		stateAdapter.setModuleId(moduleid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_ask_search_result, null);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
        // Pull gestures are switched off, so more pages load only through the last-item listener
        // or the footer button.
        mListView.setMode(Mode.DISABLED);

        mListView.setAdapter(stateAdapter);

        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_text = getResources().getString(R.string.str_loading);
        showSearchCondition = new ShowSearchCondition(context, (TextView) view.findViewById(R.id.search_condition_tv));
        initEvents();
        return view;
    }

    private void initEvents() {
        mListView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 1 to turn the list position into an adapter index, because the list
                // counts one leading row before the adapter's items.
                AskAdapterItemBean ttb = stateAdapter.getItem(position-1);
                Intent intent = new Intent();
                intent.putExtra("meetingid", ttb.requestInfo.getId());
                intent.setClass(getActivity(), JiaoLiuHuiLivingDetailActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>(){

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isLoading) {
                    return;
                }
                isLoading = true;
                // A refresh asks for page 1 again, and pullType "down" makes onPostExecute replace
                // the list instead of appending to it.
                page = 1;
                pullType = "down";
                mLoadWorkTask = new LoadWorkTask();
                mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[] { });
            }

        });
        setProgressBarClickListener();
        setListOnLastItemVisibleListener();
    }

    private void setListOnLastItemVisibleListener() {
        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
            @Override
            public void onLastItemVisible() {
                if (isLoading) {
                    return;
                }
                // The page number is advanced before the request. A failed request steps it back,
                // so a retry through the loading button asks for the same page again.
                page++;
                pullType = "up";
                isLoading = true;
                mLoadWorkTask = new LoadWorkTask();
                mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[] { });
            }
        });
    }

    private void setProgressBarClickListener() {
        stateAdapter.setLoadingBtnClickListener(new HuilistAdapter.OnLoadingBtnClickListener(){

            @Override
            public void onLoadingBtnClick() {
                if (isLoading) {
                    return;
                }
                // Works the same way as the last-item listener: if the request fails,
                // onPostExecute steps page back, so pressing the button again retries the same
                // page.
                page++;
                pullType = "up";
                isLoading = true;
                mLoadWorkTask = new LoadWorkTask();
                mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[] { });
            }
        });
    }

    public void doSearch(ExchangeMeetingSeniorSearchActivity.QueryParams queryParams) {
        this.queryParams = queryParams;

        loading_progressbar.setVisibility(View.VISIBLE);
        // The old results are cleared at once, so they don't stay on screen while the new query
        // runs.
        stateAdapter.clear();
        stateAdapter.notifyDataSetChanged();

		page = 1;
		pullType = "down";

        showSearchCondition.setText(queryParams.qpString);

        // Cancelling the previous task means it runs onCancelled instead of onPostExecute, so its
        // stale results can never land after the new query starts.
        if (mLoadWorkTask != null) {
            mLoadWorkTask.cancel(true);
        }
        // isLoading is set even if a load was already running, because the task that replaces it
        // will clear the flag when it finishes.
        isLoading = true;
        loading_progressbar.setVisibility(View.VISIBLE);
        mLoadWorkTask = new LoadWorkTask();
        mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[] { });
    }

    ////////////////////////////////////////////////////////////////////
    // 数据处理模块
    ///////////////////////////////////////////////////////////////////
    public List<AskAdapterItemBean> getConverAdapterList(final ExchangeMeetingPacket requestPacket, String keyword) {
        // Fetches the user ID again when it was still 0 at onCreate.
        if (iUserId == 0) {
            iUserId = XmppManager.getInstance().getUserId();
        }

        List<ExchangeMeetingInfo> requestInfos = new ArrayList<ExchangeMeetingInfo>();
        // Only the first ExchangeMeetingsInfo in the reply is read, and only when its isRead value
        // is positive. Otherwise the result is an empty list, which onPostExecute shows as "no
        // more".
        if (requestPacket.getItemCount() > 0) {
            ExchangeMeetingsInfo requests = requestPacket.getItems().get(0);
            if (requests.getIsRead() > 0) {
                requestInfos = requests.getRequests();
                for (ExchangeMeetingInfo entry : requestInfos) {
                    if (entry.getRequestUsers().size() > 0) {
                        // Copies each meeting's request users into its user list before
                        // conversion, so the rows carry them through tbean.users.
                        entry.addUsers(entry.getRequestUsers());
                    }
                }
            }
        }

        List<AskAdapterItemBean> rettasks = converToAdapterList(requestInfos, keyword);
        return rettasks;
    }

    private List<AskAdapterItemBean> converToAdapterList(final List<ExchangeMeetingInfo> requestlist, final String keyword) {
        List<AskAdapterItemBean> adapterlists = new ArrayList<AskAdapterItemBean>();

        for (ExchangeMeetingInfo requestInfo : requestlist) {
            AskAdapterItemBean tbean = new AskAdapterItemBean();
            tbean.itemType = 0;
            tbean.update_date = getDate(requestInfo.getUpdatetime());
			tbean.finishdate = requestInfo.getFinishDate();
            // With a keyword, the formatted ID and the title are passed through changeTextBgColor
            // to highlight the match; without one they stay plain text.
            tbean.requestIdChar = Util.isNullOrEmpty(keyword) ? "编号:" + requestInfo.getFormatidstr() : ChatSearchResultAdapter.changeTextBgColor(keyword, "编号:" + requestInfo.getFormatidstr());
			
			tbean.title = Util.isNullOrEmpty(keyword) ? requestInfo.getTitle() : ChatSearchResultAdapter
					.changeTextBgColor(keyword, requestInfo.getTitle());
			
            tbean.content = requestInfo.getContent();
			
			tbean.users = requestInfo.getUsers(); 

			
			 // Works out the state from the current time: before the start it is 1, after the end
			 // it is 3, and otherwise 2. For example, with a start of 10:00, an end of 12:00 and a
			 // current time of 11:30, the state is 2. Clearing SECOND compares the times with the
			 // seconds dropped.
			 Calendar cal = Calendar.getInstance();
			try {
				Date d = Util.DATE_FORMAT_DATE_TIME.parse(requestInfo.starttime);
				Date e = Util.DATE_FORMAT_DATE_TIME.parse(requestInfo.endtime);

				cal.clear(Calendar.SECOND);
				
				if(cal.getTimeInMillis() < d.getTime()){
					requestInfo.setState(1);
				}else if(cal.getTimeInMillis() > e.getTime()){
					requestInfo.setState(3);
				}else{
					requestInfo.setState(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			 // stateText stays unset when the state has no matching SubjectState.
			 SubjectState state=SubjectInfoImpl.getExchangemeetingState2(requestInfo.getState());
			 if(state!=null){
				 tbean.stateText=state.name;
			 }

            tbean.lasttime = requestInfo.getUpdatetime();
			tbean.state = requestInfo.getState();
            tbean.requestId = requestInfo.getId();
            tbean.requestInfo = requestInfo;
            adapterlists.add(tbean);
        }

        return adapterlists;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" time for display. If parsing fails, the calendar keeps the
     * current time, so the current moment is shown.
     */
    public String getDate(String datetime) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(datetime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Util.showTime4(cal,"");
    }

    /**
     * Resets the fragment to its empty state: no condition text, no rows, and the no-result label
     * hidden.
     */
    public void clearData() {
        mListView.setMode(Mode.DISABLED);
        showSearchCondition.setText("");
        if (stateAdapter != null) {
            stateAdapter.clear();
            stateAdapter.notifyDataSetChanged();
            this.noResult_tv.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // 数据加载模块
    ///////////////////////////////////////////////////////////////////

    private String pullType = "down";
    private class LoadWorkTask extends AsyncTask<Void, Void, List<AskAdapterItemBean>> {
        private boolean isMutilSearch;
        /**
         * Kept as a field so onCancelled on the UI thread can cancel a wait that is still pending
         * in doInBackground.
         */
        private PacketCollector collector;


        @Override
        protected void onPreExecute() {
            if (pullType.equals("up")) {
                loadingItem.loadingState = 0;
                loadingItem.loadingText = loading_text;
				List<AskAdapterItemBean> lists = stateAdapter.getList();
				// The footer may still be in the list from the last load, so it is added only if
				// absent, which avoids a duplicate row.
				if (!lists.contains(loadingItem))
					stateAdapter.add(loadingItem);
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
            // doSearch may already have put a newer task in the field, so the field is cleared
            // only if it still points to this task.
            if (mLoadWorkTask == this) {
                mLoadWorkTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<AskAdapterItemBean> result) {
            super.onPostExecute(result);

            isLoading = false;
            loading_progressbar.setVisibility(View.GONE);
            if (pullType.equals("down")) {
                stateAdapter.clear();
            } else {
                List<AskAdapterItemBean> lists = stateAdapter.getList();
                // The footer is removed here so it can be added back after the newly appended
                // rows, keeping it last.
                stateAdapter.remove(loadingItem);
                lists = stateAdapter.getList();
            }

            // A null result means not connected or authenticated, no reply before the timeout, or
            // an error reply. For a load-more, page steps back so a retry asks for the same page.
            if(result == null){
                if (pullType.equals("up")) {
                    page--;
                }
                loadingItem.loadingText = "加载失败，点击重试";
                loadingItem.loadingState = -1;
            } else if (result.size() > 0) {
                // A page with fewer rows than the page size of 10 is the last one. For example, 7
                // rows show "no more". A full page of 10 offers "load more", and if the next page
                // then comes back empty it shows "no more".
                if (result.size() < 10) {
                    if(context != null){
                        Resources res = context.getResources();
                        if (res != null) {
                            loadingItem.loadingText = res.getString(R.string.list_nomore);
                            loadingItem.loadingState = -1;
                        }
                    }

                } else {
                    loadingItem.loadingText = "点击加载更多";
                    loadingItem.loadingState = -1;
                }
                stateAdapter.addAll(result);
            } else {
                if(context != null){
                    Resources res = context.getResources();
                    if (res != null) {
                        loadingItem.loadingText = res.getString(R.string.list_nomore);
                        loadingItem.loadingState = -1;
                    }
                }

            }
            // The footer is added back only when there are rows. A failed or empty first search
            // leaves the list empty, and the no-result label appears instead.
            if (stateAdapter.getCount() > 0) {
                stateAdapter.add(loadingItem);
            }


            stateAdapter.notifyDataSetChanged();

            // Ends the list's refresh state once the load is done.
            mListView.onRefreshComplete();
            mLoadWorkTask = null;

            if (stateAdapter.getCount() > 0) {
                noResult_tv.setVisibility(View.GONE);
            } else {
                noResult_tv.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected List<AskAdapterItemBean> doInBackground(Void... params) {
            List<AskAdapterItemBean> list = null;
            final XmppManager xmpp = XmppManager.getInstance();
            // Called before the connection check; if the session is still not connected and
            // authenticated, the task returns null and takes the failure path.
            xmpp.xmppPreExecute(new XmppParams());
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                final XMPPConnection connection = xmpp.getConnection();
                ExchangeMeetingsInfo tasks = new ExchangeMeetingsInfo();
                tasks.setUserId(queryParams.userid);
                tasks.setIsSearch(1);
                if (!Util.isNullOrEmpty(queryParams.keyword)) {
                    tasks.setKeyWord(queryParams.keyword);
                }
                if (queryParams.tagid > 0) {
                    tasks.setTagid(queryParams.tagid);
                }
				tasks.setType(queryParams.type);
				tasks.setState(queryParams.state);

				tasks.setStarttime(queryParams.starttime);
				tasks.setEndtime(queryParams.endtime);
								
                // The request carries the current page and the page size of 10, so the server
                // returns one page per call.
                tasks.setPage(page);
                tasks.setSize(pageSize);
                ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
                packet.addItem(tasks);

                final IQ response;
                try {
                    // The collector is created before sending, so a fast reply that matches the
                    // packet ID cannot be missed.
                    collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    // nextResult returns null if no reply arrives within Smack's packet reply
                    // timeout.
                    response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } finally {
                    // Runs after a reply, a timeout or an exception, so the collector is always
                    // removed from the connection.
                    if (collector != null) {
                        collector.cancel();
                        collector = null;
                    }
                }

                // A reply of type ERROR is handled like no reply: list stays null and
                // onPostExecute shows the failure text.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    ExchangeMeetingPacket requestPacket = (ExchangeMeetingPacket) response;
                    list = getConverAdapterList(requestPacket, queryParams.keyword);
                }
            }
            return list;
        }
    }

}
