/*
 * Shows one work task's details as a ListView of typed rows that initView builds from the
 * TaskInfoImpl passed in the arguments. Rows are rebuilt from scratch whenever a LoadTaskDetail
 * run finishes with a result. A run can start from pull-to-refresh, from a local broadcast, or
 * from a matching task notification, and the shared isLoading flag lets only one run be active at
 * a time. Results from child activities (alert users, tags, work projects, auto-restart rules)
 * patch single rows in place, finding them by TitleResId. onCreate must read the arguments before
 * onCreateView, because initView depends on mTaskInfo.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.CustomTagActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskAlertUserActivity;
import com.cms.activity.WorkTaskAutoRestartActivity.RestartModel;
import com.cms.activity.WorkTaskDetailActivity;
import com.cms.activity.WorkTaskDetailPeoplesActivity;
import com.cms.activity.WorkTaskPingPanLookJinduActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.browserfun.NetManager.JSONResult;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.worktask.LoadTaskDetail;
import com.cms.adapter.AskTagAdapter;
import com.cms.adapter.AskTagAdapter.AskTag;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.ReportModel;
import com.cms.adapter.TaskTagAdapter;
import com.cms.adapter.TaskTagAdapter.OnTagClickListener;
import com.cms.adapter.TaskTagAdapter.TagInfo;
import com.cms.adapter.WorkTaskDetailAdapter;
import com.cms.adapter.WorkTaskDetailAdapter.OnItemContentClickListener;
import com.cms.adapter.WorkTaskDetailAdapter.TaskDetailItem;
import com.cms.adapter.WorkTaskDetailAdapter.TaskDetailLayoutType;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.widget.FixedScrollView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.FixedPullToRefreshScrollView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives load results through LoadTaskFinishListener.onLoadTaskFinish.
 */
