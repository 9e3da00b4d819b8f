/*
 * Shows a pull-to-refresh list of subjects for one user and module, fetched over XMPP, with
 * keyword, tag and role-state searches and a multi-select share mode. Every load runs through
 * LoadAskTask. The caller sets pullDirection, and page if needed, before starting it. The task
 * fills its own temp list off the UI thread, and onPostExecute merges that into the shared list,
 * whose last element is normally a footer bean that shows the loading state. A "down" load
 * rebuilds the list from the footer up and an "up" load appends before the footer, with mIsLoading
 * keeping most triggers from starting a second load. Notifications and broadcasts can start a
 * reload or rewrite one row's title.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.community_versign.LoadSubjectDetailTask;
import com.cms.activity.community_versign.SubjectDetailActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.adapter.SubjectlistAdapter;
import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.activity.utils.ListNumBroadcastReceiver;
import com.cms.activity.utils.LoadingText;
import com.cms.activity.utils.sharetask.ShareSubmitSubjectReplyTask;
import com.cms.activity.utils.sharetask.ShareToSubjectFilesTask;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.SubjectsInfo;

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
 * Also receives LoadSubjectDetailTask results, so a title edited elsewhere can be written into the
 * matching row.
 */
public class SubjectListFragment extends CommunityNotificationBaseFragment implements LoadSubjectDetailTask.LoadDetailListener {

	/**
	 * Host activity stored in onAttach and used to register and unregister receivers, so the
	 * registration in onCreate depends on onAttach having run first.
	 */
	private Activity context;
	private PullToRefreshListView refreshListView;
	private SubjectlistAdapter stateAdapter;
	private ProgressBar loading_progressbar;
	/**
	 * A load returning fewer rows than this marks the list as finished; fastSearch also asks for
	 * 10 rows per page.
	 */
	private final int pageSize = 10;
	/**
	 * Owner of the listed subjects, taken from the arguments and defaulting to the logged-in user
	 * iUserId.
	 */
	private int mUserId;
	public static final String ACTION_ASK_LIST_REFRESH = "ACTION_ASK_LIST_REFRESH";
	private BroadcastReceiver mRefreshReceiver;
	// 刷新模式
	private String pullDirection = "down";
	/**
	 * Time cursor for "up" loads of the unfiltered list: the lasttime of the last real row.
	 */
	private String minTime;
	private int iUserId;
	/**
	 * Shared with the adapter through setList; resetAdapterList leaves a footer bean (itemType 1)
	 * as its final element.
	 */
	private List<SubjectlistAdapter.AskAdapterItemBean> list; // 已加载的所有项的集合
	private ArrayList<Integer> followUserIds = new ArrayList<Integer>();

	public static String ASK_USERID_KEY = "userId";
	private TextView tvNotification;
	/**
	 * First item of the last unfiltered response; its isAdd flag sets the host's add button after
	 * each load.
	 */
	private SubjectsInfo firstinfo;
	private TextView noResult_tv;
	private int moduleId;


	/**
	 * Values up to 0 mean no role filter; a positive value sends loads to fastSearch as userrole.
	 */
	private int queryState = -1;
	private String keyword;
	/**
	 * 1-based page for fastSearch, raised by load-more and reset to 1 by queries and pull-down;
	 * the unfiltered list pages by time instead.
	 */
	private int page = 1;
	/**
	 * -1 means no tag filter.
	 */
	private int queryTagId = -1;
	private BroadcastReceiver mNumRefreshReceiver;
	private BroadcastReceiver mListNumReceiver;
	private LoadAskTask loadAskTask;
	/**
	 * Guard checked by most triggers so that only one LoadAskTask runs at a time.
	 */
	private boolean mIsLoading;
	/**
	 * When true, tapping a row selects it as a share target instead of opening the detail screen.
	 */
	boolean isShare = false;
	private ArrayList<String> shareFiles;
	private String shareText;
	private ShareToSubjectFilesTask shareToSubjectFilesTask;
	private ShareSubmitSubjectReplyTask submitTask;

