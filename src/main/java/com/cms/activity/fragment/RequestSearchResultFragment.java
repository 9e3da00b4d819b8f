/*
 * Shows paged request search results in a pull-to-refresh list. doSearch stores the query, clears
 * the rows and starts a LoadWorkTask for page 1. A pull-down reloads page 1, while reaching the
 * last row or tapping the adapter's loading button fetches the next page. Each task sends one
 * RequestsInfo query over the XMPP connection, waits for the reply with the same packet ID, and
 * turns it into adapter beans through getConverAdapterList. The fields page, pullType and
 * isLoading are shared by the listeners and the task, and one reused footer bean reports loading,
 * failure, no more data or more available.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.RequestDetailActivity;
import com.cms.activity.RequestSearchDialog.QueryParams;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.fragment.AskCommon.RequestIntentParam;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.adapter.RequestStateAdapter.AskAdapterItemBean;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestSearchResultFragment extends Fragment {
	private FragmentActivity context;
	private int iUserId;
	private PullToRefreshListView mListView;
	private TextView noResult_tv;
	private RequestStateAdapter stateAdapter;
	private LoadWorkTask mLoadWorkTask;
	/**
	 * Sent as the page size with every query. A reply shorter than this is read as the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Set to 1 before any search. "up" loads increment it, and a failed "up" load decrements it so
	 * a retry asks for the same page.
	 */
	private int page = 0;
	private QueryParams queryParams;
	ShowSearchCondition showSearchCondition;
	/**
	 * Set true before a task starts and cleared in onPostExecute. While it is true, all three load
	 * triggers do nothing.
	 */
	private boolean isLoading;
	private ProgressBar loading_progressbar; 
	/**
	 * The single footer row, kept at the end of the list. It is removed and re-added around each
	 * load, so the list never holds it twice.
	 */
	private RequestStateAdapter.AskAdapterItemBean loadingItem;  
	private String loading_text;
	/**
	 * Parses lastTime, including seconds, in getDate.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * With "down", onPostExecute replaces every row. With "up", it removes only the footer and
	 * appends the new rows.
	 */
	private String pullType = "down";
	
	@Override
	public void onDestroy() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late reply does
		// not touch this fragment's views.
		if(mLoadWorkTask!=null)
			mLoadWorkTask.cancel(true);
		super.onDestroy();
	} 
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingItem = new AskAdapterItemBean();
		// Type 1 marks the footer row. Result rows built in converToAdapterList use type 0.
		loadingItem.itemType = 1; 
		// Each row's userRole is found by comparing this id with the request's users. If it is 0
		// here, getConverAdapterList reads it again.
		iUserId = XmppManager.getInstance().getUserId();
		stateAdapter = new RequestStateAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.activity_ask_search_result, null);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE); 
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
		// Pulling stays off until doSearch turns on PULL_FROM_START. clearData turns it off again.
		mListView.setMode(Mode.DISABLED);  
		mListView.setAdapter(stateAdapter); 
		noResult_tv = (TextView)view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE); 
		loading_text = getResources().getString(R.string.str_loading);
		showSearchCondition = new ShowSearchCondition(context,(TextView)view.findViewById(R.id.search_condition_tv));
		initEvents();
		return view;
	}
	
	private void  initEvents() {
		mListView.setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one higher than adapter positions, so position 1
						// maps to adapter item 0.
						AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);
						RequestIntentParam paramIntent = new RequestIntentParam();
						paramIntent.requestId = ttb.requestId;
						paramIntent.requestState = ttb.state;
						paramIntent.userRole = ttb.userRole;
						// Assumes the row holds at least one user under both REQUESTUSER and
						// BEIREQUESTUSER, and takes the first of each.
						paramIntent.senderUserId = ttb.users.get(RequestUserRole.REQUESTUSER.getValue()).get(0).getUserId();
						paramIntent.receiverUserId = ttb.users.get(RequestUserRole.BEIREQUESTUSER.getValue()).get(0).getUserId();
						Intent intent = new Intent();
						intent.putExtra(RequestIntentParam.ASK_PARAM_INTEN_NAME,paramIntent);
						intent.setClass(context,RequestDetailActivity.class);
						// The converted RequestInfoImpl goes along with the id, state and role
						// parameters.
						intent.putExtra("requestInfoImpl", ttb.requestInfo);
						startActivity(intent);
						context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					}
				});
		
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh always restarts at page 1 as "down", so the finished load replaces the
				// whole list.
				if(!isLoading){
					isLoading = true;
					page = 1;
					pullType = "down";
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
		
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}
	
	private void setListOnLastItemVisibleListener() {
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Reaching the last row advances the page as an "up" load, which appends. The
				// footer's button listener below does the same.
				if(!isLoading){ 
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}
	
	private void setProgressBarClickListener() { 
		stateAdapter.setLoadingBtnClickListener(new OnLoadingBtnClickListener() { 
			@Override
			public void onLoadingBtnClick() {
				if(!isLoading){
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			} 
		}); 
	}
	
	/**
	 * Must run after onCreateView, because it uses the list, the progress bar and the condition
	 * view. Any task still running for an earlier query is cancelled, so its results never land in
	 * the new list.
	 */
	public void doSearch(QueryParams queryParams){ 
		this.queryParams = queryParams;
		mListView.setMode(Mode.PULL_FROM_START);
		loading_progressbar.setVisibility(View.VISIBLE); 
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";  
		showSearchCondition.setText(queryParams.qpString);
		if(mLoadWorkTask!=null)
			mLoadWorkTask.cancel(true);
		// Set true here even if a cancelled task left it set. A cancelled task never reaches
		// onPostExecute to clear it.
		isLoading = true;
		loading_progressbar.setVisibility(View.VISIBLE);  
		mLoadWorkTask = new LoadWorkTask();
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	
	/**
	 * One request and reply round trip per page. doInBackground returns null on failure, or a
	 * list, possibly empty, on success.
	 */
	private class LoadWorkTask extends AsyncTask<Void, Void, List<AskAdapterItemBean>> {
		private PacketCollector collector;
		private boolean isMutilSearch;
		
		@Override
		protected void onPreExecute() {
			// For "up" loads, the footer is put in its loading state before the network call. The
			// contains check stops a second footer being added.
			if(pullType.equals("up")){
				loadingItem.loadingState = 0;
				loadingItem.loadingText = loading_text; 
				List<AskAdapterItemBean> lists = stateAdapter.getList();
				if(!lists.contains(loadingItem))
					stateAdapter.add(loadingItem);
				stateAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (collector != null)
				collector.cancel();
			// The reference is cleared only if it still points to this task, so a newer task
			// started by doSearch stays tracked.
			if (mLoadWorkTask == this)
				mLoadWorkTask = null;
		}
		
		@Override
		protected void onPostExecute(List<AskAdapterItemBean> result) {
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE); 
			
			// "down" clears every row, footer included. "up" takes off only the footer, so new
			// rows go after the existing ones.
			if(pullType.equals("down")){
				stateAdapter.clear();
			}else{
				stateAdapter.remove(loadingItem);
			}
			// Null means no authenticated connection, an ERROR reply, or no reply within the
			// timeout. The footer then offers a retry.
			if(result==null){  
				if(pullType.equals("up"))
					page--;
				loadingItem.loadingText = "加载失败，点击重试";
				loadingItem.loadingState = -1;
			}else if (result.size() >0) {
				// For example, 7 rows is fewer than 10, so the footer says there is no more.
				// Exactly 10 rows shows the load-more prompt, even if the next page turns out
				// empty.
				if(result.size()<pageSize){
					if (context != null) { 
						Resources res = context.getResources();
						if (res != null) {
							loadingItem.loadingText = res.getString(R.string.list_nomore);
							loadingItem.loadingState = -1; } 
					}
				}else{
					loadingItem.loadingText = "点击加载更多"; 
					loadingItem.loadingState = -1;
				}
				stateAdapter.addAll(result);   
			}else{
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) { 
						loadingItem.loadingText = res.getString(R.string.list_nomore);
						loadingItem.loadingState = -1;
					} 
				} 
			}  
			// The footer is re-added only when there are rows. So an empty or failed first page
			// shows only the no-result text, with no retry row.
			if(stateAdapter.getCount() >0 )
				stateAdapter.add(loadingItem);  
			stateAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();   
			mLoadWorkTask = null;
			if (stateAdapter.getCount() > 0) 
				noResult_tv.setVisibility(View.GONE);
			else 
				noResult_tv.setVisibility(View.VISIBLE); 
		}
		
		@Override
		protected List<AskAdapterItemBean> doInBackground(Void... params) {
			List<AskAdapterItemBean> list = null;
			final XmppManager xmpp = XmppManager.getInstance();
			// Prepares the connection before it is checked. If it is not connected and
			// authenticated, list stays null and the load counts as failed.
			xmpp.xmppPreExecute(new XmppParams());
			List<AskAdapterItemBean> tasks = new ArrayList<RequestStateAdapter.AskAdapterItemBean>();
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				RequestsInfo tasksInfo = new RequestsInfo();
				tasksInfo.setUserId(queryParams.mUserId);
				tasksInfo.setIsSearch(1);
				tasksInfo.fast = queryParams.selectedTitleState;
				
				// An empty keyword means a multi-field search. Each filter is set only when it
				// holds a value: tag > 0, role and state >= 0, non-null dates, id != -1, non-empty
				// project.
				if(Util.isNullOrEmpty(queryParams.keyword)){
					isMutilSearch = true;
					if(!Util.isNullOrEmpty(queryParams.keyword2))
						tasksInfo.setKeyWord(queryParams.keyword2);
					if(queryParams.tagid > 0)
						tasksInfo.setTagid(queryParams.tagid);
					if(queryParams.userRoleState >= 0)
						tasksInfo.setMyRole(queryParams.userRoleState);
					if(queryParams.requestState >= 0)
						tasksInfo.setRequestState("" + queryParams.requestState);
					// Dates go out to the minute, formatted in the device's default locale.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					
					if(queryParams.addDates != null)
						tasksInfo.setAddTimeS(sdf.format(queryParams.addDates.getTime()));
					if(queryParams.addDatee != null)
						tasksInfo.setAddTimeE(sdf.format(queryParams.addDatee.getTime()));
					if(queryParams.id != -1)
						tasksInfo.setId(queryParams.id);
					if(!TextUtils.isEmpty(queryParams.projectid)) {
						tasksInfo.workprojectid = queryParams.projectid;
					}
				}else{
					// A non-empty keyword is read as a request id. If it is not numeric, the
					// exception is printed and the query goes out without an id filter.
					isMutilSearch = false;
					try{
						tasksInfo.setId(Long.parseLong(queryParams.keyword));
					}catch(Exception e){
						e.printStackTrace();
					}
				} 
				
				// Page and size are sent in both search modes.
				tasksInfo.setPage(page); 
				tasksInfo.setSize(pageSize); 
				RequestPacket packet = new RequestPacket();
				packet.addItem(tasksInfo);
				RequestPacket requestPacket = null; 
				try {
				    // The collector is created before sending, so the reply cannot arrive
				    // unobserved. It accepts only packets with this request's ID.
				    collector = connection.createPacketCollector(new PacketIDFilter(
				    		packet.getPacketID()));
				    connection.sendPacket(packet);
				    // Blocks for up to the Smack reply timeout. On timeout, null comes back,
				    // requestPacket stays null, and the task returns null.
				    IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (collector != null) {
						collector.cancel();
						collector = null;
					} 
					if (response != null) {
						if (response.getType() == IQ.IqType.ERROR) {
							return null;
						} else{
							requestPacket = (RequestPacket) response;
						}
					} 
				} finally{
					if (collector != null) {
						collector.cancel();
						collector = null;
					} 
				}
				if(requestPacket != null){
					// keyword2 is passed for highlighting, even in id mode where the query did not
					// use it.
					tasks = getConverAdapterList(requestPacket,queryParams.keyword2);
					if(tasks != null ){
						list = tasks;
					} 
				} 
			} 
			return list;
		}
	}
			
	/**
	 * Reads only the first item of the packet, and only when its getIsRead() is above 0. Otherwise
	 * the result is an empty list, never null.
	 */
	public List<AskAdapterItemBean> getConverAdapterList(RequestPacket requestPacket,String keyword){ 
		if(iUserId == 0) 
			iUserId = XmppManager.getInstance().getUserId();  
		List<RequestInfoImpl> requestInfos = new ArrayList<RequestInfoImpl>();
		if(requestPacket.getItemCount() > 0 ){
		    RequestsInfo tis =requestPacket.getItems().get(0);
			if(tis.getIsRead() > 0 ){
				RequestInfoImpl requestInfoImpl;
				for (RequestInfo entry : tis.getRequests()) {
					requestInfoImpl = convertToRequestInfo(entry);
					// Users are converted only when present. Each gets the parent request's id,
					// because the user entries are converted with entry.getId().
					if(entry.getRequestUsers().size() > 0){
						List<RequestUserInfoImpl> requestUsers = new ArrayList<RequestUserInfoImpl>();
						for (RequestUserInfo ru : entry.getRequestUsers()) {
							requestUsers.add(convertToRequestUserInfo(ru,entry.getId()));
					    }
						requestInfoImpl.addUsers(requestUsers);
					} 
					requestInfos.add(requestInfoImpl);
				}
			}
		}
		List<AskAdapterItemBean> rettasks = converToAdapterList(requestInfos,keyword);
		return rettasks; 
	}
	 
	/**
	 * Copies the reply fields into the local model. tagInfos is assigned directly, so both objects
	 * refer to the same list.
	 */
	private RequestInfoImpl convertToRequestInfo(RequestInfo from){
		RequestInfoImpl to = new RequestInfoImpl();
		to.setAddTime(from.getAddTime());
		to.setContent(from.getContent());
		to.setFinishDate(from.getFinishDate());
		to.setId(from.getId()); 
		to.setLastTime(from.getLastTime());
		to.setReplyDate(from.getReplyDate());
		to.setState(from.getState());
		to.setTitle(from.getTitle());
	    to.setMediaStr(from.getAttachmentIds());
	    to.setClient(from.getClient());
	    to.setState(from.getState());
	    to.setAlertflag(from.getAlertflag());
	    to.setAlerttext(from.getAlerttext());
	    to.setStatetext(from.getStatetext());
	    to.setFormatidstr(from.getFormatidstr());
	    
	    to.setNewTipCount(from.badge);
	    to.tagInfos = from.tagInfos;
	    
	    to.categoryid = from.workprojectcategoryid;
	    to.categoryname = from.categoryname;
	    to.projectid = from.workprojectid;
	    to.rank = from.rank;
	    to.projecttitle = from.projecttitle;
	    to.projectcount = from.projectcount;
	    return to;
	}
	
	private RequestUserInfoImpl convertToRequestUserInfo(RequestUserInfo from,long requestId){
		RequestUserInfoImpl to = new RequestUserInfoImpl();
		to.setIsMustReply(from.getIsMustReply());
		to.setIsRead(from.getIsRead());
		to.setRequestId(requestId); 
		to.setSort(from.getSort());
		to.setUserId(from.getUserId());
		to.setUserStatus(from.getUserStatus());
		to.setClient(from.getClient());
		to.setSex(from.sex);
		to.setUsername(from.username);
		to.setAvatar(from.avatar);
		return to;
	}
 	 
	private List<AskAdapterItemBean> converToAdapterList(List<RequestInfoImpl> requestlist,String keyword){
		List<AskAdapterItemBean> adapterlists = new ArrayList<AskAdapterItemBean>();
		for (RequestInfoImpl requestInfo : requestlist) {
			AskAdapterItemBean tbean = new AskAdapterItemBean();
			tbean.itemType = 0;
			// update_date is the display form of lastTime from getDate. The raw lasttime is kept
			// next to it.
			tbean.update_date = getDate(requestInfo.getLastTime());
			tbean.requestId = requestInfo.getId();
		    tbean.addtime = requestInfo.getAddTime();
			tbean.finishdate = requestInfo.getFinishDate();
			tbean.replydate = requestInfo.getReplyDate();
			tbean.lasttime = requestInfo.getLastTime();
			tbean.state = requestInfo.getState();
			
			tbean.content = requestInfo.getContent();
			tbean.users = requestInfo.getUsers();
			tbean.stateText = requestInfo.getStatetext();
			tbean.requestInfo = requestInfo;
			
			tbean.categoryid = requestInfo.categoryid;
			tbean.categoryname = requestInfo.categoryname;
			tbean.projectid = requestInfo.projectid;
			tbean.projecttitle = requestInfo.projecttitle; 
			tbean.projectcount = requestInfo.projectcount;
			tbean.rank = requestInfo.rank;
			
			// With a keyword, the id label and the title go through changeTextBgColor to mark the
			// match. Otherwise they are plain strings.
			tbean.requestIdChar = !Util.isNullOrEmpty(keyword)?ChatSearchResultAdapter
					.changeTextBgColor(keyword, "编号:"+requestInfo.getFormatidstr()):"编号:"+requestInfo.getFormatidstr();
			tbean.title = !Util.isNullOrEmpty(keyword)?ChatSearchResultAdapter
					.changeTextBgColor(keyword, requestInfo.getTitle()):requestInfo.getTitle();
			// Starts as ASSISTOR_REQUEST_USER. The role lists are then checked as sender,
			// receiver, report, copy, join, and each match overwrites the last. A user who is both
			// receiver and in the join list ends up as JOINEQUESTUSER.
			int userStatus = RequestUserRole.ASSISTOR_REQUEST_USER.getValue();
			HashMap<Integer, List<RequestUserInfoImpl>> users = requestInfo.getUsers();
			if(users!=null){
				List<RequestUserInfoImpl> requestUserInfos = users.get(RequestUserRole.REQUESTUSER.getValue());
				if(requestUserInfos!=null&&requestUserInfos.size()>0){
					int senderUserId = requestUserInfos.get(0).getUserId();
					if(iUserId==senderUserId){
						userStatus = RequestUserRole.REQUESTUSER.getValue();
					}
				}
				List<RequestUserInfoImpl> beiRequestUserInfos = users.get(RequestUserRole.BEIREQUESTUSER.getValue());
				if(beiRequestUserInfos!=null&&beiRequestUserInfos.size()>0){
					int receiverUserId = beiRequestUserInfos.get(0).getUserId();
					if(iUserId == receiverUserId){
						userStatus = RequestUserRole.BEIREQUESTUSER.getValue();
					}
				}
				List<RequestUserInfoImpl> beiReportUserInfos = users.get(RequestUserRole.REPORTEQUESTUSER.getValue());
				if(beiReportUserInfos!=null&&beiReportUserInfos.size()>0){
					for(RequestUserInfoImpl uerInfo : beiReportUserInfos){
						int receiverUserId = uerInfo.getUserId();
						if(iUserId == receiverUserId){
							userStatus = RequestUserRole.REPORTEQUESTUSER.getValue();
						}
					}
				}
				
				List<RequestUserInfoImpl> chaosongUserInfos = users.get(RequestUserRole.INFOCOPYEQUESTUSER.getValue());
				if(chaosongUserInfos!=null&&chaosongUserInfos.size()>0){
					for(RequestUserInfoImpl uerInfo : chaosongUserInfos){
						int receiverUserId = uerInfo.getUserId();
						if(iUserId == receiverUserId){
							userStatus = RequestUserRole.INFOCOPYEQUESTUSER.getValue();
						}
					}
				}
				
				List<RequestUserInfoImpl> beiGTReportUserInfos = users.get(RequestUserRole.JOINEQUESTUSER.getValue());
				if(beiGTReportUserInfos!=null&&beiGTReportUserInfos.size()>0){
					for(RequestUserInfoImpl uerInfo : beiGTReportUserInfos){
						int receiverUserId = uerInfo.getUserId();
						if(iUserId == receiverUserId){
							userStatus = RequestUserRole.JOINEQUESTUSER.getValue();
						}
					}
				}
			}
			tbean.userRole = userStatus;
			
			adapterlists.add(tbean);
		}
		return adapterlists;
	}
	
	/**
	 * Parses datetime with seconds and hands the calendar to Util.showTime. If parsing fails, the
	 * string is returned unchanged.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance(); 
		try { 
			// If lastTime does not parse, the label shows it as it came.
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();  
			return datetime;
		} 
		return Util.showTime(cal,"");
	}
	
	/**
	 * Clears the condition text and every row, hides the no-result text, and turns pulling off
	 * until the next doSearch.
	 */
	public void clearData(){
		mListView.setMode(Mode.DISABLED);
		showSearchCondition.setText("");
		if(stateAdapter!=null){
			stateAdapter.clear(); 
			stateAdapter.notifyDataSetChanged();
			noResult_tv.setVisibility(View.GONE);
		}
	}
}