public class WorkTaskShowBaseInfoFragment extends
		NotificationEventBaseFragment implements LoadTaskDetail.LoadTaskFinishListener {

	/**
	 * Returns a fragment with no arguments. The caller must attach a bundle holding
	 * "mTaskInfoImpl" and "mUserId" before onCreate runs, because onCreate reads both from it.
	 */
	public static WorkTaskShowBaseInfoFragment newInstance() {
		WorkTaskShowBaseInfoFragment fragment = new WorkTaskShowBaseInfoFragment();
		return fragment;
	}

	/**
	 * Output format used by getTime to rewrite the task's add time without its milliseconds part.
	 */
	protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private ListView detail_container_lv;// 列表控件
	private WorkTaskDetailAdapter adapter;// 适配器
	/**
	 * Replaced by each refresh. Every row builder and role check reads this field, not a copy.
	 */
	private TaskInfoImpl mTaskInfo;
	/**
	 * Id of the user whose task view this is, taken from the arguments. It picks the executor
	 * record in getExecutorSelfUser, getTaskStatus and generateItemForTaskStatus. iUserId below is
	 * the logged-in user and drives the role checks.
	 */
	private int mUserId;
	private LoadTaskDetail loadTask;
	/**
	 * Set before any LoadTaskDetail starts and cleared in onLoadTaskFinish. A trigger that arrives
	 * in between is dropped, not queued.
	 */
	private boolean isLoading;
	private int iUserId;
	private FixedPullToRefreshScrollView pull_container_sv;
	/**
	 * Holds the task tags converted to AskTag form. It is refilled on each successful reload.
	 */
	private AskTagAdapter tagAdapter;
	/**
	 * Runs the add and delete tag tasks for this task.
	 */
	private WorkTaskTagOperate workTasktags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// The logged-in user's id, compared against every role list below.
		iUserId = XmppManager.getInstance().getUserId();
		mTaskInfo = (TaskInfoImpl) b.getSerializable("mTaskInfoImpl");
		mUserId = b.getInt("mUserId");
		tagAdapter = new AskTagAdapter(getActivity());
		// converToAdapterTag returns null for a null tag list, so the adapter is only filled when
		// tags exist.
		if (mTaskInfo.getTags() != null) {
			List<AskTag> listtag = converToAdapterTag(mTaskInfo.getTags());
			tagAdapter.setList(listtag);
		}
		workTasktags = new WorkTaskTagOperate(this, getActivity());
		// Notifications are only listened for when this view belongs to the logged-in user. The
		// subscription is limited to this task's id.
		if (b.getInt("mUserId") == iUserId) {
			this.setResponseNotification(new NotificationEventBaseFragment.NewNotificationListener() {
				@Override
				public void onNewNotification(NotificationInfoImpl info) {
					onNotificationReceive(info);
				}
			}, true, 2, (int) mTaskInfo.getTaskId());
		}
		super.onCreate(savedInstanceState);
	}

	private String notificationOperate;

	private void onNotificationReceive(NotificationInfoImpl info) {
		String operate = info.getJsonMessage().getOperate();
		// Records the most recent operate string. Only the operates listed below trigger a reload.
		notificationOperate = operate;
		// Operate names are matched case-insensitively. Any operate outside this list is ignored.
		if (operate.equalsIgnoreCase("Restart") || operate.equalsIgnoreCase("UserNotAccept")
				|| operate.equalsIgnoreCase("UserAccept") || operate.equalsIgnoreCase("AdminFinsh")
				|| operate.equalsIgnoreCase("Answer") || operate.equalsIgnoreCase("UserDelay")
				|| operate.equalsIgnoreCase("UserCancel") || operate.equalsIgnoreCase("UserFinsh")
				|| operate.equalsIgnoreCase("EditTitle") || operate.equalsIgnoreCase("EditContent")
				|| operate.equalsIgnoreCase("DelAlertUsers") || operate.equalsIgnoreCase("EditUser")
				|| operate.equalsIgnoreCase("AddAlertUser") || operate.equalsIgnoreCase("DelAlertUser")
				|| operate.equalsIgnoreCase("UpdateAlertUser")|| operate.equalsIgnoreCase("TaskDate")|| operate.equalsIgnoreCase("EditTag")) {
			// If a load is already running, this notification is dropped. The running load will
			// bring the latest state anyway.
			if (!isLoading) {
				// Tells the host that the task list behind it must reload too. Other hosts skip
				// this step.
				if (getActivity() instanceof WorkTaskDetailActivity) {
					((WorkTaskDetailActivity) getActivity()).needReloadParentViewList(true);
				}
				isLoading = true;
				loadTask = new LoadTaskDetail(mTaskInfo, iUserId,
						WorkTaskShowBaseInfoFragment.this);
				loadTask.startTask();
			}
		}
	}

	private Context context;
	
	@Override
	public void onAttach(Activity activity) {
		// Kept so click listeners and onLoadTaskFinish can use the host activity. Later code casts
		// it to WorkTaskDetailActivity.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root does not take layout params from container.
		View view = inflater.inflate(R.layout.fragment_worktask_show_baseinfo,
				null);
		detail_container_lv = (ListView) view
				.findViewById(R.id.worktask_detail_container);
		pull_container_sv = (FixedPullToRefreshScrollView) view
				.findViewById(R.id.pull_container_sv);
		initView();
		initEvent();
		// Registered each time the view is created. onDestroyView unregisters it. onLoadTaskFinish
		// may unregister it first, which is why onDestroyView catches IllegalArgumentException.
		getActivity().registerReceiver(this.changeTaskReceiver,
				new IntentFilter("TASK_LIST_REFRESH_WORKTASK_TASKINFO"));
		return view;
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(changeTaskReceiver);
		} catch (IllegalArgumentException e) {
			// Already unregistered by a finishing load.
		}
		super.onDestroyView();
	}

	/**
	 * Builds every row in a fixed order and ends by setting a new adapter on the ListView. Each
	 * call creates a fresh WorkTaskDetailAdapter, so the adapter field is replaced on every
	 * rebuild. If the task has no executor, it finishes the activity and returns before the list
	 * gets the new adapter.
	 */
	private void initView() {
		detail_container_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The top alert tip row is informational and ignores taps.
                        TaskDetailItem item = adapter.getItem(position);
                        if(item.LayoutType== TaskDetailLayoutType.TOP_TIP){
                            return;
                        }
						// The alert-user row opens the alert user editor. Its result comes back
						// through onActivityResult with MOS_REQUEST_CODE_ALERT_USER.
						if(item.TitleResId==R.string.str_alertuser_tip){
						   	Intent intent = new Intent(getActivity(),WorkTaskAlertUserActivity.class);
						   	intent.putExtra("MOS_PARAMS_SELF_USERID", iUserId);// 必须
							intent.putExtra("MOS_PARAMS_WORKTASK_TASKINFO", mTaskInfo);
							startActivityForResult(intent, MOS_REQUEST_CODE_ALERT_USER);
							getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					   }else{
                        if(item.LayoutType==TaskDetailLayoutType.TITLE_USERS){
                            // isSingleTask is set only on the executor row, by
                            // generateItemForExecutor. On that row a tap does nothing, while other
                            // people rows open the full member list.
                            if(!item.isSingleTask){
                            	  Intent intent = new Intent(getActivity(),
  												WorkTaskDetailPeoplesActivity.class);
  						          intent.putExtra("MOS_PARAMS_SELF_USERID", iUserId);// 必须
  								  intent.putExtra("MOS_PARAMS_WORKTASK_TASKINFO", mTaskInfo);
  								  intent.putExtra("MOS_PARAMS_WORKTASK_USERROLE", item.userRole);
  								  startActivityForResult(intent, MOS_REQUEST_CODE_CHANGE_USER);
  							      getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                            }
                          
                        }
					   
					   }
					}
				});

		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int minPadding = 0;

		// One density-independent pixel in device pixels, rounded. At density 2.0 this gives
		// (int)(2.0+0.5)=2, and at 1.5 it gives (int)(2.0)=2.
		int midPadding = (int) (1 * outMetrics.density+0.5);

		adapter = new WorkTaskDetailAdapter(getActivity(), mTaskInfo);

		// 顶部
		int alertFlag = mTaskInfo.getAlertflag();
		String msg = mTaskInfo.getAlerttext();
		// The tip row is added only when the task has non-empty alert text.
		if (!Util.isNullOrEmpty(msg)) {
			TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TOP_TIP, 0, minPadding);
			item.alertText = mTaskInfo.getAlerttext();
			item.alertFlag = mTaskInfo.getAlertflag();
			adapter.add(item);
		}

		// 作者 时间
		TaskUserInfoImpl author = mTaskInfo.getUsers(TaskUserRole.Author).get(
				0);

		// Assumes the task has at least one Author entry. The first one is shown with the add
		// time.
		TaskDetailItem item = generateItemForAuthor(0, minPadding, author);
		item.onItemContentClickListener = new OnItemContentClickListener() {

			@Override
			public void onItemContentClick(int position, View v,
					TaskDetailItem info) {
				int userId = info.UserId;
				// A user id of 0 means the row is not linked to a profile, so the tap is ignored.
				if (userId != 0) {
					Intent intent = new Intent();
					intent.setClass(context, PersonalDetailActivity.class);
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}

			}

		};
		adapter.add(item);

		// 任务标题
		item = new TaskDetailItem(TaskDetailLayoutType.TITLE_WORK_TITLE, 0,
				minPadding);
		item.TitleResId = R.string.str_worktask_taskdetail_task_title;
		item.Content = mTaskInfo.getTitle();
		adapter.add(item);

		// 任务内容
		List<Attachment> taskAtts = LoadAttachments
				.loadLocalAtts(mTaskInfo.getMediaStr());
		// Attachments are parsed from the task's media string and shown with the content row.
		item = new TaskDetailItem(TaskDetailLayoutType.TITLE_CONTENT,
				midPadding, minPadding);
		item.TitleResId = R.string.str_worktask_taskdetail_task_content;
		item.Content = mTaskInfo.getContent();
		item.atts = taskAtts;
		adapter.add(item);

		// Scratch buffers shared by generateUser and generateReportor, which reset both on entry.
		// Each row must be built from them before the next generate call overwrites them. That is
		// why the executor row at the "承担者" step still shows the executor data filled here.
		StringBuilder sb = new StringBuilder();
		StringBuilder peopleNum = new StringBuilder();

		List<TaskUserInfoImpl> executors = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		TaskUserInfoImpl executorTempUser = generateUser(sb,
				TaskUserRole.Executor, executors, peopleNum);

		// With no executor at all, the screen cannot be built, so the activity is closed.
		if (executorTempUser == null) {
			Toast.makeText(context, "任务承担者为空！", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		// 状态
		item = generateItemForTaskStatus(0, minPadding, executorTempUser);
		adapter.add(item);

		TaskUserInfoImpl userInfo = getExecutorSelfUser();// --确认进度
		// The progress row only appears for the user's own executor record with state 4 or higher,
		// excluding 18. A state below 10 (for example 7) gives a tappable progress row. A higher
		// state (for example 12) gives a plain completion-rate row.
		if (userInfo != null && userInfo.getTaskState() >= 4
				&& userInfo.getTaskState() != 18
		) {
			item = new TaskDetailItem(TaskDetailLayoutType.TITLE_TAST_JINDU,
					midPadding, minPadding);
			if (userInfo.getTaskState() < 10) {
				item.TitleResId = R.string.str_worktask_taskdetail_task_jindu;
				item.onItemContentClickListener = new OnItemContentClickListener() {
					@Override
					public void onItemContentClick(int position, View v,
							TaskDetailItem info) {
						Intent intent = new Intent(getActivity(),
								WorkTaskPingPanLookJinduActivity.class);
						intent.putExtra("mTaskInfoImpl", mTaskInfo);
						intent.putExtra("percent", mTaskInfo.mycompletionrate);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.out_of_left_half);
					}
				};
			} else {
				item.TitleResId = R.string.str_worktask_taskdetail_task_wanchenglv;
			}
			item.Content = mTaskInfo.mycompletionrate + "%";
			int state = mTaskInfo.getState();
			// 状态为11或没完成时不显示百分比
			if (state != 11
					&& !mTaskInfo.getStatetext().equals("没完成")) {
				adapter.add(item);
			} else {
				item.disp = false;
			}

			// The reminder flag row is independent of whether the progress row was added. It is
			// only reached inside the state check above.
			if (mTaskInfo.isscheduleremind == 1) {
				item = new TaskDetailItem(
						TaskDetailLayoutType.Title_jindu_2, midPadding, minPadding);
				item.TitleResId = R.string.str_worktask_taskdetail_task_sms_shifou;
				item.Content = "是";
				adapter.add(item);
			}

		}

		// 承担者
		item = generateItemForExecutor(0, minPadding, sb, peopleNum);
		item.userRole = TaskUserRole.Executor;
		adapter.add(item);

		// 领导
		List<TaskUserInfoImpl> leaderTemps = mTaskInfo
				.getUsers(TaskUserRole.Leader);

		List<TaskUserInfoImpl> leaders = new ArrayList<TaskUserInfoImpl>();
		// 获取leader
		ArrayList<PersonInfo> leaderPersons = DepartHeadUsers.getInstance()
				.getLeadersUsers();
		// Keeps only task leaders who also appear in the department-head list, in that list's
		// order. The break stops after the first matching task leader for each head.
		if (leaderPersons != null && leaderTemps != null) {
			for (PersonInfo info : leaderPersons) {
				for (TaskUserInfoImpl leader : leaderTemps) {
					if (leader.getUserId() == info.getUserId()) {
						leaders.add(leader);
						break;
					}
				}
			}
		}

		List<TaskUserInfoImpl> reportors = mTaskInfo
				.getUsers(TaskUserRole.Reportor);

		// True when the logged-in user is a filtered leader or a reportor. Together with being the
		// author, it unlocks the optional rows below.
		boolean isReportor = false;
		if (leaders != null) {
			for (TaskUserInfoImpl impl : leaders) {
				if (impl.getUserId() == iUserId) {
					isReportor = true;
				}
			}
		}
		if (reportors != null) {
			for (TaskUserInfoImpl impl : reportors) {
				if (impl.getUserId() == iUserId) {
					isReportor = true;
				}
			}
		}

		List<TaskUserInfoImpl> supervisions = mTaskInfo
				.getUsers(TaskUserRole.Supervision);
		TaskUserInfoImpl supervisionTempUser = generateUser(sb,
				TaskUserRole.Supervision, supervisions, peopleNum);
		// The supervision row shows whenever someone holds that role, or the viewer is the author
		// or a reportor. With nobody assigned, generateItemForRelatedRole shows "无".
		if (supervisionTempUser != null || author.getUserId() == iUserId
				|| isReportor) {
			item = generateItemForRelatedRole(0, minPadding,
					R.string.str_worktask_taskdetail_task_supervision, sb,
					peopleNum);
			item.userRole = TaskUserRole.Supervision;
			adapter.add(item);
		}

		// The reportor row is built from the unfiltered task leader list plus the reportors. A
		// leader takes precedence as the displayed name.
		TaskUserInfoImpl reportoryTempUser = generateReportor(sb, leaderTemps,
				reportors, peopleNum);
		if (reportoryTempUser != null || author.getUserId() == iUserId
				|| isReportor) {
			item = generateItemForRelatedRole(0, minPadding,
					R.string.str_worktask_taskdetail_task_reportor, sb, peopleNum);
			item.userRole = TaskUserRole.Reportor;
			adapter.add(item);
		}

		List<TaskUserInfoImpl> copiors = mTaskInfo
				.getUsers(TaskUserRole.Copior);
		TaskUserInfoImpl copiorTempUser = generateUser(sb, TaskUserRole.Copior,
				copiors, peopleNum);
		if (copiorTempUser != null || author.getUserId() == iUserId
				|| isReportor) {
			item = generateItemForRelatedRole(0, minPadding,
					R.string.str_worktask_taskdetail_task_copior, sb, peopleNum);
			item.userRole = TaskUserRole.Copior;
			adapter.add(item);
		}

		// 提醒人
		List<TaskAlertUserInfoImpl> alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
		// generateItemForAlertUser fills alertUsers from the task as a side effect. The list is
		// needed for the check that follows.
		item = generateItemForAlertUser(0, minPadding, alertUsers);

		if ((alertUsers != null && alertUsers.size() > 0)
				|| author.getUserId() == iUserId || isReportor) {
			adapter.add(item);
			// After the row is added, its name and count are rewritten here. The count uses the
			// raw list size, so it replaces the distinct-id count from generateItemForAlertUser.
			// For entries for users 5, 5 and 7, the builder writes "等2人" and this step writes
			// "等3人".
			String num = "";
			if (alertUsers != null && alertUsers.size() > 0) {
				updateTaskDetailItem(R.string.str_alertuser_tip, alertUsers.get(0)
						.getUserName());
				if (alertUsers.size() == 1) {
					num = "";
				} else {
					num = "等" + alertUsers.size() + "人";
				}
			}
			updateTaskDetailItemPepopleNum(R.string.str_alertuser_tip, num);
		}
		
		// 时间要求
		String delaytime, timeComplete,time;
		// With several executors, the author sees the author's own reply and finish dates.
		// Everyone else sees the dates of executorTempUser (the viewer if they are an executor,
		// otherwise the first executor), falling back to the author's on null. The pair is then
		// passed to the host, which must be a WorkTaskDetailActivity.
		if (executors.size() > 1) {
			if (iUserId == author.getUserId()) {
				time = author.getReplyDate();
				timeComplete = author.getFinishDate();
				
			} else {
				time = executorTempUser.getReplyDate();
				if (time == null) {
					time = author.getReplyDate();
				}
				
				timeComplete = executorTempUser.getFinishDate();
				if (timeComplete == null) {
					timeComplete = author.getFinishDate();
				}
			}
		} else {
			time = executorTempUser.getReplyDate();
			if (time == null) {
				time = author.getReplyDate();
			}
			
			timeComplete = executorTempUser.getFinishDate();
			if (timeComplete == null) {
				timeComplete = author.getFinishDate();
			}
		}
		
		// 把回复时间和完成时间传给Activity
		((WorkTaskDetailActivity)getActivity()).latestFinishTime(time,timeComplete);

		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		item = new TaskDetailItem(TaskDetailLayoutType.TIME_REQUEST, 0, 0);
		item.TitleResId = R.string.str_replay_time;
		// Reply, finish and delay times are all passed through Adapter00HourTo24Hour before
		// display. The delay time comes only from executorTempUser, with no author fallback.
		item.Content = hourAdapter.getDateTime(time);
		item.timeComplete = hourAdapter.getDateTime(timeComplete);
		delaytime = executorTempUser.getDelayDate();
		item.delaytime = hourAdapter.getDateTime(delaytime);
		item.taskStatus = getTaskStatus(executorTempUser);
		adapter.add(item);

		// 等级
		item = new TaskDetailItem(TaskDetailLayoutType.TITLE_TAST_GRADE, 0, minPadding);
		item.TitleResId = R.string.str_worktask_taskdetail_grade;
		item.important = mTaskInfo.getImportant();

		adapter.add(item);

		// 任务要求
		item = new TaskDetailItem(TaskDetailLayoutType.TITLE_TAST_yaoqiu, 0, minPadding);
		item.TitleResId = R.string.str_worktask_taskdetail_yaoqiu;

		adapter.add(item);

		// 报表
		ArrayList<ReportModel> reportModels = mTaskInfo.getReportModels();
		// Assumes getReportModels never returns null. The report row appears only when the list
		// has entries.
		if (reportModels.size() > 0) {
			item = new TaskDetailItem(TaskDetailLayoutType.TITLE_REPORT, 0,
					minPadding);
			item.TitleResId = R.string.str_worktask_taskdetail_report_title;
			item.reportModels = reportModels;
			adapter.add(item);
		}

		// 异常自动重启
		if ((author.getUserId() == iUserId) || isReportor) {
			ArrayList<RestartModel> restartModels = mTaskInfo
					.getAutoRestartModels();
			item = new TaskDetailItem(TaskDetailLayoutType.TITLE_RESTART, 0,
					minPadding);
			item.TitleResId = R.string.str_worktask_taskdetail_restart_title;
			item.restartModels = restartModels;
			adapter.add(item);
		}

		// 所属工作计划

		if (!PersonalConfig.getInstance().isPersonalVersion()) {
			item = new TaskDetailItem(TaskDetailLayoutType.TITLE_WORKPROJECT,
					0, minPadding);
			item.TitleResId = R.string.str_workproject;
			item.categoryid = mTaskInfo.categoryid;
			item.categoryname = mTaskInfo.categoryname;
			item.projectid = mTaskInfo.projectid;
			item.projecttitle = (TextUtils.isEmpty(mTaskInfo.projecttitle) ? ""
					: mTaskInfo.projecttitle);
			item.rank = mTaskInfo.rank;
			item.projectInfos = mTaskInfo.getProjectInfos();
			adapter.add(item);

			if (!checkCanChangeWorkProject()) {
				adapter.workprojectCanEdit = false;
			}
		}

		// 任务标签 TITLE_TOP_CONTENT_TAG
		item = new TaskDetailItem(TaskDetailLayoutType.TITLE_TOP_CONTENT_TAG, 0, minPadding);
        item.TitleResId = R.string.str_worktask_taskdetail_task_tag;
		// A new list is made on each rebuild and shared with the tag row. addTagTolistView and
		// deleteTagFromlistView then change this same list, and a notifyDataSetChanged shows the
		// change.
		tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();
		TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
		List<TaskTagInfoImpl> originalTags = mTaskInfo.getTags();
		for (TaskTagInfoImpl info : originalTags) {
			// TagInfo is an inner class, so an adapter instance is needed to create it.
			TaskTagAdapter.TagInfo taginfo = Objects.requireNonNull(taskTagAdapter).new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}

		item.tags = tagInfos;
		// Tapping a tag asks for confirmation. Only after confirmation does the delete run on the
		// serial executor.
		item.onTagClickListener = new OnTagClickListener() {
			@Override
			public void onClick(TagInfo info) {
				DialogTitleWithContent.getInstance("提示",
						"要删除"+"\""+info.name+"\"" + "吗？", new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								workTasktags.new DeleteTagTask(info.id).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR );
							}
						}).show(getFragmentManager(), "DialogFragmentChat");
			}
		};
		// Tapping the tag row body opens the tag picker. Its result returns with
		// MOS_REQUEST_CODE_TAGS.
		item.onItemContentClickListener = new OnItemContentClickListener() {
			@Override
			public void onItemContentClick(int position, View v,
					TaskDetailItem info) {
				showAddCustomTagActivity();

			}
		};
		adapter.add(item);
		detail_container_lv.setAdapter(adapter);
	}

	private void initEvent() {
		// A pull-down starts a reload unless one is already running. A pull-up does nothing.
		pull_container_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FixedScrollView>() {
           
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					loadTask = new LoadTaskDetail(mTaskInfo, iUserId,WorkTaskShowBaseInfoFragment.this);
					loadTask.startTask();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<FixedScrollView> refreshView) {

			}
		});
	}

	@Override
	public void onLoadTaskFinish(TaskInfoImpl result, boolean isFinishActivity) {
		// The refresh indicator is stopped and the flag cleared first, whatever the outcome, so a
		// later trigger can start a new load.
		pull_container_sv.onRefreshComplete();
		isLoading = false;
		if (isFinishActivity) {
			getActivity().finish();
			// The receiver is unregistered before the broadcast is sent, so this fragment does not
			// react to its own list refresh.
			getActivity().unregisterReceiver(changeTaskReceiver);
			getActivity().sendBroadcast(
					new Intent(
							"TASK_LIST_REFRESH_WORKTASK_TASKINFO"));
		} else {
			// A null result with no finish request only stops the spinner. The rows stay as they
			// were.
			if (result != null) {
				refreshBaseInfoUiUnShowSaveButton(result);
				Intent intentChangeTitle = new Intent(
						"ACTION_REFRESH_TASK_TITLE");
				intentChangeTitle.putExtra("mTaskInfoImpl", result);
				intentChangeTitle.putExtra(
						"ACTION_REFRESH_TASK_TITLE",
						result.getTitle());
				getActivity().sendBroadcast(intentChangeTitle);

			}
		}
	}

	/**
	 * Shows the refreshing state on the pull container. The container is null until onCreateView
	 * has run.
	 */
	public void refreshDetailTaskInfo() {
		if (pull_container_sv != null) {
			pull_container_sv.setRefreshing();
		}
	}

	public WorkTaskDetailAdapter getTaskDetailAdapter() {
		return adapter;
	}

	@Override
	public void onDestroy() {
		// Cancels a running load and calls its cancel callback directly.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask.onCancelled();
		}
		super.onDestroy();
	}

	private BroadcastReceiver changeTaskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same guard as the other triggers: a broadcast that arrives mid-load is dropped.
			if (!isLoading) {
				isLoading = true;
				loadTask = new LoadTaskDetail(mTaskInfo, iUserId,WorkTaskShowBaseInfoFragment.this);
				loadTask.startTask();
			}

		}
	};

	/**
	 * Request code 1000. It must stay distinct from the other codes handled in onActivityResult
	 * (1001, 6000 and 100).
	 */
	public static final int MOS_REQUEST_CODE_ALERT_USER = 0x03E8;

	private void showAddCustomTagActivity() {
		Intent intent = new Intent(getActivity(),CustomTagActivity.class);
		intent.putExtra("module", 2);
		startActivityForResult(intent, MOS_REQUEST_CODE_TAGS);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
	}

	/**
	 * Clears and refills the existing list, never a new one, so the tag row's reference stays
	 * valid. Other task lists are then told to refresh.
	 */
	public void addTagTolistView(List<TaskTagInfoImpl> result) {
		tagInfos.clear();
		TaskTagAdapter taskTagAdapter = new TaskTagAdapter(context);
		for (TaskTagInfoImpl info : result) {
			TaskTagAdapter.TagInfo taginfo = taskTagAdapter.new TagInfo();
			taginfo.id = info.getId();
			taginfo.name = info.getName();
			tagInfos.add(taginfo);
		}
		adapter.notifyDataSetChanged();
		getActivity().sendBroadcast(new Intent(
				"TASK_LIST_REFRESH_WORKTASK_TASKLIST"));
	}

	public void deleteTagFromlistView(int tasktagid) {
		// Ids of zero or less are ignored. The loop runs backward so a removal does not skip the
		// next entry, and every entry with the id is removed.
		if (tasktagid > 0) {
			for (int i = (tagInfos.size() - 1); i >= 0; i--) {
				TaskTagAdapter.TagInfo info = tagInfos.get(i);
				if (info.id == tasktagid) {
					tagInfos.remove(info);
				}
			}
			adapter.notifyDataSetChanged();
			getActivity().sendBroadcast(new Intent(
					"TASK_LIST_REFRESH_WORKTASK_TASKLIST"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Any other result goes straight to super.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == WorkTaskShowBaseInfoFragment.MOS_REQUEST_CODE_ALERT_USER) {
				String userName = data.getStringExtra("userName");
				int count = data.getIntExtra("userCount", 0);
				// A count above 1 shows the name plus "等N人". A count of 1 shows just the name. A
				// count of 0 shows "无" with no count.
				if(count>0){
				   updateTaskDetailItem(R.string.str_alertuser_tip,userName);
				   if(count>1){
					   updateTaskDetailItemPepopleNum(R.string.str_alertuser_tip,"等"+count+"人");
				   }else{
					   updateTaskDetailItemPepopleNum(R.string.str_alertuser_tip, "");
				   }
				}else{
					updateTaskDetailItem(R.string.str_alertuser_tip,"无");
					updateTaskDetailItemPepopleNum(R.string.str_alertuser_tip, "");
					
				}
			}  else if (requestCode ==  WorkTaskShowBaseInfoFragment.MOS_REQUEST_CODE_TAGS) {
				String content = data.getStringExtra("content");
				String tagIds = data.getStringExtra("tagids");
				// With both the free text and the picked ids empty, nothing is sent.
				if (Util.isNullOrEmpty(content) && Util.isNullOrEmpty(tagIds)) {
					Toast.makeText(context, "标签不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				workTasktags.new AddTagsTask(mTaskInfo.getTaskId(),content, tagIds).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
			} else if (requestCode == 6000) {
				final ArrayList<TaskProjectInfo> projectInfos = data.getParcelableArrayListExtra("projects");
				String projectIds = mTaskInfo.projectid;
				// Joins the chosen project ids with commas, so a, b and c become "a,b,c". A null
				// or empty selection resends the current projectid.
				if (projectInfos != null && projectInfos.size() > 0) {
					if (projectInfos.size() == 1) {
						projectIds = projectInfos.get(0).getProjectid();
					} else {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < projectInfos.size(); i++) {
							if (i == 0) {
								sb.append(projectInfos.get(i).getProjectid());
							} else {
								sb.append(",").append(projectInfos.get(i).getProjectid());
							}
						}
						projectIds = sb.toString();
					}
				}
				final String newProjectIds = projectIds;

				NetManager netManager = new NetManager(getActivity());
				String url = "/task/EditProjectJson";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", "" + mTaskInfo.getTaskId());
				params.put("projectIds", "" + newProjectIds);
				netManager.post("", url, params, new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						JSONResult res = new JSONResult(response.body());
						// Only a positive result updates the local task and broadcasts a base-info
						// refresh with page 0. A failure leaves the task unchanged.
						if (res.getResult()>0) {
							Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_LONG).show();
							mTaskInfo.projectid = newProjectIds;
							Intent intent = new Intent();
				        	intent.setAction("ACTION_REFRESH_TASK_BASE_INFO");
				        	intent.putExtra("mTaskInfoImpl", mTaskInfo);
				        	intent.putExtra("page", 0);
				        	mTaskInfo.setProjectInfos(projectInfos);
				        	getActivity().sendBroadcast(intent);
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
					}

				});

			}else if(requestCode ==100){
				boolean isDel = data.getBooleanExtra("isDel", false);
				boolean isAdd = data.getBooleanExtra("isAdd", false);
				boolean isEdit = data.getBooleanExtra("isEdit", false);
				ArrayList<RestartModel> restartModels = null;
				// Finds the live restart list through the restart row. Without that row (viewer is
				// neither author nor reportor), nothing changes.
				List<TaskDetailItem> list = adapter.getList();
				for(TaskDetailItem item:list){
					if(item.TitleResId == R.string.str_worktask_taskdetail_restart_title){
						restartModels = item.restartModels;
						break;
					}
				}
				if(restartModels == null){
					return;
				}
				RestartModel restartModel = (RestartModel) data.getSerializableExtra("restartModel");
				if(isAdd){
					// A new rule gets the highest localId plus one. Ids 1 and 4 give 5, and an
					// empty list gives 1.
					int maxid = 0;
					for(RestartModel r:restartModels){
						if(r.localId>maxid){
							maxid = r.localId;
						}
					}
					restartModel.localId = maxid+1;
					restartModels.add(restartModel);
				}else if(isDel){
					// Matched by localId. With no match, rm stays null, and ArrayList.remove(null)
					// leaves the list unchanged.
					RestartModel rm = null;
					for(RestartModel r:restartModels){
						if(r.localId == restartModel.localId){
							rm = r;
							break;
						}
					}
					restartModels.remove(rm);
				}else if(isEdit){
					// The matched rule is edited in place, keeping its position in the list.
					for(RestartModel r:restartModels){
						if(r.localId == restartModel.localId){
							r.copy(restartModel);
							break;
						}
					}
				}
				mTaskInfo.setAutoRestartModels(restartModels);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the first row with a matching title gets the new count.
	 */
	private void updateTaskDetailItemPepopleNum(int titleResId, String content) {
		List<TaskDetailItem> lists = adapter.getList();
		for (TaskDetailItem item : lists) {
			if (item.TitleResId == titleResId) {
				item.peopleNum = content;
				break;
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Closed tasks can never change project. If the viewer is neither a reportor nor a task
	 * leader, only the author can. If the single executor is cancelled, timed out or refused, or
	 * every executor is cancelled, only the author can. Otherwise the answer is yes. An empty
	 * executor list also counts as all cancelled, since 0 equals 0.
	 */
	private boolean checkCanChangeWorkProject() {
		if (mTaskInfo.getIsClose() == 1)
			return false;
		List<TaskUserInfoImpl> executors = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		TaskUserInfoImpl author = null;
		TaskUserInfoImpl author1 = mTaskInfo.getUsers(TaskUserRole.Author)
				.get(0);
		if (author1.getUserId() == iUserId) {
			author = author1;
		}

		TaskUserInfoImpl reportor = null;
		List<TaskUserInfoImpl> reportors = mTaskInfo
				.getUsers(TaskUserRole.Reportor);
		if (reportors != null) {
			for (TaskUserInfoImpl u : reportors) {
				if (u.getUserId() == iUserId) {
					reportor = u;
					break;
				}
			}
		}

		TaskUserInfoImpl leader = null;
		List<TaskUserInfoImpl> leaders = mTaskInfo
				.getUsers(TaskUserRole.Leader);
		if (leaders != null) {
			for (TaskUserInfoImpl u : leaders) {
				if (u.getUserId() == iUserId) {
					leader = u;
					break;
				}
			}
		}

		// 既不是汇报人也不是领导时，只有作者可以修改工作计划
		if (reportor == null && leader == null) {
			if (author != null) {
				return true;
			}
			return false;
		}

		if (executors.size() == 1) {
			TaskUserInfoImpl item = executors.get(0);
			TaskStatus status = TaskStatus.valueOf(item.getTaskState());
			if (status.equals(TaskStatus.Cancel)
					|| status.equals(TaskStatus.Timeout)
					|| status.equals(TaskStatus.Refuse)) {
				return author != null;
			}
		}
		boolean f = false;
		{
			int i = 0;
			for (TaskUserInfoImpl item : executors) {
				TaskStatus status = TaskStatus.valueOf(item.getTaskState());
				if (status.equals(TaskStatus.Cancel)) {
					i++;
				}
			}
			if (executors != null && i == executors.size()) {
				f = true;
			}
		}
		if (f == true) {
			return author != null;
		}
		return true;
	}

	/**
	 * Sets the content of the first row whose title matches, then redraws.
	 */
	private void updateTaskDetailItem(int titleResId, String content) {
		List<TaskDetailItem> lists = adapter.getList();
		for (TaskDetailItem item : lists) {
			if (item.TitleResId == titleResId) {
				item.Content = content;
				break;
			}
		}
		adapter.notifyDataSetChanged();

	}

	private List<TaskTagAdapter.TagInfo> tagInfos = new ArrayList<TaskTagAdapter.TagInfo>();

	/**
	 * Rebuilds every row from the given task. Unlike the next method, it leaves tagAdapter and the
	 * host menus untouched.
	 */
	public void refreshBaseInfoUi(TaskInfoImpl taskInfo) {
		this.mTaskInfo = taskInfo;
		adapter.clear();
		initView();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Also refreshes the AskTag list and asks the host activity to rebuild its menus for the new
	 * task state.
	 */
	public void refreshBaseInfoUiUnShowSaveButton(TaskInfoImpl taskInfo) {
		this.mTaskInfo = taskInfo;
		List<AskTag> taglist = converToAdapterTag(mTaskInfo.getTags());
		if (taglist != null) {
			tagAdapter.setList(taglist);
			tagAdapter.notifyDataSetChanged();
		}
		adapter.clear();
		initView();
		adapter.notifyDataSetChanged();
		((WorkTaskDetailActivity) context).reloadBuildMenus(taskInfo);

	}

	/**
	 * A null input gives a null result, so callers must check. Every tag gets type 0.
	 */
	private List<AskTag> converToAdapterTag(List<TaskTagInfoImpl> tags) {
		List<AskTag> taglist = null;
		if (tags != null) {
			taglist = new ArrayList<AskTag>();
			for (TaskTagInfoImpl tg : tags) {
				AskTag tag = tagAdapter.new AskTag();
				tag.type = 0;
				tag.id = tg.getId();
				tag.tagid = tg.getTagId();
				tag.name = tg.getName();
				tag.taskId = tg.getTaskId();
				tag.userid = tg.getUserId();
				taglist.add(tag);
			}
		}
		return taglist;
	}

	/**
	 * Shows "无" when the buffers hold no name, for example when the role has no users.
	 */
	private TaskDetailItem generateItemForRelatedRole(int top, int bottom,
			int titleResId, StringBuilder sb, StringBuilder peopleNum) {
		TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TITLE_USERS, top,
				bottom);
		item.TitleResId = titleResId;
		if (sb.length() == 0)
			item.Content = "无";
		else
			item.Content = sb.toString();
		item.textColor = R.color.text_highlight;
		item.peopleNum = peopleNum.toString();
		return item;
	}

	/**
	 * The "等N人" count uses distinct user ids. Three entries for two users give "等2人". A single
	 * entry shows just the name.
	 */
	private TaskDetailItem generateItemForAlertUser(int top, int bottom,List<TaskAlertUserInfoImpl> alertUsers) {

		List<TaskAlertUserInfoImpl> talertUsers = mTaskInfo
				.getTaskAlertUserInfos();
		alertUsers.addAll(talertUsers);

		HashSet<Integer> hs = new HashSet<Integer>();
		TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TITLE_USERS, top,
				bottom);
		item.TitleResId = R.string.str_alertuser_tip;
		if (alertUsers != null && alertUsers.size() > 0) {
			for (TaskAlertUserInfoImpl ti : alertUsers) {
				hs.add(ti.getUserId());
			}

			item.Content = alertUsers.get(0).getUserName();
			if(alertUsers.size()>1){
				item.peopleNum = "等"+hs.size()+"人";
			}

		} else {
			item.Content = "无";
			item.peopleNum = "";
		}
		item.textColor = R.color.text_highlight;
		return item;

	}

	/**
	 * 判断用户是否是承担者里 user userId
	 */
	private boolean isExecutorUser(int iUserId) {
		// The parameter shadows the field of the same name, so the id passed in is the one
		// checked.
		boolean flag = false;
		List<TaskUserInfoImpl> users = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		if (users != null) {
			for (TaskUserInfoImpl user : users) {
				if (user.getUserId() == iUserId) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 判断用户是否在协助角色或提醒人里
	 * 
	 * @param iUserId
	 *            UserId
	 */
	private boolean userIdInAssitorRoles(int iUserId) {

		// Returns at the first match in any assistant role, then checks the alert users.
		for (TaskUserRole r : TaskUserRole.getAssitors()) {
			List<TaskUserInfoImpl> list = mTaskInfo.getUsers(r);
			for (int i = 0; (list != null && i < list.size()); i++) {
				if (list.get(i).getUserId() == iUserId) {
					return true;
				}
			}
		}
		List<TaskAlertUserInfoImpl> talertUsers = mTaskInfo
				.getTaskAlertUserInfos();
		if(talertUsers!=null){
			for(TaskAlertUserInfoImpl ti:talertUsers){
				  if(ti.getUserId()==iUserId){
					  return true;
				  }
			}
		}
		return false;
	}

	/**
	 * 获取自身在 Executor 中的用户信息
	 */
	private TaskUserInfoImpl getExecutorSelfUser() {
		// Matches on mUserId, the owner of this view, not on the logged-in user.
		List<TaskUserInfoImpl> executors = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		if (executors != null) {
			TaskUserInfoImpl user = null;
			for (TaskUserInfoImpl u : executors) {
				if (u.getUserId() == mUserId) {
					user = u;
					break;
				}
			}
			return user;
		}
		return null;
	}

	/**
	 * 获取执行者自身在 Executor 中的任务状态
	 */

	private TaskStatus getTaskStatus(TaskUserInfoImpl user) {
		// If mUserId is not among the executors and the task-wide state maps to a status, that
		// status is used. Otherwise the state comes from the user passed in, not from the executor
		// found here.
		TaskStatus taskStatus;
		List<TaskUserInfoImpl> executors = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		TaskUserInfoImpl executor = null;
		if (executors != null) {
			for (TaskUserInfoImpl u : executors) {
				if (u.getUserId() == mUserId) {
					executor = u;
					break;
				}
			}
		}
		if (executor == null) {
			int taskState = mTaskInfo.getState();
			taskStatus = TaskStatus.valueOf(taskState);
			if (taskStatus != null) {
				return taskStatus;
			}
		}

		taskStatus = TaskStatus.valueOf(user.getTaskState());
		return taskStatus;
	}

	/**
	 * The status comes from the task-wide state when mUserId is not an executor, and from the
	 * passed user otherwise. The text is always the task's state text.
	 */
	private TaskDetailItem generateItemForTaskStatus(int left, int bottom,
			TaskUserInfoImpl user) {
		TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TITLE_TAST_STATE,
				left, bottom);
		item.TitleResId = R.string.str_worktask_taskdetail_task_status;
		List<TaskUserInfoImpl> executors = mTaskInfo
				.getUsers(TaskUserRole.Executor);
		TaskUserInfoImpl executor = null;
		if (executors != null) {
			for (TaskUserInfoImpl u : executors) {
				if (u.getUserId() == mUserId) {
					executor = u;
					break;
				}
			}
		}
		if (executor == null) {

			int taskState = mTaskInfo.getState();
			TaskStatus taskStatus = TaskStatus.valueOf(taskState);
			if (taskStatus != null)
				item.taskStatus = taskStatus;
			item.Content = mTaskInfo.getStatetext();
		} else {
			TaskStatus taskStatus = TaskStatus.valueOf(user.getTaskState());
			item.taskStatus = taskStatus;
			item.Content = mTaskInfo.getStatetext();
		}

		return item;
	}

	/**
	 * Built from the buffers last filled by generateUser for executors. It is marked single only
	 * for a direct task whose viewer is an executor with no assistant or alert role.
	 */
	private TaskDetailItem generateItemForExecutor(int top, int bottom,
			StringBuilder sb, StringBuilder peopleNum) {
		TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TITLE_USERS, top,
				bottom);
		item.TitleResId = R.string.str_worktask_taskdetail_task_executor;
		item.Content = sb.toString();
		item.peopleNum = peopleNum.toString();
		item.textColor = R.color.text_highlight;
		if (mTaskInfo.getIsDirect() == 1 && isExecutorUser(iUserId)
				&& !this.userIdInAssitorRoles(iUserId)) {
			item.isSingleTask = true;
		}
		return item;
	}

	// 修改时间格式
	public final static SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * Reparses the add time with millisecond precision and reformats it without milliseconds. If
	 * parsing fails, the raw string is returned unchanged.
	 */
	private String getTime() {
		String addTime1 = mTaskInfo.getAddTime();
		String addTime2 = addTime1;
		try {
			Date d1 = SDF.parse(addTime1);
			addTime2 = PARSE_DATE.format(d1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addTime2;
	}

	/**
	 * The author row carries the user id used by its profile tap and the reformatted add time.
	 */
	private TaskDetailItem generateItemForAuthor(int top, int bottom,
			TaskUserInfoImpl author) {
		TaskDetailItem item = new TaskDetailItem(TaskDetailLayoutType.TITLE_AUTHOR, top,
				bottom);
		item.TitleResId = R.string.str_worktask_taskdetail_task_author;
		item.Content = author.getUserName();
		item.UserId = author.getUserId();
		item.textColor = R.color.text_highlight;
		item.time = getTime();
		return item;
	}

	/**
	 * Fills the buffers for one role. If the viewer is in the list, the viewer's name wins and the
	 * loop stops. Otherwise the first user is used. For users 10, 20 and 30 with viewer 20, the
	 * result is "B" and "等3人". For a direct task's executors, the count is shown only if the
	 * viewer also has an assistant or alert role. Null or empty input leaves both buffers empty
	 * and returns null.
	 */
	private TaskUserInfoImpl generateUser(StringBuilder sb,
			TaskUserRole role, List<TaskUserInfoImpl> users, StringBuilder peopleNum) {
		TaskUserInfoImpl result = null;
		sb.setLength(0);
		peopleNum.setLength(0);
		if (users != null) {
			for (TaskUserInfoImpl user : users) {
				if (user.getUserId() == iUserId) {
					if (mTaskInfo.getIsDirect() == 1
							&& role.equals(TaskUserRole.Executor)) {
						boolean flag = this.userIdInAssitorRoles();
						sb.setLength(0);
						peopleNum.setLength(0);
						sb.append(user.getUserName());
						if (flag && users.size() > 1) {
							peopleNum.append("等").append(users.size())
									.append("人");
						}
					} else {
						sb.setLength(0);
						peopleNum.setLength(0);
						sb.append(user.getUserName());
						if (users.size() > 1) {
							peopleNum.append("等").append(users.size()).append("人");
						}
					}
					result = user;
					break;
				} else {
					if (sb.length() == 0) {
						sb.append(user.getUserName());
						peopleNum.setLength(0);
						if (users.size() > 1) {
							peopleNum.append("等").append(users.size())
									.append("人");
						}
						result = user;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 通过获取leader获取reportor
	 */
	private TaskUserInfoImpl generateReportor(StringBuilder sb,
			List<TaskUserInfoImpl> leaders, List<TaskUserInfoImpl> users, StringBuilder peopleNum) {
		// When leaders exist, the first one is shown with "(负责人)" and a count of leaders plus
		// reportors. One leader and two reportors give "(负责人)等3人". Otherwise the first reportor is
		// shown with the reportor count. Both loops stop after one user.
		TaskUserInfoImpl result = null;
		sb.setLength(0);
		peopleNum.setLength(0);
		if (leaders != null || users != null) {
			int sizeReportor = 0;
			if (users != null)
				sizeReportor = users.size();
			if (leaders != null && leaders.size() > 0) {
				int sizeAll = leaders.size() + sizeReportor;
				for (TaskUserInfoImpl user : leaders) {
					sb.setLength(0);
					peopleNum.setLength(0);
					sb.append(user.getUserName());
					if (sizeAll > 1) {
						peopleNum.append("(负责人)等").append(sizeAll).append("人");
					} else
						peopleNum.append("(负责人)");
					result = user;
					break;
				}
			} else if (users != null) {
				for (TaskUserInfoImpl user : users) {
					sb.setLength(0);
					peopleNum.setLength(0);
					sb.append(user.getUserName());
					if (users.size() > 1) {
						peopleNum.append("等").append(users.size()).append("人");
					}
					result = user;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 判断当前用户是否在协助角色或提醒人里
	 */
	private boolean userIdInAssitorRoles() {
		// Same check as the one-argument version but for the logged-in user, using flags instead
		// of early returns.
		boolean flag = false;
		for (TaskUserRole r : TaskUserRole.getAssitors()) {
			List<TaskUserInfoImpl> list = mTaskInfo.getUsers(r);
			for (int i = 0; (list != null && i < list.size()); i++) {
				if (list.get(i).getUserId() == iUserId) {
					flag = true;
					break;
				}
			}
			if (flag)
				break;
		}

        if (!flag) {
            List<TaskAlertUserInfoImpl> list = mTaskInfo.getTaskAlertUserInfos();
            if (list != null) {
                for (TaskAlertUserInfoImpl u : list) {
                    if (u.getUserId() == iUserId) {
                        flag = true;
                        break;
                    }
                }
            }
        }
		return flag;
	}

	public static final int MOS_REQUEST_CODE_MEDIA_ACTIVITY = 99;// 图片视频列表的请求码
	public static final int MOS_REQUEST_CODE_ATT_ACTIVITY = 98;// 普通附件列表的请求码

	/**
	 * Request code 1, used when opening the member list from a people row.
	 */
	public static final int MOS_REQUEST_CODE_CHANGE_USER = 0x0001;// 人员列表请求码

	/**
	 * Request code 1001, used for the tag picker result.
	 */
	public static final int MOS_REQUEST_CODE_TAGS = 0x03E9;

	public interface OnSaveClickListener {
		public void onSaveClick();
	}

	/**
	 * Matches the call made on the host activity with the reply and finish times chosen in
	 * initView.
	 */
	public interface LatestFinishTime {
		public void latestFinishTime(String time,String timeComplete);
	}
}
