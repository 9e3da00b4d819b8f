/*
 * Shows a paged list of work tasks found by a search over another user's tasks, fetched from the
 * server over XMPP. doSearch stores the query, resets the page to 1 and starts a LoadWorkTask,
 * which sends a TaskPacket with the filters, page and page size, waits for the reply with the same
 * packet id and turns it into adapter rows. Reaching the list end or tapping the footer row loads
 * the next page and appends it, while pull-to-refresh reloads page 1. The list callbacks and the
 * task share page, isLoading, mTaskList, the footer loadingItem and mLoadWorkTask.
 */
package com.cms.activity.fragment;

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
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.WorkTaskSearchDialog;
import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.adapter.WorkTaskAdapter2;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.cms.xmpp.packet.model.TasksInfo;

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

public class WorkTaskOtherUserFragment extends Fragment
{
	/**
	 * Set in onAttach, which runs before onCreate, so the adapter built in onCreate receives the
	 * host activity.
	 */
	private FragmentActivity context;
	private WorkTaskAdapter2 taskAdapter;
	private PullToRefreshListView mListView;
	/**
	 * Null until doSearch runs; while null a load returns an empty list without contacting the
	 * server.
	 */
	private WorkTaskSearchDialog.QueryParams queryParams;
	/**
	 * Backing list given to the adapter: the result rows, followed by loadingItem as the footer
	 * row.
	 */
	private List<WorkTaskAdapter2.TaskItem> mTaskList;
	/**
	 * Footer row: its isLoading is 1 while a next page is fetched and -1 when idle, and its
	 * loading_text shows the paging state.
	 */
	private WorkTaskAdapter2.TaskItem loadingItem;
	private String loading_text;
	/**
	 * A reply shorter than this marks the last page.
	 */
	private final int pageSize = 10;
	/**
	 * 1-based page sent to the server; it is raised before a next-page load and lowered again if
	 * that load fails.
	 */
	private int page = 1;
	private TextView noResult_tv;
	private int iSelfUserId;
	private ProgressBar loading_progressbar;
	/**
	 * Blocks overlapping loads; it is set before a task starts and cleared in onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * The running load, or null when none; it is cleared in onCancelled and onPostExecute.
	 */
	private LoadWorkTask mLoadWorkTask;

