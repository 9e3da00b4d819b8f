/*
 * Shows paged meeting search results in a pull-to-refresh list and loads each page over XMPP.
 * doSearch stores the query and starts a LoadWorkTask. The task sends a MeetingPacket with the
 * page, the size and the filters, and waits for the reply that matches the packet ID. It turns
 * that reply into list rows, adding user details from the local database. onPostExecute then
 * replaces or appends the rows and puts a shared status row (loadingItem) at the end. The
 * listeners and the task coordinate through page, pullType, isLoading and mLoadWorkTask, all on
 * the main thread except doInBackground.
 */
package com.cms.activity.community_versign.fragment;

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
import com.cms.activity.community_versign.MeetingInfoDetilActivity;
import com.cms.activity.community_versign.MeetingSeniorSearchResultActivity;
import com.cms.activity.community_versign.adapter.MeetingListAdapter;
import com.cms.activity.community_versign.adapter.MeetingListAdapter.MeetingItemBean;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.listener.MeetingPacketListener;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.MeetingUserInfo;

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

/**
 * Must be attached to a FragmentActivity, and doSearch must run after onCreateView because it
 * touches the views.
 */
public class MeetingSeniorSearchResultFragment extends Fragment {

	private PullToRefreshListView mListView;
	private MeetingListAdapter stateAdapter;
 	private LoadWorkTask mLoadWorkTask;
	/**
	 * One reused footer row with itemType 1. Its text and state change after each load, and the
	 * same instance is removed and re-added around every load.
	 */
	private MeetingListAdapter.MeetingItemBean loadingItem;
	/**
	 * Blocks overlapping loads. Each trigger sets it before starting a task, and onPostExecute
	 * clears it.
	 */
	private boolean isLoading;
	private ProgressBar loading_progressbar;
	private TextView noResult_tv;
	private String loading_text;
	private FragmentActivity context;
	private final int pageSize = 10;
	/**
	 * Requests count pages from 1. Refresh and doSearch set it to 1, "up" loads increment it
	 * first, and a failed "up" load decrements it again.
	 */
	private int page = 0;//当前页
	/**
	 * "down" makes onPostExecute replace all rows; "up" makes the task append after the existing
	 * rows.
	 */
	private String pullType = "down";//上拉，下拉的标识
	/**
	 * 0 means not yet known; getConverAdapterList fetches it again when it is still 0.
	 */
	private int iUserId=0;
	private MeetingSeniorSearchResultActivity.QueryParams queryParams;

	@Override
	public void onAttach(Activity activity) {
		// The cast needs a FragmentActivity host. context is used for the adapter, resources and
		// overridePendingTransition.
		context=(FragmentActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingItem = new MeetingListAdapter.MeetingItemBean();
		loadingItem.itemType = 1;
		iUserId = XmppManager.getInstance().getUserId();
		// context is already set here because onAttach runs before onCreate.
		stateAdapter = new MeetingListAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.activity_ask_search_result, null);
		loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
		// Pull gestures start disabled; loads come from doSearch, footer taps and reaching the
		// last item.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(stateAdapter);
		noResult_tv = (TextView)view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_text = getResources().getString(R.string.str_loading);
		initEvents();
		return view;
	}
	
