/*
 * Runs a paged subject search over XMPP and shows the results in a list with a footer row for
 * loading, retry and end-of-list text. Each load runs a LoadWorkTask that sends a SubjectPacket
 * built from the current QueryParams, waits for the reply with the same packet ID and converts the
 * reply into adapter items. The fields page, pullType, isLoading, loadingItem and mLoadWorkTask
 * are shared by the search call, the list listeners and the task callbacks. The fragment must be
 * attached, created with a "moduleid" argument and have its view built before doSearch, and
 * doSearch must set queryParams before any load-more, because doInBackground reads it.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.SubjectSeniorSearchActivity.QueryParams;
import com.cms.activity.community_versign.adapter.SubjectlistAdapter;
import com.cms.activity.community_versign.adapter.SubjectlistAdapter.AskAdapterItemBean;
import com.cms.activity.community_versign.adapter.SubjectlistAdapter.OnLoadingBtnClickListener;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.listener.SubjectPacketListener;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectUserInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;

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

public class SubjectSeniorSearchResultFragment extends Fragment {
	private FragmentActivity context;
	private PullToRefreshListView mListView; //下拉刷新的listview

	/**
	 * A reply with fewer items than this is taken as the last page.
	 */
	private final int pageSize = 10;
	/**
	 * Set before each task starts and cleared only in onPostExecute, so the refresh, last-item and
	 * footer-click triggers start at most one load at a time.
	 */
	private boolean isLoading;//防止上拉后 触发更多点击事件 
	/**
	 * One-based page number sent with the request. A new search or refresh resets it to 1,
	 * load-more raises it before the task runs, and a failed load-more lowers it again.
	 */
	private int page = 0;
	private ProgressBar loading_progressbar;

	private int iUserId;
	private TextView noResult_tv;
	/**
	 * Parses update times in getDate, which runs on the background thread, so it is used only
	 * under its own lock.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private final SimpleDateFormat DATE_PARSE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());
	private String loading_text;//正在加载的文字提示
	private SubjectlistAdapter stateAdapter;
	/**
	 * "down" replaces the list with the result, "up" appends the result after the existing rows.
	 */
	private String pullType = "down";
	/**
	 * A single shared footer instance with itemType 1. It is removed before each result is merged
	 * and added back at the end, so the list holds at most one copy.
	 */
	private SubjectlistAdapter.AskAdapterItemBean loadingItem;//用于listview显示加载中布局，用于取消加载中布局的显示
	ShowSearchCondition showSearchCondition;
	int moduleid;
	private LoadWorkTask mLoadWorkTask;
	private QueryParams queryParams;

	public SubjectSeniorSearchResultFragment() {

	}

	@Override
	public void onDestroy() {
		if (mLoadWorkTask != null) {
			mLoadWorkTask.cancel(true);
		}
		super.onDestroy();
	}

	public void setModuleid(int moduleid) {
		this.moduleid = moduleid;
	}
	@Override
	public void onAttach(Activity activity) {
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null when no bundle was set, so the fragment must be created with
		// arguments holding "moduleid".
		moduleid = getArguments().getInt("moduleid");
		loadingItem = new AskAdapterItemBean();
		loadingItem.itemType = 1;

		iUserId = XmppManager.getInstance().getUserId();
		stateAdapter = new SubjectlistAdapter(context);
		stateAdapter.setModuleId(moduleid);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.activity_ask_search_result, null);

		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_list_worktask_with_notification);
		mListView.setMode(Mode.DISABLED);
		mListView.setAdapter(stateAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_text = getResources().getString(R.string.str_loading);
		showSearchCondition = new ShowSearchCondition(context, (TextView) view
				.findViewById(R.id.search_condition_tv));
		initEvents();
		return view;
	}



	private void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions include one leading row, so subtracting 1 gives the adapter
				// index.
				AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.putExtra("subjectInfoImpl", ttb.requestInfo);
				// Passes the module id from the last search's QueryParams, not the moduleid field.
				intent.putExtra("moduleid", queryParams.moduleid);
				intent.setClass(getActivity(), SubjectDetailActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh reloads from page 1 and, as a "down" load, replaces the whole list.
				if (isLoading == false) {
					isLoading = true;
					page = 1;
					pullType = "down";
					mLoadWorkTask = new LoadWorkTask();

					mLoadWorkTask
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});

		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
	}

	private void setListOnLastItemVisibleListener() {
		mListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (isLoading == false) {
							// The page is raised before the task is built, because doInBackground
							// reads it from the field.
							page++;
							pullType = "up";
							isLoading = true;
							mLoadWorkTask = new LoadWorkTask();
							mLoadWorkTask
									.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						}
					}
				});
	}

	// 添加listview 底部加载更多点击事件
	private void setProgressBarClickListener() {

		stateAdapter
				.setLoadingBtnClickListener(new OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						// Same load-more path as reaching the last item, started by tapping the
						// footer row. After a failure the retry asks for the same page again,
						// because onPostExecute lowered it.
						if (isLoading == false) {
							page++;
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
	 * Starts a new search. A running task is cancelled so that its onPostExecute does not run.
	 * isLoading is set directly, so a new search starts even while a load is in progress.
	 */
	public void doSearch(QueryParams queryParams) {
		this.queryParams = queryParams;
		loading_progressbar.setVisibility(View.VISIBLE);
		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		if (mLoadWorkTask != null) {
			mLoadWorkTask.cancel(true);
		}
		isLoading = true;
		page = 1;
		pullType = "down";
		showSearchCondition.setText(queryParams.qpString);
		loading_progressbar.setVisibility(View.VISIBLE);
		mLoadWorkTask = new LoadWorkTask();
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	
	private class LoadWorkTask extends
			AsyncTask<Void, Void, List<AskAdapterItemBean>> {
		private boolean isMutilSearch = false;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			// Only appends show the footer in its loading state. The contains check keeps a second
			// footer from being added.
			if (pullType.equals("up")) {
				loadingItem.loadingState = 0;
				loadingItem.loadingText = loading_text;
				List<AskAdapterItemBean> lists = stateAdapter.getList();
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
			if (collector != null)
				collector.cancel();
			if (mLoadWorkTask == this) {
				mLoadWorkTask = null;
			}
		}

		/**
		 * A null result means failure: not connected, a timeout or an error reply. The footer then
		 * shows a retry prompt, and an append lowers page again. For example, a failed load of
		 * page 3 sets page back to 2, and the next tap requests 3 again.
		 */
		@Override
		protected void onPostExecute(List<AskAdapterItemBean> result) {
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			if (pullType.equals("down")) {
				stateAdapter.clear();
			} else {
				List<AskAdapterItemBean> lists = stateAdapter.getList();
				stateAdapter.remove(loadingItem);
				lists = stateAdapter.getList();
			}
			if (result == null) {
				loadingItem.loadingText = "加载失败，点击重试";
				loadingItem.loadingState = -1;
				if (pullType.equals("up")) {
					page--;
				}
			} else if (result.size() > 0) {
				// With a page size of 10, 7 items show the no-more text and 10 items show the
				// load-more text.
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
				if (context != null) {
					Resources res = context.getResources();
					if (res != null) {
						loadingItem.loadingText = res
								.getString(R.string.list_nomore);
						loadingItem.loadingState = -1;
					}
				}
			}

			// The footer is added back only when there are rows, so an empty result leaves the
			// list empty and shows noResult_tv.
			if (stateAdapter.getCount() > 0) {
				stateAdapter.add(loadingItem);
			}
			stateAdapter.notifyDataSetChanged();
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
			// Stays null unless a non-error reply arrives, which onPostExecute treats as failure.
			List<AskAdapterItemBean> list = null;
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				SubjectsInfo tasks = new SubjectsInfo();
				tasks.setUserId(queryParams.userid);
				tasks.setIsSearch(1);
				// The keyword is sent only when it is non-empty, and the tag ID only when it is
				// positive.
				if (!Util.isNullOrEmpty(queryParams.keyword)) {
					tasks.setKeyWord(queryParams.keyword);
				}
				if (queryParams.tagid > 0) {// 标签ID
					tasks.setTagid(queryParams.tagid);
				}
				tasks.setType(queryParams.type);
				tasks.setState(queryParams.state);
				tasks.setStarttime(queryParams.starttime);
				tasks.setEndtime(queryParams.endtime);

				tasks.setPage(page);
				tasks.setSize(pageSize);

				SubjectPacket packet = new SubjectPacket(queryParams.moduleid);
				packet.addItem(tasks);

				try {
					// The collector is created before the packet is sent, so a fast reply with the
					// matching ID is not missed.
					this.collector = connection
							.createPacketCollector(new PacketIDFilter(packet
									.getPacketID()));
					connection.sendPacket(packet);
					// Returns null if no reply arrives within Smack's reply timeout.
					IQ response = (IQ) this.collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());

					if (response != null
							&& response.getType() != IQ.IqType.ERROR) {
						SubjectPacket requestPacket = (SubjectPacket) response;
						list = getConverAdapterList(requestPacket, queryParams.keyword);
					}
				} finally{
					// Releases the collector whether or not a reply arrived.
					if (this.collector != null) {
						this.collector.cancel();
						this.collector = null;
					}
				}
			}
			return list;
		}
	}

	/**
	 * Reads only the first item of the reply, and only when its getIsRead() value is positive.
	 * Otherwise it returns an empty list, not null, which onPostExecute shows as the end of the
	 * list rather than a failure. Each SubjectInfo is converted together with its request users,
	 * and every user is tagged with the subject's ID.
	 */
	public List<AskAdapterItemBean> getConverAdapterList(
			SubjectPacket requestPacket, String keyword) {

		// Fetches the user ID again when it was still 0 at creation.
		if (iUserId == 0) {
			iUserId = XmppManager.getInstance().getUserId();
		}
		List<SubjectInfoImpl> requestInfos = new ArrayList<SubjectInfoImpl>();

		if (requestPacket.getItemCount() > 0) {
			SubjectsInfo requests = requestPacket.getItems()
					.get(0);
			if (requests.getIsRead() > 0) {
				SubjectPacketListener packlistener = new SubjectPacketListener();
				for (SubjectInfo entry : requests.getRequests()) {
					SubjectInfoImpl info = packlistener.convertTo(entry);

					if (entry.getRequestUsers().size() > 0) {
						List<SubjectUserInfoImpl> requestUsers = new ArrayList<SubjectUserInfoImpl>();
						for (SubjectUserInfo ru : entry.getRequestUsers()) {

							SubjectUserInfoImpl user = packlistener.convertTo(
									ru, entry.getId());
							requestUsers.add(user);
						}
						info.addUsers(requestUsers);
					}
					requestInfos.add(info);
				}
			}
		}

		List<AskAdapterItemBean> rettasks = converToAdapterList(requestInfos,
				keyword);
		return rettasks;
	}

	/**
	 * Builds one list row (itemType 0) for each subject. When a keyword is set, the ID label and
	 * the title pass through changeTextBgColor to highlight it.
	 */
	private List<AskAdapterItemBean> converToAdapterList(
			List<SubjectInfoImpl> requestlist, String keyword) {

		List<AskAdapterItemBean> adapterlists = new ArrayList<AskAdapterItemBean>();

		for (SubjectInfoImpl requestInfo : requestlist) {

			AskAdapterItemBean tbean = new AskAdapterItemBean();

			tbean.itemType = 0;
			tbean.update_date = getDate(requestInfo.getUpdatetime());
			tbean.finishdate = requestInfo.getFinishDate();

			tbean.requestIdChar = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter
					.changeTextBgColor(keyword,
							"编号:" + requestInfo.getFormatidstr())
					: "编号:" + requestInfo.getFormatidstr();
			tbean.title = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter
					.changeTextBgColor(keyword, requestInfo.getTitle())
					: requestInfo.getTitle();

			tbean.content = requestInfo.getContent();
			tbean.users = requestInfo.getUsers();
			// modules 29 and 35 use the ShangTan state names
			if(moduleid == 29||moduleid==35){
				// If no state matches, stateText is left unset.
				SubjectInfoImpl.SubjectState state = SubjectInfoImpl
						.getShangTanSubjectState(requestInfo.getState());
				if (state != null) {
					tbean.stateText = state.name;
				}
			}else{
				SubjectInfoImpl.SubjectState state = SubjectInfoImpl
						.getSubjectState(requestInfo.getState());
				if (state != null) {
					tbean.stateText = state.name;
				}
			}

			// Copies the badge value into the subject's new-tip count before it is handed to the
			// detail screen on click.
			requestInfo.setNewTipCount(requestInfo.badge);

			tbean.lasttime = requestInfo.getUpdatetime();
			tbean.state = requestInfo.getState();
			tbean.requestId = requestInfo.getId();
			tbean.requestInfo = requestInfo;

			adapterlists.add(tbean);
		}
		return adapterlists;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and formats it with Util.showTime4. If parsing fails,
	 * the calendar keeps the current time, so the row shows "now" instead.
	 */
	public String getDate(String datetime) {
		Calendar cal = Calendar.getInstance();
		try {
			synchronized (sdf) {
				cal.setTime(sdf.parse(datetime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Util.showTime4(cal, "");
	}

	/**
	 * Empties the result view and the condition text and turns off pull mode. The no-result text
	 * stays hidden until the next search finishes.
	 */
	public void clearData() {
		mListView.setMode(Mode.DISABLED);
		showSearchCondition.setText("");
		if(stateAdapter!=null){
			stateAdapter.clear();
			stateAdapter.notifyDataSetChanged();
			noResult_tv.setVisibility(View.GONE);
		}
		
	}
}
