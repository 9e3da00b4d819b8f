/*
 * Shows a paged, pull-to-refresh list of work tasks loaded from the server over XMPP, and also
 * serves as the target picker when text, files or an inner share are sent into a task. Every load
 * runs through the LoadTaskList AsyncTask. A refresh replaces the list and may fetch an indicator
 * banner row, while a footer tap or reaching the last row appends an older page. mIsLoading guards
 * the pull, scroll, tap and notification paths, and the broadcast receivers cancel any running
 * load before starting their own. Keyword, state and tag queries reset the shared page counter and
 * the list before reloading, and receivers registered in onCreate and unregistered in onDestroy
 * react to refresh, relogin, badge, pin and unread events.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.activity_share.ShareToWorkTaskActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkTaskActivity;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.tasks.GetLoseGratuityUserTask;
import com.cms.activity.utils.indicatortask.IndicatorTask;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.activity.utils.sharetask.ShareToWorkTaskFilesTask;
import com.cms.activity.utils.worktask.LoadTaskDetail;
import com.cms.adapter.WorkTaskAdapter2;
import com.cms.base.ActivityStack;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.IndicatorInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements two callbacks: IndicatorTask delivers the data for the banner row, and LoadTaskDetail
 * reports when a reloaded task should leave the list.
 */
public class WorkTaskFragment extends NotificationEventBaseFragment implements IndicatorTask.OnIndicatorCompleteListener,LoadTaskDetail.LoadTaskFinishListener{

    /**
     * Decides the footer text for time-based pages: a non-keyword result with fewer than 15 rows
     * shows the no-more text, while 15 or more keeps the load-more prompt.
     */
    private static final int MAX_PAGE_SIZE = 15;
    /**
     * Handled by clearUnReadReceiver; the intent carries the task id in ARGUMENT_WORK_TASK_ID.
     */
    public static final String ACTION_TASK_CLEARUNREAD = "ACTION_TASK_CLEARUNREAD";
    /**
     * Handled by mTaskToTopReceiver; the intent carries the position and istop extras.
     */
    public static final String ACTION_TASK_TO_TOP_OPERATE = "actionTaskToTopOperate";
	
    private PullToRefreshListView listView;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    private TextView tvNotification;

    private static final SimpleDateFormat format = TaskTimeUtil.getSSSFormat();
    /**
     * maxTime seeds refreshes and minTime seeds older-page loads. Both are created lazily, and
     * minTime is moved to the update time of the last loaded task after each non-empty result.
     */
    private Calendar maxTime;
    private Calendar minTime;
    /**
     * True while a load is running. Pull, scroll, footer tap, notification and banner paths check
     * it first, so a second request from them is dropped rather than queued.
     */
    private boolean mIsLoading;
    /**
     * mUserId is the user whose tasks are listed and iSelfUserId is the logged-in user. They are
     * equal for the own list, which is the only case that subscribes to new-notification events.
     */
    private TaskFragmentType mType;
    private int mUserId;
    private int iSelfUserId;
    private int iLevel;
    private WorkTaskAdapter2 mAdapter;
    /**
     * The list handed to the adapter. It holds the task rows, an optional indicator row at index
     * 0, and loadingItem as the last row.
     */
    private List<WorkTaskAdapter2.TaskItem> mTaskList;
    /**
     * Footer sentinel, marked by task_id -100 and itemType 1. Its isLoading is 1 while a load runs
     * and -1 when idle and tappable.
     */
    private WorkTaskAdapter2.TaskItem loadingItem;
    /**
     * Either this action or TASK_LIST_REFRESH_WORKTASK_TASKLIST makes mRefreshReceiver reload the
     * list.
     */
    public static final String TASK_LIST_REFRESH_WORKTASK_TASKINFO = "TASK_LIST_REFRESH_WORKTASK_TASKINFO";
    public static final String TASK_LIST_REFRESH_WORKTASK_TASKLIST = "TASK_LIST_REFRESH_WORKTASK_TASKLIST";
    private BroadcastReceiver mRefreshReceiver; 
    /**
     * 网络断开重连后重新刷新列表
     */
    private BroadcastReceiver mReLoginRefreshReceiver;
    /**
     * Registered in registListNumBroadcastReceiver and unregistered in onDestroy, like the other
     * receivers.
     */
    private BroadcastReceiver mListNumReceiver;
    private BroadcastReceiver mTaskToTopReceiver;
    
    /**
     * isShare turns row taps from opening details into selecting a share target; isInnerShare
     * further sends share() through InnerShareTask with innerShareInfo.
     */
    private boolean isShare = false;
    private boolean isInnerShare = false;
    private int unReadNotifiNum;
    
    private LoadTaskList mLoadTaskList;
    private String shareText;
    private ArrayList<String> shareFiles;
    private ArrayList<LoadTaskDetail> taskList;//退出页面时全部cancel
    private ShareSubmitTaskReplyTask submitTask;
    private ShareToWorkTaskFilesTask shareToWorkTaskFiles;
    /**
     * Set in onAttach only when the host activity runs the matching share flow; otherwise it stays
     * null.
     */
    private SubmitTaskReplyTask.OnReplyListener onShareCompleteListener;
    private InnerShareTask.OnInnerShareCompleteListener onInnerShareCompleteListener;
	private IndicatorTask indicatorTask;
	private InnerShareInfo innerShareInfo;
    private InnerShareTask innerShareTask;
    
    /**
     * Compared with NOTIFICATION_MODULEID so that badges appear only for this module.
     */
    private int moduleId;
    
    /**
     * A non-empty keyword switches loads to server search pages, keeps pull-to-refresh disabled,
     * and turns paging into footer taps that increment page.
     */
    private String keyword;
    /**
     * queryState and queryTagId use -1 for no filter; any other value sends refreshes and older
     * pages through fastTask.
     */
    private int queryState = -1;
    /**
     * pageSize is sent with each server search or filter query. page is the 1-based page of the
     * next such request, and every new query resets it to 1.
     */
    private int pageSize = 10;
    private int page = 1;


    /**
     * Set to false once a load returns null or no rows; queryByKeyword resets it to true.
     */
    private boolean lastKeywordQueryHasResult = true;
    private Context context;
    
    private int queryTagId = -1; 