	public WorkTaskOtherUserFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		XmppManager xmppManager = XmppManager.getInstance();
		if (xmppManager != null)
		{
			// If there is no XmppManager instance, iSelfUserId stays 0.
			iSelfUserId = xmppManager.getUserId();
		}
		taskAdapter = new WorkTaskAdapter2(context, iSelfUserId, null);
		loadingItem = new WorkTaskAdapter2.TaskItem();
		mTaskList = new ArrayList<WorkTaskAdapter2.TaskItem>();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_worktask_search_result, null);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_list_worktask_with_notification);
		// Pull-to-refresh stays off until doSearch enables it; clearData turns it off again.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		loading_text = getResources().getString(R.string.str_loading);
		setProgressBarClickListener();
		setListOnLastItemVisibleListener();
		mListView.setAdapter(taskAdapter);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		initEvents();
		return view;
	}

	private void initEvents()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows whose id is 0 open nothing; any other id is passed on as the task id.
				if (id != 0)
				{
					Intent intent = new Intent();
					intent.setClass(context, WorkTaskDetailActivity.class);
					intent.putExtra("MOS_PARAMS_WORK_TASK_TASKID", id);
					intent.putExtra("mUserId", queryParams.mUserId);
					WorkTaskOtherUserFragment.this.startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// While a load runs, the refresh indicator is closed at once and no second request
				// is sent.
				if (isLoading)
				{
					mListView.onRefreshComplete();
				} else
				{
					page = 1;
					// A new first-page load starts only when no task is held in mLoadWorkTask.
					if (mLoadWorkTask == null)
					{
						mLoadWorkTask = new LoadWorkTask(false);
						mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});
	}

	private void setListOnLastItemVisibleListener()
	{
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				if (!isLoading)
				{
					// isLoading is set here as well as in onPreExecute, so a second callback
					// before the task starts cannot raise page twice.
					isLoading = true;
					page++;
					mLoadWorkTask = new LoadWorkTask(true);
					mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	private void setProgressBarClickListener()
	{
		taskAdapter.setProgressBarClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps count only while the footer is idle (-1), not while it shows the loading
				// state (1).
				if (loadingItem.isLoading == -1)
				{
					if (!isLoading)
					{
						isLoading = true;
						page++;

						mLoadWorkTask = new LoadWorkTask(true);
						mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});
	}

	/**
	 * Starts a new search: the current rows are dropped, the progress bar is shown and page 1
	 * replaces the list when it arrives.
	 */
	public void doSearch(WorkTaskSearchDialog.QueryParams queryParams)
	{
		this.page = 1;
		this.queryParams = queryParams;
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		taskAdapter.clear();
		taskAdapter.notifyDataSetChanged();
		loading_progressbar.setVisibility(View.VISIBLE);
		mLoadWorkTask = new LoadWorkTask(false);
		mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	public void onDestroyView() {
		if (mLoadWorkTask != null) {
			// Cancelling with interruption makes onCancelled run instead of onPostExecute, so
			// views being destroyed are not updated.
			mLoadWorkTask.cancel(true);
		}
		super.onDestroyView();
	}

	private class LoadWorkTask extends AsyncTask<Void, Void, List<WorkTaskAdapter2.TaskItem>>
	{
		private final boolean isLoadPrevData;
		/**
		 * Kept from its creation in doInBackground until that method's finally block, so
		 * onCancelled can stop the wait for a reply.
		 */
		private PacketCollector collector;

		public LoadWorkTask(boolean isPrev)
		{
			this.isLoadPrevData = isPrev;
		}

		@Override
		protected void onPreExecute()
		{
			isLoading = true;
			// A next-page load shows the footer in its loading state, adding it only if absent;
			// first-page loads rely on the progress bar instead.
			if (isLoadPrevData)
			{
				loadingItem.isLoading = 1;
				loadingItem.loading_text = loading_text;
				if (!mTaskList.contains(loadingItem))
				{
					mTaskList.add(loadingItem);
					taskAdapter.setList(mTaskList);
				}
				taskAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (collector != null) {
				collector.cancel();
			}
			mLoadWorkTask = null;
		}

		@Override
		protected void onPostExecute(List<WorkTaskAdapter2.TaskItem> result)
		{
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			// A first-page load replaces the whole list; a next-page load only removes the footer
			// so the new rows are appended before it.
			if (!isLoadPrevData)
			{
				mTaskList.clear();
				mListView.onRefreshComplete();
			} else
			{
				mTaskList.remove(loadingItem);
			}
			// Null means the client was not connected and authenticated, no reply came in time, or
			// the reply was an error.
			if (result == null)
			{
				// A failed next page is asked for again by the retry.
				if (isLoadPrevData)
				{
					page--;
				}
				loadingItem.loading_text = "加载失败，点击重试";
				taskAdapter.notifyDataSetChanged();
			} else
			{
				if (result.size() > 0)
				{
					// With pageSize 10, a reply of 7 rows sets the no-more text, while a reply of
					// exactly 10 sets the load-more text; if no further rows exist, the next load
					// returns 0 and sets the no-more text.
					if (result.size() < pageSize)
					{
						if (context != null) {
							Resources res = context.getResources();
							if (res != null) {
								loadingItem.loading_text = res.getString(R.string.list_nomore);
							}
						}
					} else
					{
						loadingItem.loading_text = "点击加载更多";
					}
					mTaskList.addAll(result);
					mTaskList.add(loadingItem);
					taskAdapter.setList(mTaskList);
					taskAdapter.notifyDataSetChanged();
				} else
				{
					// An empty reply adds no rows and puts the footer back only through the text
					// set here.
					if (context != null) {
						Resources res = context.getResources();
						if (res != null) {
							loadingItem.loading_text = res.getString(R.string.list_nomore);
						}
					}
				}
			}
			// The no-result text appears only when the adapter holds no rows at all.
			if (taskAdapter.getCount() > 0)
			{
				noResult_tv.setVisibility(View.GONE);
			} else
			{
				noResult_tv.setVisibility(View.VISIBLE);
			}
			// Returning the footer to idle lets a tap retry a failed page or fetch the next one.
			loadingItem.isLoading = -1;
			mListView.onRefreshComplete();
			mLoadWorkTask = null;
			taskAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<WorkTaskAdapter2.TaskItem> doInBackground(Void... params)
		{
			List<WorkTaskAdapter2.TaskItem> list = null;
			XmppManager xmppManager = XmppManager.getInstance();
			// Runs before the query check, so it happens even when no search has been made.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (queryParams == null) {
				list = new ArrayList<>();
			} else if(xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection connection = xmppManager.getConnection();
				TasksInfo taskis = new TasksInfo();
				taskis.setUserId(queryParams.mUserId);
				taskis.setIsserach(1);
				// A keyword is treated as a task id; the other filters apply only without it
				if (!Util.isNullOrEmpty(queryParams.keyword)) {
					// A keyword that is not a number is only logged, so the request then filters
					// by user id alone.
					try {
						taskis.setTaskid(Integer.parseInt(queryParams.keyword));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!Util.isNullOrEmpty(queryParams.keyword2)) {
						taskis.setKeyWord(queryParams.keyword2);
					}
					if (queryParams.tagid != 0) {
						taskis.setTagid(queryParams.tagid);
					}
					if (queryParams.userRoleState != 0) {
						taskis.setRole(queryParams.userRoleState);
					}
					if (queryParams.taskstate != 0) {
						taskis.setTaskState(queryParams.taskstate + "");
					}
					// Dates are sent as year-month-day without a time.
					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					if (queryParams.addDates != null) {
						taskis.setAddTimeS(format1.format(queryParams.addDates.getTime()));
					}
					if (queryParams.addDatee != null) {
						taskis.setAddTimeE(format1.format(queryParams.addDatee.getTime()));
					}
					if (queryParams.updateDates != null) {
						taskis.setMinTime(format1.format(queryParams.updateDates.getTime()));
					}
					if (queryParams.updateDatee != null) {
						taskis.setMaxTime(format1.format(queryParams.updateDatee.getTime()));
					}
					// -1 means no task id filter.
					if (queryParams.taskid != -1) {
						taskis.setTaskid(queryParams.taskid);
					}
				}
				taskis.setPage(page);
				taskis.setSize(pageSize);
				TaskPacket task = new TaskPacket();
				task.addItem(taskis);
				IQ response = null;
				try {
					// The collector is registered before sending, so a fast reply cannot arrive
					// unseen; the id filter matches only the reply to this packet.
					collector = connection.createPacketCollector(new PacketIDFilter(task.getPacketID()));
					connection.sendPacket(task);
					// nextResult returns null on timeout, which leaves list null and marks the
					// load as failed.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					// The finally block releases the collector even if sending throws; nulling the
					// field keeps onCancelled from cancelling it a second time.
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					TaskPacket taskPacket = (TaskPacket) response;
					// keyword2 is passed on so that matching text is highlighted in the rows.
					list = WorkTaskOtherUserFragment.this.getConvertAdapterList(taskPacket, queryParams.keyword2);
				}
			}
			return list;
		}
	}

	/**
	 * Only the first TasksInfo in the packet is read, and its tasks are converted only when
	 * getIsRead() is above 0; otherwise the result is an empty list.
	 */
	public List<WorkTaskAdapter2.TaskItem> getConvertAdapterList(TaskPacket taskPacket, String keyword)
	{
		List<TaskInfoImpl> taskInfos = new ArrayList<TaskInfoImpl>();
		if (taskPacket.getItemCount() > 0)
		{
			TasksInfo taskis = taskPacket.getItems().get(0);
			if (taskis.getIsRead() > 0)
			{
				for (TaskInfo entry : taskis.getTasks())
				{
					TaskInfoImpl taskInfoImpl = convertToTaskInfo(entry);
					if (entry.getTaskUsers().size() > 0)
					{
						List<TaskUserInfoImpl> taskUsers = new ArrayList<TaskUserInfoImpl>();
						for (TaskUserInfo tu : entry.getTaskUsers())
						{
							// Each user entry gets the id of the task that holds it.
							TaskUserInfoImpl from = convertToUserInfo(tu, entry.getTaskId());
							taskUsers.add(from);
						}
						taskInfoImpl.addUsers(taskUsers);
					}
					taskInfos.add(taskInfoImpl);
				}
			}
		}
		List<WorkTaskAdapter2.TaskItem> rettasks = convertToAdpterItemList(taskInfos, keyword);
		return rettasks;
	}

	private TaskInfoImpl convertToTaskInfo(TaskInfo from) {
		TaskInfoImpl to = new TaskInfoImpl();
		to.setAddTime(from.getAddTime());
		to.setContent(from.getContent());
		to.setTaskId(from.getTaskId());
		to.setIsClose(from.getIsClose());
		to.setIsDirect(from.getIsDirect());
		to.setLastTime(from.getLastTime());
		to.setTitle(from.getTitle());
		to.setMediaStr(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setState(from.getState());
		to.setAlertflag(from.getAlertflag());
		to.setAlerttext(from.getAlerttext());
		to.setStatetext(from.getStatetext());
		return to;
	}

	private TaskUserInfoImpl convertToUserInfo(TaskUserInfo from, long taskId) {
		// Name and avatar come from the local user store by user id; a user not found there keeps
		// them unset.
		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		TaskUserInfoImpl to = new TaskUserInfoImpl();
		to.setDelayDate(from.getDelayDate());
		to.setFinishDate(from.getFinishDate());
		to.setIsMustReply(from.getIsMustReply());
		to.setIsRead(from.getIsRead());
		to.setReplyDate(from.getReplyDate());
		to.setSort(from.getSort());
		to.setTaskId(taskId);
		to.setTaskState(from.getTaskState());
		to.setUserId(from.getUserId());
		to.setUserStatus(from.getUserStatus());
		to.setClient(from.getClient());
		UserInfoImpl userInfo = userProvider.getUserById(from.getUserId());
		if (userInfo != null) {
			to.setUserName(userInfo.getUserName());
			to.setAvator(userInfo.getAvatar());
		}
		return to;
	}

	/**
	 * Shared format for the lastTime text of each task.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private List<WorkTaskAdapter2.TaskItem> convertToAdpterItemList(List<TaskInfoImpl> result, String keyword)
	{
		List<WorkTaskAdapter2.TaskItem> list = new ArrayList<WorkTaskAdapter2.TaskItem>();
		if (result != null)
		{
			for (TaskInfoImpl info : result)
			{
				WorkTaskAdapter2.TaskItem item = new WorkTaskAdapter2.TaskItem();
				item.task_id = info.getTaskId();
				// With a non-empty keyword, the id label and the title are both run through
				// changeTextBgColor to mark the match.
				item.task_id_char = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, "任务编号:" + info.getTaskId()) : "任务编号:" + info.getTaskId();
				item.task_title = !Util.isNullOrEmpty(keyword) ? ChatSearchResultAdapter.changeTextBgColor(keyword, info.getTitle()) : info.getTitle();
				item.task_update_date = Calendar.getInstance();
				try
				{
					// If lastTime fails to parse, the update date stays at the current time.
					item.task_update_date.setTime(format.parse(info.getLastTime()));
				} catch (ParseException e)
				{
				}

				// The first user in the Author role supplies the author name and avatar.
				TaskUserInfoImpl author = info.getUsers(TaskUserRole.Author).get(0);
				item.task_author = author.getUserName();
				item.task_author_avator = author.getAvator();

				List<TaskUserInfoImpl> executor = info.getUsers(TaskUserRole.Executor);
				if (executor != null)
				{
					// One executor is shown by name and avatar; any other count, zero included,
					// shows a count label with the avatar set to "-1".
					if (executor.size() == 1)
					{
						item.task_executor = executor.get(0).getUserName();
						item.task_executor_avator = executor.get(0).getAvator();
					} else
					{
						item.task_executor = String.format("共%s人", executor.size());
						item.task_executor_avator = "-1";
					}
				}
				item.task_data = info;
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Clears the shown rows and disables pull-to-refresh; page and queryParams keep their values.
	 */
	public void clearData()
	{
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (taskAdapter != null)
		{
			taskAdapter.clear();
			taskAdapter.notifyDataSetChanged();
		}
	}
}