	/**
	 * onCreate reads these arguments back under the same keys.
	 */
	public static SubjectListFragment newInstance(int userId, int moduleId) {
		SubjectListFragment subjectListFragment = new SubjectListFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, userId);
		args.putInt("moduleid", moduleId);
		subjectListFragment.setArguments(args);
		return subjectListFragment;
	}

	/**
	 * Same as newInstance, but it also turns on multi-select share mode.
	 */
	public static SubjectListFragment newShareInstance(int userId, int moduleId) {
		SubjectListFragment subjectListFragment = new SubjectListFragment();
		Bundle args = new Bundle();
		args.putInt(ASK_USERID_KEY, userId);
		args.putInt("moduleid", moduleId);
		args.putBoolean("isShare", true);
		subjectListFragment.setArguments(args);
		return subjectListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logged-in user, compared with mUserId to tell whether the list shown is the user's own.
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		mUserId = bundle.getInt(ASK_USERID_KEY, iUserId);
		moduleId = bundle.getInt("moduleid");
		isShare = bundle.getBoolean("isShare");

		this.stateAdapter = new SubjectlistAdapter(getActivity());
		stateAdapter.isMutilSelect = isShare;
		stateAdapter.setModuleId(moduleId);
		stateAdapter.setmUserId(mUserId);
		list = new ArrayList<>();
		// The list starts with only the footer, so updateProgressBarState always has an element to
		// write to.
		resetAdapterList();
		stateAdapter.setList(list);
		registListNumBroadcastReceiver();
		// Live notifications are handled only when the list shown belongs to the logged-in user.
		if (iUserId == mUserId) {
			setResponseNotification(new NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					handleNotification(info);
				}
			}, true, moduleId);
		}

		registRefreshNotificationBroadCastReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it can fire when there is no view;
	 * that is why refreshListView is null-checked.
	 */
	public void registRefreshNotificationBroadCastReceiver() {
		mNumRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				if ("com.mos.client.SHOW_NOTIFICATION".equals(action)
						|| "ACTION_REFRESH_NOTIFICATION".equals(action)
						|| "com.mos.client.ACTION_SHOW_refresh_module_num".equals(action)) {
					boolean isNeedRefresh = intent.getBooleanExtra("isNeedRefresh", true);
					if (isNeedRefresh) {
						if (refreshListView != null) {
							if (refreshListView.getRefreshableView()
									.getFirstVisiblePosition() == 0) {
								// cancel(true) stops onPostExecute from running. onCancelled is
								// also called directly so the reply collector is cancelled now
								// instead of after the background work ends.
								// A running keyword search is not replaced by the unfiltered list.
								// Reloading happens only when the list is scrolled to the top,
								// because a "down" load resets the list.
								if (Util.isNullOrEmpty(keyword)) {
									if (loadAskTask != null) {
										loadAskTask.cancel(true);
										loadAskTask.onCancelled();
									}
									pullDirection = "down";
									loadAskTask = new LoadAskTask();
									// Unlike the other triggers, this one skips the mIsLoading
									// check and replaces any running task on the serial executor.
									loadAskTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
								}
							}
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mos.client.SHOW_NOTIFICATION");
		filter.addAction("ACTION_REFRESH_NOTIFICATION");
		filter.addAction("com.mos.client.ACTION_SHOW_refresh_module_num");
		context.registerReceiver(mNumRefreshReceiver, filter);
	}

	/**
	 * Passes badge counts to the adapter only when they are for this module.
	 */
	private void registListNumBroadcastReceiver() {
		getActivity().registerReceiver(mListNumReceiver = new ListNumBroadcastReceiver(new ListNumBroadcastReceiver.OnNoticeNumLitener() {

			@Override
			public void showBadgeNum(int num, int noticeModuleId, int show) {
				if (noticeModuleId == moduleId) {
					if (stateAdapter != null) {
						stateAdapter.showBadgeNum(num, noticeModuleId, show);
					}
					
				}
			}
		}), new IntentFilter("com.mos.action.NOTICE.NUM"));
	}

	/**
	 * Structural changes reload the list from the top, while EditTitle refreshes a single row
	 * through LoadSubjectDetailTask.
	 */
	private void handleNotification(NotificationInfoImpl notification) {
		String operate = notification.getJsonMessage().getOperate();

		// AddSubject and EditUser match case-insensitively, but CancelSubject must match exactly.
		if ("AddSubject".equalsIgnoreCase(operate) || "EditUser".equalsIgnoreCase(operate)|| "CancelSubject".equals(operate)) {
			if (refreshListView != null) {
				if (refreshListView.getRefreshableView().getFirstVisiblePosition() == 0) {
					// While a load runs, the notification is dropped rather than queued.
					if (!mIsLoading) {
						if (loadAskTask != null) {
							loadAskTask.cancel(true);
							loadAskTask.onCancelled();
						}
						pullDirection = "down";
						loadAskTask = new LoadAskTask();
						loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

					}
				}
			}
		}
		if ("EditTitle".equalsIgnoreCase(operate)) {
			// Acts only when SubjectListActivity is the activity in front.
			Activity activity = ActivityStack.getInstance().getCurrentActivity();
			if ((activity instanceof SubjectListActivity)) {
				SubjectlistAdapter.AskAdapterItemBean item = new SubjectlistAdapter.AskAdapterItemBean();
				long requestId = notification.getDataId();
				item.requestId = requestId;
				// indexOf compares against a probe bean that carries only requestId, so the lookup
				// relies on the bean's equals matching on that id.
				int index = stateAdapter.getList().indexOf(item);
				if (index >= 0) {
					SubjectInfoImpl mTaskInfo = stateAdapter.getItem(index).requestInfo;
					LoadSubjectDetailTask loadTask = new LoadSubjectDetailTask(mTaskInfo, XmppManager.getInstance().getUserId(), this);
					loadTask.startTask();
					// Created lazily; the tasks are kept so that onDestroy can cancel detail loads
					// that are still running.
					if (taskList == null) {
						taskList = new ArrayList<LoadSubjectDetailTask>();
					}
					taskList.add(loadTask);
				}
			}
		}
	}

	@Override
	public void onLoadDetailFinish(SubjectInfoImpl result, boolean isFinishActivity) {
		SubjectlistAdapter.AskAdapterItemBean tempInfo = new SubjectlistAdapter.AskAdapterItemBean();
		tempInfo.requestId = result.getId();
		int index = stateAdapter.getList().indexOf(tempInfo);
		if (index >= 0) {
			SubjectlistAdapter.AskAdapterItemBean tempInfoItem = stateAdapter.getItem(index);
			tempInfoItem.title = result.getTitle();
			stateAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subjectlist, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_ask);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(ProgressBar.GONE);
		// Pull is disabled until the first load finishes; onPostExecute then enables it unless a
		// keyword search is active.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		refreshListView.setAdapter(stateAdapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!mIsLoading) {
					pullDirection = "down";
					// A manual pull always returns paging to the first page.
					page = 1;
					loadAskTask = new LoadAskTask();
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					tvNotification.setText("");
					tvNotification.setVisibility(View.GONE);
				}
			}
		});
		// 上拉加载事件，当列表滚动到最后一个时触发
		setListOnLastItemVisibleListener();

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果 header 加多个，这边要修改
				if (isShare) {
					stateAdapter.selectShareItem(position - 1);

				} else {
					// Opening a row clears its new-tip count locally, so the badge disappears at
					// once, while the old count is still sent to the detail screen.
					SubjectlistAdapter.AskAdapterItemBean ttb = stateAdapter.getItem(position - 1);
					int tipCount = ttb.requestInfo.getNewTipCount();
					if (tipCount > 0) {
						ttb.requestInfo.setNewTipCount(0);
						ttb.loadingState = 0;
						stateAdapter.notifyDataSetChanged();
					}
					Intent intent = new Intent();
					intent.putExtra("tipCount", tipCount);
					intent.putExtra(ASK_USERID_KEY, mUserId);
					intent.putExtra("subjectInfoImpl", ttb.requestInfo);
					intent.putExtra("moduleid", moduleId);

					intent.setClass(getActivity(), SubjectDetailActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}

			}
		});
		setProgressBarClickListener();
		// Registered with the view and unregistered in onDestroyView, because it uses
		// refreshListView.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// No task is started here; the reload is left to setRefreshing.
				refreshListView.setRefreshing();
			}
		};
		context.registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_ASK_LIST_REFRESH));

		tvNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls to the top first, so the replaced list from the down load is seen from
				// its start.
				refreshListView.setSelection(0);

				if (!mIsLoading) {
					pullDirection = "down";
					loadAskTask = new LoadAskTask();
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
				tvNotification.setText("");
				tvNotification.setVisibility(View.GONE);
			}
		});

		return view;
	}

	/**
	 * Switches to a role-state filter and drops any tag filter, leaving the keyword as it is. No
	 * task starts here; the reload is left to setRefreshing, and a positive state routes it to
	 * fastSearch.
	 */
	public void queryData(int queryState) {
		this.queryState = queryState;
		queryTagId = -1;
		stateAdapter.setQueryState(queryState);
		resetAdapterList();
		page = 1;
		pullDirection = "down";
		noResult_tv.setVisibility(View.GONE);
		// Hides RequestActivity's empty-list guide while new results are pending.
		if (context instanceof RequestActivity) {
			((RequestActivity) context).showEmptyListGuide(false);
		}
		refreshListView.setRefreshing();
	}

	/**
	 * Clears the rows and restarts at page 1 under the new keyword and role state.
	 */
	public void queryByKeyword(String keyword, int querystate) {
		this.keyword = keyword;
		this.queryState = querystate;
		this.queryTagId = -1;
		pullDirection = "down";
		page = 1;
		noResult_tv.setVisibility(View.GONE);
		loading_progressbar.setVisibility(View.VISIBLE);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		resetAdapterList();

		stateAdapter.clear();
		stateAdapter.notifyDataSetChanged();
		setProgressBarClickListener();

		// An empty keyword goes back to the unfiltered list, with scroll-to-end paging restored.
		if (Util.isNullOrEmpty(keyword)) {
			setListOnLastItemVisibleListener();
			refreshListView.setRefreshing();
		} else {
			// Keyword results do not page on scroll; the footer button set above still requests
			// the next page.
			refreshListView.setOnLastItemVisibleListener(null);
			if (loadAskTask != null) {
				// Only cancel(true) is used here, so the old task's collector is left to its own
				// finally block.
				loadAskTask.cancel(true);
			}
			mIsLoading = true;
			loadAskTask = new LoadAskTask();
			loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Switches to a tag filter and drops any role filter; the keyword is not touched.
	 */
	public void queryByTagId(int tagId) {
		this.queryTagId = tagId;
		this.queryState = -1;
		resetAdapterList();
		page = 1;
		pullDirection = "down";
		noResult_tv.setVisibility(View.GONE);
		if (context instanceof SubjectListActivity) {
			((SubjectListActivity) context).showEmptyListGuide(false);
		}

		refreshListView.setRefreshing();
	}

	/**
	 * Empties the shared list and puts back only the footer bean (itemType 1, loadingState 0,
	 * loading text); each down load and each query calls this so the footer stays last.
	 */
	private void resetAdapterList() {
		list.clear();
		SubjectlistAdapter.AskAdapterItemBean tbean = new SubjectlistAdapter.AskAdapterItemBean();
		tbean.itemType = 1;
		tbean.loadingState = 0;
		tbean.loadingText = LoadingText.getLoadingText(context);
		list.add(tbean);
	}

	/**
	 * Writes to the last element, which must be the footer, so the list must not be empty; a null
	 * text keeps the current label.
	 */
	private void updateProgressBarState(int loadingState, String loadingText) {
		list.get(list.size() - 1).loadingState = loadingState;
		if (loadingText != null) {
			list.get(list.size() - 1).loadingText = loadingText;
		}
	}

	/**
	 * Detail loads started by EditTitle notifications.
	 */
	private ArrayList<LoadSubjectDetailTask> taskList;

	@Override
	public void onDestroy() {
		// Stops the running load and its reply collector before the fragment goes away.
		if (loadAskTask != null) {
			loadAskTask.cancel(true);
			loadAskTask.onCancelled();
		}
		if (taskList != null) {
			for (LoadSubjectDetailTask task : taskList) {
				if (task != null) {
					task.cancel(true);
				}
			}
		}
		// Both receivers registered in onCreate are released here, and each field is nulled so it
		// is unregistered only once.
		if (mNumRefreshReceiver != null) {
			context.unregisterReceiver(mNumRefreshReceiver);
			mNumRefreshReceiver = null;
		}
		if (mListNumReceiver != null) {
			context.unregisterReceiver(mListNumReceiver);
			mListNumReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		if (mRefreshReceiver != null) {
			context.unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load starts 200 ms after the activity is ready. pullDirection still holds its
		// "down" default, so this load replaces the footer-only list.
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAskTask = new LoadAskTask();
				loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
			}
		}, 200);

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reaching the last row asks for the next page as an "up" load, but only when no load is
	 * running.
	 */
	private void setListOnLastItemVisibleListener() {
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mIsLoading) {
					page++;
					pullDirection = "up";
					loadAskTask = new LoadAskTask();
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	/**
	 * The footer's button asks for the next page in the same way as scrolling to the end.
	 */
	private void setProgressBarClickListener() {
		stateAdapter.setLoadingBtnClickListener(new SubjectlistAdapter.OnLoadingBtnClickListener() {
			@Override
			public void onLoadingBtnClick() {
				if (!mIsLoading) {
					page++;
					pullDirection = "up";
					loadAskTask = new LoadAskTask();
					loadAskTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Only stores the keyword; no load starts until a trigger fires, and a non-empty keyword sends
	 * later loads to fastSearch.
	 */
	public void setQueryKeyword(String queryKeyword) {
		this.keyword = queryKeyword;

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the default locale; if parsing fails, the calendar keeps the
	 * current time and that time is formatted instead.
	 */
	public String getDate(String timeString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(simpleDateFormat.parse(timeString));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Util.showTime(calendar, "");
	}

	/**
	 * Needs a selected row and either text or files. Text and files are each sent by their own
	 * task, so both run when both are set.
	 */
	public void share() {

		SubjectlistAdapter.AskAdapterItemBean taskItem = stateAdapter.getSelectShareItem();
		if (taskItem == null) {
			Toast.makeText(getActivity(), "请选择要分享的目标", Toast.LENGTH_SHORT).show();
		} else {
			// Blocks only when the text is null or empty and no file list has been set.
			if (Util.isNullOrEmpty(shareText) && shareFiles == null) {
				Toast.makeText(getActivity(), "分享内容为空", Toast.LENGTH_SHORT).show();
			} else {

				if (shareText != null) {
					submitTask = new ShareSubmitSubjectReplyTask(getActivity(), 0, false);
					// The host activity must implement SubmitTaskReplyTask.OnReplyListener, or
					// this cast throws ClassCastException.
					submitTask.setReplyListener((SubmitTaskReplyTask.OnReplyListener) getActivity());
					// The params are the subject id as a string, the text, and two nulls.
					submitTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, Long.toString(taskItem.requestId), shareText, null, null);
				}

				if (shareFiles != null) {
					// A file-share task is created for each share and carries the selected id.
					shareToSubjectFilesTask = new ShareToSubjectFilesTask(getActivity(), (SubmitTaskReplyTask.OnReplyListener) getActivity(), taskItem.requestId);
					shareToSubjectFilesTask.execute(shareFiles);
				}
			}
		}
	}

	public void setShareText(String text) {
		this.shareText = text;

	}

	public void setShareFiles(ArrayList<String> files) {
		this.shareFiles = files;

	}

	/**
	 * A single load. onPreExecute marks the fragment as loading, doInBackground fills
	 * tempLoadingList over XMPP, and onPostExecute merges those rows into list on the UI thread,
	 * so the background thread never modifies the shared list.
	 */
	class LoadAskTask extends AsyncTask<String, Void, String> {
		/**
		 * Receives the reply whose packet id matches the sent packet; it is kept in a field so
		 * that onCancelled can cancel it.
		 */
		private PacketCollector collector;

		private final List<SubjectlistAdapter.AskAdapterItemBean> tempLoadingList = new ArrayList<SubjectlistAdapter.AskAdapterItemBean>();

		public LoadAskTask() {
		}

		@Override
		protected void onPreExecute() {
			XmppManager xmppManager = XmppManager.getInstance();
			// Only warns. The load still runs, and the background methods check the connection
			// again and skip the request, giving an empty result.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
			}
			mIsLoading = true;
			followUserIds.clear();
			tempLoadingList.clear();
			// For an up load the footer switches to its loading state right away; a down load
			// keeps the old rows until the result arrives.
			if (pullDirection.equals("up")) {
				updateProgressBarState(0, LoadingText.getLoadingText(context));
				stateAdapter.setList((list));
				stateAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Shows or hides the host's add button from the flag in the first item of the last
			// unfiltered response.
			if(firstinfo!=null) {
				if(getActivity() instanceof SubjectListActivity){
					((SubjectListActivity)getActivity()).GoneAdd(firstinfo.getIsAdd()==1);
				}
			}
			// Pull-from-start is enabled after every load, then disabled again while a keyword
			// search is active.
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(ProgressBar.GONE);

			if (!Util.isNullOrEmpty(keyword)) {
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			mIsLoading = false;
			refreshListView.onRefreshComplete();

			// A down load discards the old rows only here, once the new ones are ready.
			if (pullDirection.equals("down")) {
				resetAdapterList();
			}
			if (tempLoadingList.size() > 0) {
				// Inserts the new rows just before the footer. Example: a footer-only list plus 10
				// rows puts the rows at 0..9 and the footer at 10, labelled "点击加载更多"; with 7 rows
				// the footer would say there is no more.
				list.addAll(list.size() - 1, tempLoadingList);
				if (tempLoadingList.size() < pageSize) {
					updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
				} else {
					updateProgressBarState(-1, "点击加载更多");
				}
				noResult_tv.setVisibility(View.GONE);
			} else if (list.size() == 1) {
				list.clear();
				stateAdapter.clear();
				noResult_tv.setVisibility(View.VISIBLE);
			} else {
				// An up load that brought nothing keeps the existing rows and marks the end of the
				// list.
				updateProgressBarState(-1, getActivity().getResources().getString(R.string.list_nomore));
			}
			stateAdapter.setList(list);

			stateAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			if (pullDirection.equals("down")) {
				// A down load first clears the locally stored subjects through
				// SubjectProviderImpl.
				new SubjectProviderImpl().deleteAll(-1);
			}

			// The time-paged list is used only with no keyword, no positive role state and no tag;
			// any filter goes to the page-based fastSearch.
			if (Util.isNullOrEmpty(keyword) && queryState <= 0 && queryTagId == -1) {

				long startt = System.currentTimeMillis();
				// Both branches pass mUserId in effect, since they differ only when it is not
				// iUserId.
				if (iUserId == mUserId) {
					getMyRequests(iUserId);
				} else {
					getMyRequests(mUserId);
				}
				long endt = System.currentTimeMillis();
				Log.i("SubjectListFragment","doInBackground: " + (endt - startt) * 1.0f / 1000);
			} else {
				fastSearch(queryState, queryTagId, keyword);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}

		/**
		 * 加载任务列表
		 */

		private void getMyRequests(int userId) {
			{
				// A down load asks for the newest rows with no time bound. An up load uses the
				// last real row's lasttime as the cursor, or the current time when only the footer
				// exists; index size-2 skips the footer, so with 11 elements it reads row 9.
				if (pullDirection.equals("down")) {
					loadRemoteRequestInfo(null, userId);
				} else {
					if (list.size() > 1) {
						minTime = list.get(list.size() - 2).lasttime;
					} else {
						minTime =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format((Calendar.getInstance()).getTime());
					}
					String tminTime = minTime;
					loadRemoteRequestInfo(tminTime, userId);
				}
			}
		}

		private void loadRemoteRequestInfo(String time, int userId) {
			XmppManager xm = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xm.xmppPreExecute(xmppParams);

			// When the connection is down or not authenticated, nothing is requested and
			// tempLoadingList stays empty.
			if (!xm.isAuthenticated() || !xm.isConnected()) {
			} else {
				XMPPConnection conn = xm.getConnection();


				SubjectPacket packet = new SubjectPacket(moduleId);

				// The collector is created before sending, so the reply matched by packet id
				// cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				SubjectsInfo requests = new SubjectsInfo();
				requests.setUserId(userId);;
				// A down load sends pulltype "down" with no max time; an up load sends only the
				// min-time cursor.
				if (pullDirection.equals("down")) {
					requests.setMaxTime(null);
					packet.setPulltype("down");
					requests.setPulltype("down");
				} else {

					requests.setMinTime(time);
				}
				// Modules 29 and 35 set mod 1 and 2 on the packet; other modules send no mod.
				if(moduleId==29){
					packet.setMod(1);
				}
				if(moduleId==35){
					packet.setMod(2);
				}
				packet.addItem(requests);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks for up to Smack's reply timeout. A failure is logged and leaves
					// response null, and the finally block cancels the collector in every case.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// 没获得响应的情况
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return;
				}

				packet = (SubjectPacket) response;

				if (packet != null && packet.getItemCount() > 0) {
					firstinfo=packet.getItems().get(0);//取得加好友按钮信息
				}
				SubjectSeniorSearchResultFragment rf = new SubjectSeniorSearchResultFragment();
				rf.setModuleid(moduleId);
				// SubjectSeniorSearchResultFragment.getConverAdapterList turns the packet into
				// rows, with a null keyword for the plain list.
				List<SubjectlistAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(packet, null);
				tempLoadingList.addAll(res);
			}

		}

		/**
		 * 高级搜索
		 */
		private void fastSearch(int queryState, int queryTagId, String keyword) {
			// Sends one page-based search for mUserId: page, size 10, tag, keyword and the role
			// state as userrole.
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();

				SubjectsInfo tasks = new SubjectsInfo();
				tasks.setUserId(mUserId);

				tasks.setIsSearch(1);
				tasks.setPage(page);
				tasks.setSize(10);
				tasks.setTagid(queryTagId);
				tasks.setKeyWord(keyword);
				tasks.setUserrole(queryState);

				SubjectPacket packet = new SubjectPacket(moduleId);
				packet.addItem(tasks);

				IQ response;
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);

					// Waits up to 50 seconds for the reply; the finally block cancels and clears
					// the collector even when sending throws.
					response = (IQ) collector.nextResult(50000);
				} finally {
					if (collector != null) {
						collector.cancel();
						collector = null;
					}
				}
				// No reply or an error reply leaves the page empty, which onPostExecute shows as
				// the end of the list or as the empty message.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					return;
				}
				SubjectPacket requestPacket = (SubjectPacket) response;

				SubjectSeniorSearchResultFragment rf = new SubjectSeniorSearchResultFragment();
				rf.setModuleid(moduleId);
				// Unlike the plain list, the keyword is passed to the conversion.
				List<SubjectlistAdapter.AskAdapterItemBean> res = rf.getConverAdapterList(requestPacket, keyword);
				tempLoadingList.addAll(res);
			}

		}
	}
}