    WeilingRedPacketInfoTask weilingRedPacketInfoTask;
    /**
     * Fields are assigned directly rather than through fragment arguments, so they hold only on
     * the instance returned here.
     */
    public static WorkTaskFragment newInstance(int userId, int level,
                                               TaskFragmentType type, int moduleId) {
        WorkTaskFragment worktaskFragment = new WorkTaskFragment();
        worktaskFragment.mUserId = userId;
        worktaskFragment.iLevel = level;
        worktaskFragment.mType = type;
        worktaskFragment.moduleId = moduleId;
        worktaskFragment.iSelfUserId = XmppManager.getInstance().getUserId();
        return worktaskFragment;
    }

    /**
     * Share mode lists the logged-in user's own tasks so that one can be chosen as the target.
     */
    public static WorkTaskFragment newInstanceFromShare(int moduleId) {
        WorkTaskFragment worktaskFragment = new WorkTaskFragment();
        worktaskFragment.mUserId = XmppManager.getInstance().getUserId();
        worktaskFragment.mType = TaskFragmentType.my;
        worktaskFragment.moduleId = moduleId;
        worktaskFragment.iSelfUserId = XmppManager.getInstance().getUserId();
        worktaskFragment.isShare = true;
        return worktaskFragment;
    }

    /**
     * Same as newInstanceFromShare, but it also keeps the info that share() sends along with the
     * chosen task id.
     */
    public static WorkTaskFragment newInstanceFromInnerShare(InnerShareInfo info,
                                                             int moduleId) {
        WorkTaskFragment worktaskFragment = new WorkTaskFragment();
        worktaskFragment.mUserId = XmppManager.getInstance().getUserId();
        worktaskFragment.mType = TaskFragmentType.my;
        worktaskFragment.moduleId = moduleId;
        worktaskFragment.iSelfUserId = XmppManager.getInstance().getUserId();
        worktaskFragment.isShare = true;
        worktaskFragment.isInnerShare = true;
        worktaskFragment.innerShareInfo = info;
        return worktaskFragment;
    }