	private void initEvents(){
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of adapter indexes, and the footer sits last. Example: 3
				// results plus the footer give a count of 4. Tapping position 4 hits the footer
				// and loads more, while position 2 opens adapter item 1.
				if(stateAdapter.getCount()!=position){
					MeetingItemBean ttb = stateAdapter.getItem(position-1);
					Intent intent=new Intent();
					intent.putExtra("meetingInfoImpl", ttb.requestInfo);
					intent.setClass(getActivity(), MeetingInfoDetilActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}else if (position == stateAdapter.getCount()&& !isLoading) {
					// A footer tap requests the next page on THREAD_POOL_EXECUTOR, unlike the
					// other triggers.
					page ++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				}
			}
			
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLoading == false) {
					isLoading = true;
					// A refresh goes back to the first page and replaces the whole list.
					page = 1;
					pullType = "down";
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,(Void[]) null);
				}
			}
		});
		setListOnLastItemVisibleListener();
	}
	
	private void setListOnLastItemVisibleListener() {
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the end of the list loads the next page automatically, unless a load is
				// already running.
				if (!isLoading) {
					page++;
					pullType = "up";
					isLoading = true;
					mLoadWorkTask = new LoadWorkTask();
					mLoadWorkTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, (Void[]) null);
				}				
			}
		});
	}
	
	/**
	 * Starts a new query: it empties the list, cancels any running task and loads page 1 with the
	 * new params, which doInBackground reads.
	 */
	public void doSearch(MeetingSeniorSearchResultActivity.QueryParams queryParams){
		this.queryParams = queryParams;
		loading_progressbar.setVisibility(View.VISIBLE);
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		page = 1;
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		// After cancellation the old task's onPostExecute does not run, so its rows never land.
		// Its onCancelled keeps the new task reference because of the identity check.
		if (mLoadWorkTask != null) {
			mLoadWorkTask.cancel(true);
		}
		isLoading = true;
		mLoadWorkTask = new LoadWorkTask();
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,(Void[]) null);
	}
	
	/**
	 * Empties the list and hides the empty-result text; page, queryParams and any running task are
	 * left as they are.
	 */
	public void clearData(){
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if(stateAdapter!=null){
			stateAdapter.clear();
			stateAdapter.notifyDataSetChanged();
			noResult_tv.setVisibility(View.GONE);
		}
	}
	private class LoadWorkTask extends AsyncTask<Void, Void, List<MeetingItemBean>> {
		/**
		 * Kept as a field so onCancelled, on the main thread, can stop the wait in doInBackground.
		 */
		private PacketCollector collector;
		private boolean isMutilSearch;
		@Override
		protected void onPreExecute() {

			// For appends the footer shows the loading text. The contains check stops the same
			// instance from being added twice.
			if (pullType.equals("up")) {
				loadingItem.loadingText = loading_text;
				List<MeetingItemBean> lists = stateAdapter.getList();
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
			// A newer task may already be stored here, for example by doSearch, so the field is
			// only cleared when it still points to this task.
			if (mLoadWorkTask == this) {
				mLoadWorkTask = null;
			}
		}

		@Override
		protected void onPostExecute(List<MeetingItemBean> result) {
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			// The footer is removed before new rows are appended, so it can be re-added at the
			// very end.
			if (pullType.equals("down")) {
				stateAdapter.clear();
			} else {
				stateAdapter.remove(loadingItem);
			}
			// A null result means no connection or login, no reply within the timeout, or an error
			// IQ. Stepping page back lets a retry ask for the same page, e.g. a failed page 3
			// returns page to 2, and the next tap asks for 3 again.
			if (result == null) {
				loadingItem.loadingText = "加载失败，点击重试";
				loadingItem.loadingState = -1;
				if (pullType.equals("up")) {
					page--;
				}
			} else if (result.size() > 0) {
				// Fewer rows than pageSize marks the last page. For example, 7 rows show the
				// no-more text. Exactly 10 rows show "load more", even if the next request then
				// comes back empty.
				if(result.size() < pageSize){
					if(context!=null){
						Resources res = context.getResources();
						if(res!=null){
							loadingItem.loadingText = res.getString(R.string.list_nomore);
							loadingItem.loadingState = -1;
						}
					}
				}else{
					loadingItem.loadingText = "点击加载更多";
					loadingItem.loadingState = -1;
				}
				stateAdapter.addAll(result);
			} else {
				
				if(context!=null){
					Resources res = context.getResources();
					if(res!=null){
						loadingItem.loadingText = res.getString(R.string.list_nomore);
						loadingItem.loadingState = -1;
					}
				}
			}
			// The footer is only appended when there are rows, so an empty list shows noResult_tv
			// instead.
			if(stateAdapter.getCount() > 0)
			{
				stateAdapter.add(loadingItem);
			}
			stateAdapter.notifyDataSetChanged();
			// Resets the pull header state, whichever trigger started the load.
			mListView.onRefreshComplete();
			mLoadWorkTask = null;
			if(stateAdapter.getCount() > 0)
				noResult_tv.setVisibility(View.GONE);
			else
				noResult_tv.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MeetingItemBean> doInBackground(Void... params) {

			List<MeetingItemBean> list = null;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			// If the connection or login is missing, list stays null and onPostExecute shows the
			// failure footer.
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				MeetingListInfo tasks = new MeetingListInfo();
				tasks.setUserid(queryParams.userid);
				// Search mode with paging. Keyword, tagid and userrole are only sent when
				// non-empty or positive, while type and state are always sent.
				tasks.setIssearch(1);
				if(!Util.isNullOrEmpty(queryParams.keyword))
					tasks.setKeyword(queryParams.keyword);
				if(queryParams.tagid>0)
					tasks.setTagid(queryParams.tagid);
				if(queryParams.userrole>0)
					tasks.setUserrole(queryParams.userrole);
				tasks.setType(queryParams.type);
				tasks.setState(queryParams.state);
				tasks.setPage(page);
				tasks.setSize(pageSize);
				MeetingPacket packet = new MeetingPacket();
				packet.addItem(tasks);

				IQ response;
				try {
					// The collector is registered before sending so the reply cannot arrive before
					// anyone is listening. nextResult returns null if no reply comes within the
					// reply timeout.
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response=(IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					// Runs even if sending throws, so the collector is never left registered.
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					MeetingPacket requestPacket = (MeetingPacket) response;
					list = getConverAdapterList(requestPacket,queryParams.keyword);
				}
			}
			return list;
		}
	}

	
	/**
	 * Only the packet's first item is read, and its getIsread value gates conversion: meetings are
	 * converted only when it is positive. Users get name, avatar and sex from the local user table
	 * when a record exists. Otherwise they keep only the converted packet fields. With no items
	 * the result is an empty list, not null, which onPostExecute treats as "no more".
	 */
	public List<MeetingItemBean> getConverAdapterList(MeetingPacket requestPacket,String keyword) {
		if (iUserId == 0) {
			iUserId = XmppManager.getInstance().getUserId();
		}
		List<MeetingInfoImpl> requestInfos = new ArrayList<MeetingInfoImpl>();
		if (requestPacket.getItemCount() > 0) {
			MeetingListInfo requests = requestPacket
					.getItems().get(0);
			int count = requests.getIsread();
			if (count > 0) { // 判断是否查出会议
				MeetingPacketListener packlistener = new MeetingPacketListener();
				IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				for (MeetingDetilInfo entry : requests.getmDetilInfos()) { // 会议集合
					MeetingInfoImpl info = packlistener.convertTo(entry);
					if(entry.getMeetingusers().size()>0){
						List<MeetingUserInfoImpl> requestUsers = new ArrayList<MeetingUserInfoImpl>();
						for(MeetingUserInfo ru : entry.getMeetingusers()){//会议成员集合
							MeetingUserInfoImpl user = packlistener.convertTo(ru, entry.getConferenceid());
							UserInfoImpl userInfo = userProvider.getUserById(ru.getUserid());
							if(userInfo!=null){
								user.userName = userInfo.getUserName();
								user.avatar = userInfo.getAvatar();
								user.sex = userInfo.getSex();
							}
							requestUsers.add(user);
						}
						info.addUsers(requestUsers);
					}
					requestInfos.add(info);
				}
			}
		}
		List<MeetingItemBean> rettasks = converToAdapterList(requestInfos,keyword);
		return rettasks;
	}
	
	/**
	 * When a keyword is given, the keyword is highlighted in the number label and the title only;
	 * content and other fields are copied as they are.
	 */
	private List<MeetingItemBean> converToAdapterList(List<MeetingInfoImpl> requestlist,String keyword){
		List<MeetingItemBean> adapterlists = new ArrayList<MeetingItemBean>();
		
		for(MeetingInfoImpl requestInfo : requestlist){
			MeetingItemBean tbean = new MeetingItemBean();
			tbean.itemType = 0;
			tbean.conferenceid = requestInfo.getConferenceid();
			tbean.update_date = getDate(requestInfo.getUpdatetime());
			tbean.startdate = requestInfo.getStartdate();
			tbean.finishdate = requestInfo.getFinishdate();
			tbean.requestIdChar = Util.isNullOrEmpty(keyword)?"编号:"+requestInfo.getFormatidstr():ChatSearchResultAdapter.changeTextBgColor(keyword, "编号:"+requestInfo.getFormatidstr());
			tbean.title = Util.isNullOrEmpty(keyword)? requestInfo.getTitle():ChatSearchResultAdapter.changeTextBgColor(keyword,requestInfo.getTitle());
			tbean.content = requestInfo.getContent();
			tbean.users = requestInfo.getUsers();
			tbean.stateText = MeetingInfoImpl.getMeetingState(requestInfo.getState()).name;
			tbean.lasttime = requestInfo.getUpdatetime();
			tbean.requestInfo = requestInfo;
        	adapterlists.add(tbean);
		}
    	return 	adapterlists;
	}
 
	
	/**
	 * Parses server times in the default locale with the pattern below; getDate uses this one
	 * shared instance.
	 */
	private final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	 
	/**
	 * If parsing fails, cal keeps the current time, so the row shows the present moment instead of
	 * the update time.
	 */
	public String getDate(String datetime){
		Calendar cal=Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Util.showTime(cal,"");
	}
}