    @Override
    public void onAttach(Activity activity) {
    	context = activity;
        // The casts rely on these host activities implementing the listener interfaces.
        if (activity instanceof ShareToWorkTaskActivity) {
            onShareCompleteListener = (SubmitTaskReplyTask.OnReplyListener) activity;
        }
        if (activity instanceof InnerShareToWorkTaskActivity) {
            onInnerShareCompleteListener = (InnerShareTask.OnInnerShareCompleteListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if (mLoadTaskList != null) {
            mLoadTaskList.cancel(true);
            // Called directly as well, so the packet collector is cancelled and mLoadTaskList is
            // cleared right away rather than only after doInBackground returns.
            mLoadTaskList.onCancelled();
        }

        if (taskList != null) {
            for (Iterator iterator = taskList.iterator(); iterator.hasNext(); ) {
                LoadTaskDetail loadTask = (LoadTaskDetail) iterator.next();
                if (loadTask!=null){
                    loadTask.cancel(true);
                }
            }
        }
        context.unregisterReceiver(clearUnReadReceiver);
        context.unregisterReceiver(mRefreshReceiver);
        context.unregisterReceiver(mReLoginRefreshReceiver);
        context.unregisterReceiver(mListNumReceiver);
        context.unregisterReceiver(mTaskToTopReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTaskList = new ArrayList<WorkTaskAdapter2.TaskItem>();
        loadingItem = new WorkTaskAdapter2.TaskItem();
        loadingItem.task_id = -100;
        loadingItem.itemType = 1;
        mAdapter = new WorkTaskAdapter2(getActivity(), mUserId, null);
        setProgressBarClickListener();

        registListNumBroadcastReceiver();
        // Only the own list reacts to new-notification events.
        if (iSelfUserId == mUserId) {
            setResponseNotification(new NotificationEventBaseFragment.NewNotificationListener() {

                @Override
                public void onNewNotification(NotificationInfoImpl info) {
                    handleNotification(info);
                }
            }, true, 2);
        }
        getActivity().registerReceiver(clearUnReadReceiver,
                new IntentFilter(ACTION_TASK_CLEARUNREAD));

        this.registRefreshTaskToTopReceiver();
        registReLoginBroadCastReceiver();
        this.registRefreshReceiver();
        super.onCreate(savedInstanceState);
    }

    /**
     * Either refresh action cancels the running load and reloads from maxTime without checking
     * mIsLoading. Nothing happens until the view exists.
     */
    private void registRefreshReceiver(){
    	mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				String action = intent.getAction();
				if (listView!=null) {
					if (mLoadTaskList != null) {
						mLoadTaskList.cancel(true);
						mLoadTaskList.onCancelled();
					}
					if (maxTime == null) {
						maxTime = Calendar.getInstance();
					}
					// false and 0 mean a full refresh through the time, state or tag queries,
					// which replaces the list.
					mLoadTaskList = new LoadTaskList(false, 0);
					mLoadTaskList.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(TASK_LIST_REFRESH_WORKTASK_TASKLIST);
		mFilter.addAction(TASK_LIST_REFRESH_WORKTASK_TASKINFO);
		context.registerReceiver(mRefreshReceiver, mFilter);
    }
    
    /**
	 * 网络断开重连后重新刷新列表
	 */
    private boolean isNetDisconnect = false;
    /**
     * Reloads after a reconnect only when the last remote load found the connection down, which
     * loadTaskFromRemote records in isNetDisconnect.
     */
    private void registReLoginBroadCastReceiver(){
    	mReLoginRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				String action = intent.getAction();
				if ("ACTION_UPDATE_NET_RELOGIN".equals(action)) {
					if (listView!=null) {
						if (isNetDisconnect) {
							if (mLoadTaskList!=null) {
								mLoadTaskList.cancel(true);
								mLoadTaskList.onCancelled();
							}
							if (maxTime == null) {
								maxTime = Calendar.getInstance();
							}
							mLoadTaskList = new LoadTaskList(false, 0);
							mLoadTaskList.executeOnExecutor(
									ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
						}
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_UPDATE_NET_RELOGIN");
		context.registerReceiver(mReLoginRefreshReceiver, mFilter);
    }
    
    /**
     * IssuedTask refreshes the list only when it is scrolled to the top and idle. The user-change
     * operations reload the affected task's detail, and only while WorkTaskActivity is in front.
     */
    private void handleNotification(NotificationInfoImpl info) {
        String operation = info.getJsonMessage().getOperate();
        if ("IssuedTask".equalsIgnoreCase(operation)) {
            if (listView != null
                    && listView.getRefreshableView().getFirstVisiblePosition() == 0
                    && !mIsLoading) {
                mIsLoading = true;
                if (maxTime == null) {
                    maxTime = Calendar.getInstance();
                }
                mLoadTaskList = new LoadTaskList(false, 0);
                mLoadTaskList.executeOnExecutor(
                        ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
            }
        }else if ("DelAlertUsers".equalsIgnoreCase(operation)
                ||"EditUser".equalsIgnoreCase(operation)
                ||"DelAlertUser".equalsIgnoreCase(operation)
                    ||"UpdateAlertUser".equalsIgnoreCase(operation)) {
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity instanceof WorkTaskActivity) {

                // A probe item that carries only the task id is passed to indexOf, so the lookup
                // depends on TaskItem equality matching by task id. -1 means the task isn't
                // listed.
                WorkTaskAdapter2.TaskItem item = new WorkTaskAdapter2.TaskItem();
                item.task_id = info.getDataId();
                int index = mAdapter.getList().indexOf(item);
                if (index>=0) {
                    TaskInfoImpl mTaskInfo = mAdapter.getItem(index).task_data;
                    // The result comes back in onLoadTaskFinish, which may remove the row.
                    LoadTaskDetail loadTask = new LoadTaskDetail(mTaskInfo, XmppManager.getInstance().getUserId(),this);
                    loadTask.startTask();
                    if (taskList==null) {
                        taskList = new ArrayList<LoadTaskDetail>();
                    }
                    // Kept so that onDestroy can cancel it.
                    taskList.add(loadTask);
                }
            }
        }
    }

    /**
     * Shows a badge on the row matching the notification's data id. The long extra is narrowed to
     * int, and both ids default to 0 when absent.
     */
    private void registListNumBroadcastReceiver() {
        getActivity().registerReceiver(mListNumReceiver = new

                                               BroadcastReceiver() {
                                                   @Override
                                                   public void onReceive(Context context, Intent intent) {
                                                       String action = intent.getAction();
                                                       if ("com.mos.client.SHOW_NOTIFICATION".equals(action)) {
                                                           int moduleId = intent.getIntExtra(
                                                                   "NOTIFICATION_MODULEID", 0);
                                                           int dataid = (int) intent.getLongExtra(
                                                                   "NOTIFICATION_DATAID", 0);

                                                           if (moduleId == WorkTaskFragment.this.moduleId && mAdapter != null) {
                                                               mAdapter.showBadgeNum(dataid, moduleId);
                                                           }
                                                       }
                                                   }
                                               },
                new IntentFilter("com.mos.client.SHOW_NOTIFICATION"));
    }


    /**
     * position is the adapter index of the changed row, and istop 1 means pinned. A missing
     * position or an istop of 0 is ignored.
     */
    private void registRefreshTaskToTopReceiver() {
        getActivity().registerReceiver(mTaskToTopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int position = intent.getIntExtra("position", -1);
                int istop = intent.getIntExtra("istop", 0);

                if (position != -1 && istop != 0) {
                    if (listView != null
                            && listView.getRefreshableView()
                            .getFirstVisiblePosition() == 0) {//当前处于第一页
                        if (mLoadTaskList != null) {
                            mLoadTaskList.cancel(true);
                            mLoadTaskList.onCancelled();
                        }
                        if (maxTime == null) {
                            maxTime = Calendar.getInstance();
                        }
                        // With a keyword set, the running load is only cancelled and no reload
                        // starts. The flags are reset so that the footer and later loads are
                        // accepted again.
                        if (!Util.isNullOrEmpty(keyword)) {
                            mIsLoading = false;
                            loadingItem.isLoading = -1;
                            return;
                        }
                        mLoadTaskList = new LoadTaskList(false, 0);
                        mLoadTaskList.executeOnExecutor(
                                ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
                    } else {
                        // Away from the top, the list is edited in place. istop 1 moves the row to
                        // the front: position 3 becomes index 0 and rows 0 to 2 shift to 1 to 3.
                        // Any other non-zero value clears the pin without moving the row.
                        if (istop == 1) {
                            List<WorkTaskAdapter2.TaskItem> list = mAdapter.getList();
                            WorkTaskAdapter2.TaskItem item = list.get(position);
                            item.task_data.istop = 1;
                            list.remove(position);
                            List<WorkTaskAdapter2.TaskItem> newList = new ArrayList<WorkTaskAdapter2.TaskItem>();
                            newList.add(item);
                            newList.addAll(list);
                            mAdapter.setList(newList);
                        }else {

                            List<WorkTaskAdapter2.TaskItem> list = mAdapter.getList();
                            WorkTaskAdapter2.TaskItem item = list.get(position);
                            item.task_data.istop = 0;
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new IntentFilter(ACTION_TASK_TO_TOP_OPERATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_worktask_list_pager_container_item, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.pulllistview_worktask);
        // Pull stays disabled until the first load finishes; onPostExecute then enables it unless
        // a keyword is set.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvNotification = (TextView) view.findViewById(R.id.tvNotification);
        noResult_tv = (TextView) view.findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        loading_progressbar.setVisibility(View.GONE);
        // A pull goes through pullDown, which does nothing while a load is running.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDown();
            }
        });
        // Read before onViewCreated calls resetAdapterList, which copies it into the footer row.
        loading_text = getResources().getString(R.string.str_loading);
        setListOnLastItemVisibleListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list view counts one row ahead of the adapter's items, so position - 1 is
                // the adapter index.
                WorkTaskAdapter2.TaskItem taskItem = mAdapter.getItem(position - 1);
                // Footer rows (itemType 1) and rows with id 0 are ignored; the id is passed on as
                // the task id.
                if (taskItem.itemType != 1 && id != 0) {
                    int tipCount = taskItem.task_data.getNewTipCount();
                    // The unread count is cleared on the row before the detail opens, while its
                    // previous value still goes out as tipCount.
                    if (tipCount > 0) {
                        taskItem.task_data.setNewTipCount(0);
                        taskItem.isLoading = 0;
                        mAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            WorkTaskDetailActivity.class);
                    intent.putExtra("MOS_PARAMS_WORK_TASK_TASKID", id);
                    intent.putExtra("mUserId", mUserId);
                    intent.putExtra("tipCount", tipCount);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.in_from_right,
                            R.anim.out_of_left_half);
                }

            }
        });
        // The rows' own click callback. In share mode it selects a target, but refuses a New or
        // Restart task whose executor entry for this user is Refuse, New or Restart. Otherwise it
        // opens the detail, like the list listener.
        mAdapter.setOnItemClickedListener(new WorkTaskAdapter2.OnItemClickedListener() {
            @Override
            public void onItemClick(WorkTaskAdapter2.TaskItem item, int position, long id) {
                WorkTaskAdapter2.TaskItem taskItem = mAdapter.getItem(position);
                if (taskItem.itemType != 1) {
                    if (isShare) {
                        List<TaskUserInfoImpl> executors = taskItem.task_data.getUsers(TaskUserRole.Executor);
                        // The executor check runs only for New or Restart tasks; tasks in other
                        // states are selectable without it.
                        if (taskItem.task_state == TaskStatus.Restart.toInteger() || taskItem.task_state == TaskStatus.New.toInteger()) {
                            for (TaskUserInfoImpl user : executors) {
                                if (mUserId == user.getUserId()) {
                                    if (user.getTaskState() == TaskStatus.Refuse.toInteger() || user.getTaskState() == TaskStatus.New.toInteger() || user.getTaskState() == TaskStatus.Restart.toInteger()) {
                                        Toast.makeText(getActivity(), "您未接受任务，不能分享", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                        mAdapter.selectShareItem(position);
                    } else if (id != 0) {
                        int tipCount = taskItem.task_data.getNewTipCount();
                        if (tipCount > 0) {
                            taskItem.task_data.setNewTipCount(0);
                            taskItem.isLoading = 0;
                            mAdapter.notifyDataSetChanged();
                        }
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WorkTaskDetailActivity.class);
                        intent.putExtra("MOS_PARAMS_WORK_TASK_TASKID", id);
                        intent.putExtra("mUserId", mUserId);
                        intent.putExtra("tipCount", tipCount);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                    }
                }
            }
        });
        // In multi-select mode, asks WorkTaskActivity to show its add-tag button.
        mAdapter.setOnMutilSelButtonClickListener(new WorkTaskAdapter2.OnMutilSelButtonClickListener() {
            @Override
            public void onMutilSelButtonClick() {
                if(getActivity() instanceof WorkTaskActivity){
                    ((WorkTaskActivity)getActivity()).showAddTagBtn();
                }
            }
        });
        listView.setAdapter(mAdapter);

        // Tapping the new-task banner scrolls to the top and refreshes if idle. It hides the
        // banner and zeroes the unread count even when a load was already running.
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
                if (!mIsLoading) {
                    mIsLoading = true;
                    if (maxTime == null) {
                        maxTime = Calendar.getInstance();
                    }
                    mLoadTaskList = new LoadTaskList(false, 0);
                    mLoadTaskList.executeOnExecutor(
                            ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
                }
                tvNotification.setText("");
                tvNotification.setVisibility(View.GONE);
                unReadNotifiNum = 0;
            }
        });


        // On a non-null result, shows a dialog that quotes the Result text. onOk opens
        // MingPianChiXieYiActivity with intentFrom tongyixieyi, and onCancel does nothing here.
        GetLoseGratuityUserTask task =
                new GetLoseGratuityUserTask(getActivity());
        task.setOnResultListener(new GetLoseGratuityUserTask.OnResultListener() {

            @Override
            public void onResult(JSONObject result) {
                if(result != null){
                    String res = result.getString("Result");
                    String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了"
                            + res + "打赏。为了减少您的损失，请尽快参与活动。";

                    MingPianChiNoAgreeDialog enterDialog =
                            new MingPianChiNoAgreeDialog
                                    (getActivity(),"我要参加\n(查看活动协议)"
                                            ,"知道了",tip2,
                                            new MingPianChiNoAgreeDialog
                                                    .OnEnterDialogButtonClickedListener() {
                                                @Override
                                                public void onOk() {
                                                    Intent i = new Intent(getActivity(), MingPianChiXieYiActivity.class);
                                                    i.putExtra("intentFrom", "tongyixieyi");
                                                    startActivity(i);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                    enterDialog.show();
                }
            }
        });
        task.action();

        // Shows the same dialog when the loaded info names users in getGratuityFailUser. A null
        // bean or an empty name shows nothing.
        weilingRedPacketInfoTask =
                new WeilingRedPacketInfoTask(getActivity(),
                        new
                                WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
                            @Override
                            public void onLoadRedPacketInfoFinish
                                    (WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {

                                if (redPacketInfoBean != null &&
                                        !Util.isNullOrEmpty
                                                (redPacketInfoBean.getGratuityFailUser())) {
                                    String res = redPacketInfoBean.getGratuityFailUser();
                                    String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了"
                                            + res + "的打赏。为了减少您的损失，请尽快参与活动。";

                                    MingPianChiNoAgreeDialog enterDialog =
                                            new MingPianChiNoAgreeDialog
                                                    (getActivity(),"我要参加\n(查看活动协议)"
                                                            ,"知道了",tip2,

                                                            new MingPianChiNoAgreeDialog
                                                                    .OnEnterDialogButtonClickedListener() {
                                                                @Override
                                                                public void onOk() {
                                                                    Intent i = new Intent(
                                                                            getActivity(), MingPianChiXieYiActivity.class);
                                                                    i.putExtra("intentFrom",
                                                                            "tongyixieyi");
                                                                    startActivity(i);
                                                                }

                                                                @Override
                                                                public void onCancel() {

                                                                }
                                                            });
                                    enterDialog.show();
                                }
                            }

                            @Override
                            public void onLoadFinish() {

                            }
                        });
        return view;
    }

    
    /**
     * The footer starts a load only when it is idle and no load runs. With a keyword it increments
     * page and asks for a server search; otherwise it loads the page older than minTime.
     */
    private void setProgressBarClickListener(){
    	mAdapter.setProgressBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingItem.isLoading == -1 && !mIsLoading) {
					mIsLoading = true;
					if (minTime == null) {
						minTime = Calendar.getInstance();
					}
					if (!Util.isNullOrEmpty(keyword)) {
						page++;
					}
					mLoadTaskList = new LoadTaskList(true,
							Util.isNullOrEmpty(keyword) ? 0 : 1);
					mLoadTaskList.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, minTime);
				}
			}
		});
    }
    
    /**
     * Reaching the last row loads the older page when idle. queryByKeyword removes this listener
     * during a keyword search and restores it when the keyword is cleared.
     */
    private void setListOnLastItemVisibleListener(){
    	listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!mIsLoading) {
                    mIsLoading = true;
                    mLoadTaskList = new LoadTaskList(true, 0);
                    mLoadTaskList.executeOnExecutor(
                            ThreadUtils.THREAD_POOL_EXECUTOR, minTime);
                }
            }
        });
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        resetAdapterList();
        minTime = Calendar.getInstance();
        mIsLoading = true;
        mLoadTaskList = new LoadTaskList(false, 0);
        mLoadTaskList.executeOnExecutor(
                ThreadUtils.THREAD_POOL_EXECUTOR, minTime);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the keyword without reloading; later loads pick it up.
     */
    public void setQueryKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Starts a new keyword query from page 1 with a cleared list. An empty keyword restores scroll
     * paging and refreshes through pullDown, which is skipped if a load is running. A non-empty
     * keyword cancels the current load and searches the server when connected and authenticated;
     * otherwise it falls back to the time-based load.
     */
    public void queryByKeyword(String keyword) {
        this.keyword = keyword;
        lastKeywordQueryHasResult = true;
        queryTagId = -1;
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        noResult_tv.setVisibility(View.GONE);
        page = 1;
        resetAdapterList();
        setProgressBarClickListener();
        if (Util.isNullOrEmpty(keyword)) {
            setListOnLastItemVisibleListener();
            pullDown();
        } else {
            listView.setOnLastItemVisibleListener(null);
            if (mLoadTaskList!=null) {
                mLoadTaskList.cancel(true);
            }
            mIsLoading = true;
            XmppManager xmpp = XmppManager.getInstance();
            mLoadTaskList = new LoadTaskList(false, (xmpp.isConnected()&&xmpp.isAuthenticated())?1:0);
            mLoadTaskList.executeOnExecutor(
                    ThreadUtils.THREAD_POOL_EXECUTOR, minTime);
        }
    }

    /**
     * 根据状态查询
     *
     * @param queryState
     */
    public void queryByDataState(int queryState) {
        // Setting a state clears any tag filter, and queryByTagId does the reverse, so only one
        // filter is sent at a time. The empty-list guide stays hidden until the reload decides.
        this.queryState = queryState;
        queryTagId = -1;
        resetAdapterList();
        page = 1;
        noResult_tv.setVisibility(View.GONE);
        if(context instanceof  WorkTaskActivity){
            ((WorkTaskActivity)context).showEmptyListGuide(false);
        }
        pullDown();
    }
    /**
     * 根据标签查询
     *
     * @param tagId
     */
    public void queryByTagId(int tagId) {
        // Mirror of queryByDataState for tags: it clears the state filter, restarts at page 1 and
        // refreshes.
        this.queryTagId = tagId;
        queryState = -1;
        resetAdapterList();
        page = 1;
        noResult_tv.setVisibility(View.GONE);
        if(context instanceof  WorkTaskActivity){
            ((WorkTaskActivity)context).showEmptyListGuide(false);
        }
        pullDown();
    }

    /**
     * Refreshes from maxTime, creating it on first use, unless a load is already running.
     */
    private void pullDown() {
        if (!mIsLoading) {
            mIsLoading = true;
            if (maxTime == null) {
                maxTime = Calendar.getInstance();
            }
            mLoadTaskList = new LoadTaskList(false, 0);
            mLoadTaskList.executeOnExecutor(
                    ThreadUtils.THREAD_POOL_EXECUTOR, maxTime);
        }
    }

    private String loading_text;

    /**
     * Leaves only the footer row, in loading state, in the list and hands mTaskList to the
     * adapter.
     */
    private void resetAdapterList() {
        mAdapter.clear();
        mTaskList.clear();
        loadingItem.isLoading = 1;
        loadingItem.loading_text = loading_text;
        if (!mTaskList.contains(loadingItem)) {
            mTaskList.add(loadingItem);
            mAdapter.setList(mTaskList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One list load. onPreExecute snapshots state on the UI thread, doInBackground picks the query
     * and blocks on the XMPP reply, and onPostExecute rebuilds mTaskList from the results, the
     * footer row and an optional indicator row.
     */
    private class LoadTaskList extends
            AsyncTask<Calendar, Void, List<WorkTaskAdapter2.TaskItem>> {

        List<WorkTaskAdapter2.TaskItem> toplist;
        /**
         * true appends the page older than the last row; false clears the list and replaces it.
         */
        private final boolean isLoadPrevData;
        /**
         * 1 sends the keyword to the server search and drops rows already shown; 0 uses the state,
         * tag or time queries.
         */
        private int queryRemoteKeyword;
        private IndicatorInfo indicatorInfo;
        /**
         * A copy of the adapter rows taken in onPreExecute, so the background duplicate check
         * doesn't read the live list.
         */
        private List<WorkTaskAdapter2.TaskItem> shownItems;

        public LoadTaskList(boolean prev, int queryRemoteKeyword) {
            this.isLoadPrevData = prev;
            this.queryRemoteKeyword = queryRemoteKeyword;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null) {
                collector.cancel();
                collector = null;
            }
            if (mLoadTaskList == this) {
                mLoadTaskList = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            XmppManager xmpp = XmppManager.getInstance();
            // Only warns; the load still runs.
            if (!xmpp.isConnected()||!xmpp.isAuthenticated()) {
                Toast.makeText(getActivity(), "服务器已断开连接!", Toast.LENGTH_SHORT).show();
            }
            if (isLoadPrevData) {
                loadingItem.isLoading = 1;
                loadingItem.loading_text = loading_text;
                if (!mTaskList.contains(loadingItem)) {
                    mTaskList.add(loadingItem);
                    mAdapter.setList(mTaskList);
                }
                mAdapter.notifyDataSetChanged();
            }
            if (queryRemoteKeyword == 1) {
                shownItems = new ArrayList<WorkTaskAdapter2.TaskItem>(mAdapter.getList());
            }
        }

        @Override
        protected void onPostExecute(List<WorkTaskAdapter2.TaskItem> result) {
            super.onPostExecute(result);
            // Pull is enabled after any load and disabled again while a keyword is set.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            loading_progressbar.setVisibility(View.GONE);
            if (!Util.isNullOrEmpty(keyword)) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // A refresh rebuilds the list from scratch. An older page removes only the footer, so
            // it can be re-added after the new rows.
            if (!isLoadPrevData) {
                mTaskList.clear();
                listView.onRefreshComplete();
            } else {
                mTaskList.remove(loadingItem);
            }
            // null leaves the retry text on the footer, while an empty list falls to the no-more
            // text below.
            if (result == null) {
            	loadingItem.loading_text= "加载失败，点击重试";
            }else if (result.size() > 0) {
                // Keyword pages always offer more. Time pages do so only when a full 15 rows came
                // back: 15 rows keeps the load-more text, 9 shows no more.
                if (!Util.isNullOrEmpty(keyword)) {
                    loadingItem.loading_text = "点击加载更多";
                } else if (result.size() < MAX_PAGE_SIZE) {
                    if (context != null) {
                        Resources res = context.getResources();
                        if (res != null) {
                            loadingItem.loading_text= res.getString(R.string.list_nomore);
                        }
                    }
                } else {
                    loadingItem.loading_text = "点击加载更多";
                }

                // The footer is added last, so index size - 2 is the last task. Its update time
                // becomes minTime, the starting point of the next older page.
                mTaskList.addAll(result);
                mTaskList.add(loadingItem);
                mAdapter.setList(mTaskList);
                WorkTaskAdapter2.TaskItem it =
                        mAdapter
                                .getItem(mAdapter.getList().size() - 2);
                minTime.setTime(it.task_update_date.getTime());

                noResult_tv.setVisibility(View.GONE);
                if (context instanceof WorkTaskActivity) {
                    ((WorkTaskActivity) context).showEmptyListGuide(false);
                }
            } else {
                if (context != null) {
                    Resources res = context.getResources();
                    if (res != null) {
                        loadingItem.loading_text= res.getString(R.string.list_nomore);
                    }
                }

            }

            // The list is empty after a refresh. A keyword search keeps the footer with the
            // no-more text. Other queries clear the adapter and show the empty text, and, if the
            // connection was up and no state filter is set, ask WorkTaskActivity for its empty
            // guide.
            if (mTaskList.size() == 0) {
                if (!Util.isNullOrEmpty(keyword)) {
                    if (lastKeywordQueryHasResult) {
                        Resources res = context.getResources();
                        loadingItem.loading_text= res.getString(R.string.list_nomore);
                    } else {
                        if (context != null) {
                            Resources res = context.getResources();
                            if (res != null) {
                                loadingItem.loading_text = res.getString(R.string.list_nomore);
                            }
                        }
                    }
                    mTaskList.add(loadingItem);
                    mAdapter.setList(mTaskList);
                } else {
                    mAdapter.clear();
                    noResult_tv.setVisibility(View.VISIBLE);
                    if (!isNetDisconnect) {
                        if (context instanceof WorkTaskActivity && queryState == -1) {
                            ((WorkTaskActivity) context).showEmptyListGuide(true);
                        }
                    }
                }
            }
            // The indicator row is inserted after the rows are in place, so it lands at index 0.
            onIndicatorComplete(indicatorInfo);
            mAdapter.notifyDataSetChanged();
            // Reset last, so that the footer tap and the other guards accept a new load.
            loadingItem.isLoading = -1;
            mIsLoading = false;
            mLoadTaskList = null;
            if (result == null || result.size()<=0) {
                lastKeywordQueryHasResult = false;
            }
        }

        @Override
        protected List<WorkTaskAdapter2.TaskItem> doInBackground(Calendar... params) {
            // A refresh first empties the local task table through ITaskProvider.
            if (!isLoadPrevData) {
                DBHelper
                        .getInstance()
                        .getProvider(ITaskProvider.class).deleteAll();
            }
            // Works on a copy and writes it back only if the time changed, so the caller's minTime
            // or maxTime is updated in place.
            Calendar calTemp = (Calendar) params[0].clone();
            if (queryRemoteKeyword == 1) {
                return queryRemoteTasksInfos();
            } else {
                if (Util.isNullOrEmpty(keyword) && (queryState!=-1||queryTagId!=-1||!mType.toString().equals(TaskFragmentType.my.toString()))) {//根据状态查询或其他查询
                    // State, tag and non-my lists page by counter: a refresh restarts at page 1
                    // and an older-page load moves to the next page.
                    if (!isLoadPrevData) {
                        page = 1;
                    }else{
                        page++;
                    }
                    return fastTask(queryState,queryTagId);
                }else{
                    List<WorkTaskAdapter2.TaskItem> list = null;
                    // Only the my list has a time-based loader. For other types with a keyword,
                    // list stays null and onPostExecute shows the retry text.
                    if (mType.toString().equals(TaskFragmentType.my.toString())) {
                        list = loadTaskForMy(calTemp);
                    }
                    if (calTemp.compareTo(params[0]) != 0) {
                        params[0].setTime(calTemp.getTime());
                    }
                    if (!isLoadPrevData&&Util.isNullOrEmpty(keyword)) {//刷新时请求指标
                        XmppManager xmpp = XmppManager.getInstance();
                        xmpp.xmppPreExecute(new XmppManager.XmppParams());
                        if (xmpp.isConnected()&&xmpp.isAuthenticated()) {
                            XMPPConnection connection = xmpp.getConnection();
                            // Fetched with code 2; onPostExecute later hands it to
                            // onIndicatorComplete on the UI thread.
                            indicatorInfo = new IndicatorTask(WorkTaskFragment.this).getIndicatorInfo(2, connection);
                        }
                    }
                    return list;
                }
            }
        }

        /**
         * For an older page, the server gets the last time of the row at count - 2, which is the
         * last task before the footer. With fewer than two rows, or on a refresh, null is sent.
         */
        private List<WorkTaskAdapter2.TaskItem> loadTaskForMy(Calendar cal) {
            List<WorkTaskAdapter2.TaskItem> list;
            if (isLoadPrevData) {
                String loadtime = null;
                if (mAdapter.getCount() >= 2) {
                    loadtime = mAdapter.getItem(
                            mAdapter.getCount() - 2).task_data.getLastTime();
                }
                list = loadTaskFromRemote(loadtime, false);
            } else {
                list = loadTaskFromRemote(null, false);
            }
            return list;
        }

        /**
         * Keyword search for one page. A numeric keyword is also sent as a task id, so a search
         * for 1024 can match that task directly. Disconnected, timed-out or error replies give an
         * empty list.
         */
        private List<WorkTaskAdapter2.TaskItem> queryRemoteTasksInfos() {
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected()||!xmpp.isAuthenticated()) {
                return new ArrayList<WorkTaskAdapter2.TaskItem>();
            }
            XMPPConnection connection = xmpp.getConnection();

            TasksInfo tasks = new TasksInfo();
            tasks.setUserId(mUserId);
            tasks.setIsserach(1);
            tasks.setKeyWord(keyword);
            tasks.setPage(page);
            tasks.setSize(pageSize);
            tasks.type = queryState;
            if (Util.isNumber(keyword)) {
                try {
                    tasks.setTaskid(Integer.parseInt(keyword));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            TaskPacket packet = new TaskPacket();
            packet.addItem(tasks);
            IQ response;
            try {
                // The collector is created before sending so that the reply, matched by this
                // packet id, is captured. It is always cancelled in finally.
                collector = connection
                        .createPacketCollector(new PacketIDFilter(packet
                                .getPacketID()));
                connection.sendPacket(packet);
                // Blocks this worker thread for at most Smack's configured reply timeout; null
                // means no reply arrived in time.
                response = (IQ) collector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                if (collector != null) {
                    collector.cancel();
                    collector = null;
                }
            }

            if (response == null
                    || response.getType() == IQ.IqType.ERROR) {
                return new ArrayList<WorkTaskAdapter2.TaskItem>();
            } else {
                TaskPacket taskPacket = (TaskPacket) response;
                // The result-fragment instance is used only for its conversion helper.
                WorkTaskSearchResultFragment wrf = new WorkTaskSearchResultFragment();
                List<WorkTaskAdapter2.TaskItem> rettasks = wrf
                        .getConvertAdapterList(taskPacket, keyword);

                ArrayList<WorkTaskAdapter2.TaskItem> list = new ArrayList<WorkTaskAdapter2.TaskItem>();
                // Drops rows already on screen, matched by task id.
                for (WorkTaskAdapter2.TaskItem i : rettasks) {
                    if (!isKeywordResultInAdapter(i)) {
                        list.add(i);
                    }
                }

                return list;
            }
        }

        /**
         * Rows without task_data, such as the footer or indicator, are skipped. The incoming item
         * must have task_data.
         */
        private boolean isKeywordResultInAdapter(WorkTaskAdapter2.TaskItem item) {
            boolean b = false;
            List<WorkTaskAdapter2.TaskItem> list = shownItems;
            for (WorkTaskAdapter2.TaskItem i : list) {
                if (i.task_data != null
                        && i.task_data.getTaskId() == item.task_data
                        .getTaskId()) {
                    b = true;
                    break;
                }
            }
            return b;
        }
        
        /**
         * Works like the keyword search but filters by state and tag id using the shared page
         * counter, and it applies no duplicate filter.
         */
        private List<WorkTaskAdapter2.TaskItem> fastTask(int queryState,int queryTagId) {
        	
        	 XmppManager xmpp = XmppManager.getInstance();
             xmpp.xmppPreExecute(new XmppManager.XmppParams());
             if (!xmpp.isConnected()||!xmpp.isAuthenticated()) {
                 return new ArrayList<WorkTaskAdapter2.TaskItem>();
             }
             XMPPConnection connection = xmpp.getConnection();

             TasksInfo tasks = new TasksInfo();
             tasks.setUserId(mUserId);
             tasks.setIsserach(1);
             tasks.type = queryState;
             tasks.setPage(page);
             tasks.setSize(pageSize);
             tasks.setTagid(queryTagId);
             TaskPacket packet = new TaskPacket();
             packet.addItem(tasks);
             IQ response;
             try {
                 collector = connection
                         .createPacketCollector(new PacketIDFilter(packet
                                 .getPacketID()));
                 connection.sendPacket(packet);
                 response = (IQ) collector
                         .nextResult(SmackConfiguration.getPacketReplyTimeout());
             } finally {
                 if (collector != null) {
                     collector.cancel();
                     collector = null;
                 }
             }

             if (response == null
                     || response.getType() == IQ.IqType.ERROR) {
                 return new ArrayList<WorkTaskAdapter2.TaskItem>();
             } else {
                 TaskPacket taskPacket = (TaskPacket) response;
                 WorkTaskSearchResultFragment wrf = new WorkTaskSearchResultFragment();
                 List<WorkTaskAdapter2.TaskItem> rettasks = wrf
                         .getConvertAdapterList(taskPacket, keyword);
                 return rettasks;
             }
			
		}

        /**
         * Older pages send loadtime as the minimum time and refreshes send it as the maximum. It
         * also records whether the connection was up, which the relogin receiver reads. Send or
         * wait failures are printed and give an empty list, the same as a missing reply.
         */
        private List<WorkTaskAdapter2.TaskItem> loadTaskFromRemote(String loadtime, boolean isSearch) {
            List<WorkTaskAdapter2.TaskItem> list = new ArrayList<WorkTaskAdapter2.TaskItem>();
            XmppManager xmpp = XmppManager.getInstance();
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (xmpp.isConnected()&&xmpp.isAuthenticated()) {
            	isNetDisconnect = false;
                XMPPConnection connection = xmpp.getConnection();

                TasksInfo tasks = new TasksInfo();
                if (isSearch) {
                    tasks.setIsserach(1);
                }
                if (isLoadPrevData) {
                    tasks.setMinTime(loadtime);
                } else {
                    tasks.setMaxTime(loadtime);
                }

                TaskPacket packet = new TaskPacket();
                packet.addItem(tasks);
                IQ response = null;
                collector = connection
                        .createPacketCollector(new PacketIDFilter(packet
                                .getPacketID()));
                try {
                    connection.sendPacket(packet);
                    response = (IQ) collector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel();
                        collector = null;
                    }
                }

                if (response == null || response.getType() == IQ.IqType.ERROR) {
                    return list;
                } else {
                    TaskPacket taskPacket = (TaskPacket) response;
                    WorkTaskSearchResultFragment wrf = new WorkTaskSearchResultFragment();
                    return wrf.getConvertAdapterList(taskPacket, keyword);
                }
            }else{
            	isNetDisconnect = true;
            	return list;
            }
        }

        /**
         * Held on the task so that onCancelled can cancel the collector of a request still
         * waiting.
         */
        private PacketCollector collector;
    }

    // --- share start
    public void share() {
        WorkTaskAdapter2.TaskItem taskItem = mAdapter.getSelectShareItem();
        if (taskItem == null) {
            Toast.makeText(getActivity(), "请选择要分享的目标任务", Toast.LENGTH_SHORT)
                    .show();
        } else {
            List<TaskUserInfoImpl> executors = taskItem.task_data.getUsers(TaskUserRole.Executor);
            TaskUserInfoImpl executor = null;
            if (executors != null) {
                for (TaskUserInfoImpl u : executors) {
                    if (u.getUserId() == mUserId) {
                        executor = u;
                        break;
                    }
                }
            }
            TaskStatus ts = null;
            if(executor != null)
            {
                // If there is no executor entry for mUserId, ts stays null, so only a New executor
                // state is refused here.
                ts = TaskStatus.valueOf(executor.getTaskState());
            }
            if(ts != null &&  ts.equals(TaskStatus.New))
            {
                Toast.makeText(getActivity(), "您未接受任务,无法分享", Toast.LENGTH_SHORT).show();
            }else {
                // Inner shares apply a stricter check for the logged-in user, also refusing the
                // Refuse and unAcceptTimeOut states.
                if (isInnerShare) {
                    List<TaskUserInfoImpl> users = taskItem.task_data.getUsers(TaskUserRole.Executor);
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getUserId() == XmppManager.getInstance().getUserId()) {
                                if (users.get(i).getTaskState() == TaskStatus.Refuse.toInteger()
                                        || users.get(i).getTaskState() == TaskStatus.New.toInteger()
                                        || users.get(i).getTaskState() == TaskStatus.unAcceptTimeOut.toInteger()) {
                                    Toast.makeText(getActivity(), "您未接受任务,无法分享", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }

                    innerShareTask = new InnerShareTask(getActivity(), onInnerShareCompleteListener);
                    // The selected row's id becomes the inner share's target.
                    innerShareInfo.setTargetId((int) taskItem.task_id);
                    innerShareTask.execute(innerShareInfo);
                } else {
                    // Text and files are independent: both, one or neither may be sent, depending
                    // on which setters were called.
                    if (shareText != null) {
                        submitTask = new ShareSubmitTaskReplyTask(getActivity(), 0, false);
                        submitTask.setReplyListener(onShareCompleteListener);
                        submitTask.executeOnExecutor(
                                ThreadUtils.THREAD_POOL_EXECUTOR,
                                Long.toString(taskItem.task_id), shareText,
                                (String) null, (String) null);
                    }
                    if (shareFiles != null) {
                        // A files task is created for each share and carries the selected task id.
                        shareToWorkTaskFiles = new ShareToWorkTaskFilesTask(
                                getActivity(), onShareCompleteListener,
                                taskItem.task_id);
                        shareToWorkTaskFiles.execute(shareFiles);
                    }
                }
            }
        }
    }

    // --- share end

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareFiles(ArrayList<String> shareFiles) {
        this.shareFiles = shareFiles;
    }

    @Override
    public void onDestroyView() {
        if (submitTask != null) {
            submitTask.cancel(true);
        }
        if (shareToWorkTaskFiles != null) {
            shareToWorkTaskFiles.cancleTask();
        }
        super.onDestroyView();
    }

    @Override
    public void onIndicatorComplete(IndicatorInfo info) {
        if (info!=null&&isAdded()) {
        	String temp = String.format(getResources().getString(R.string
                    .work_indicator_new_top),info.getEnddate(),
                    "下达"+(info.getNeedcount()-info.getTruecount())+"个任务。");
        	SpannableString spanTextTop = new SpannableString(temp);
        	// The span runs from just after the first 达 to the first 个 in the whole formatted
        	// text. For need 5 and true 2 the appended part is 下达3个任务。, so if the resource text
        	// holds neither character, only the 3 is red.
        	spanTextTop.setSpan(new ForegroundColorSpan(Color.RED), temp
        			.indexOf("达") + 1, temp.indexOf("个"),
        			Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        	if (mAdapter != null && (info.getNeedcount() - info.getTruecount())>0) {
        		WorkTaskAdapter2.TaskItem item = new WorkTaskAdapter2.TaskItem();
            	item.spanTextTop = spanTextTop;
        		mTaskList.add(0,item);
        		mAdapter.addIndicator(item);
        		if (context instanceof WorkTaskActivity) {
                    ((WorkTaskActivity) context).showEmptyIndicatorText(item);
                }
        	}
		}
    }



	@Override
	public void onLoadTaskFinish(TaskInfoImpl taskInfoImpl,boolean isFinishActivity) {
		if(isFinishActivity){
			try{
				WorkTaskAdapter2.TaskItem item = new WorkTaskAdapter2.TaskItem();
				item.task_id = taskInfoImpl.getTaskId();
				int index = mAdapter.getList().indexOf(item);
				if (index>=0){
					mAdapter.remove(index);
					mAdapter.notifyDataSetChanged();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}


    /**
     * 清除任务的未读提醒
     */
    private BroadcastReceiver clearUnReadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Created with the field, so it already exists when onCreate registers it. A missing
            // task id extra reads as 0.
            if (mAdapter != null) {
                int id = intent.getIntExtra(
                        "ARGUMENT_WORK_TASK_ID", 0);
                mAdapter.clearUnreadNotification(id);
            }
        }
    };

}
