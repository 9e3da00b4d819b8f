/*
 * Shows the members of one role of a task and lets permitted users replace those members or cancel
 * one member's part of the task. The task, the role and the current user id come in through intent
 * extras. onCreate registers a refresh receiver, builds the header and adapter in initContexts,
 * wires the header buttons in initEvents, and fills the adapter from getTaskRoleUsers. A picker
 * result is rebuilt into the task's role list and submitted by WorkTaskDetailTask. A cancel sends
 * a TaskStatePacket over XMPP and broadcasts the new state back to this screen and to other
 * listeners.
 */
package com.cms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.detailtask.WorkTaskDetailTask;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.WorkTaskUserAdapter;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskStateInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 查看任务详细界面的人员查看，包括 下达者，抄送者。
 * 
 * @see {@link com.cms.db.model.enums.TaskUserRole#Author},{@link com.cms.db.model.enums.TaskUserRole#Copior}
 */
public class WorkTaskDetailPeoplesActivity extends BaseFragmentActivity {
	/**
	 * Intent extra keys shared with callers. MOS_REFRESH_WORKTASK_TASKINFO is both the broadcast
	 * action this screen listens for and the result extra used when only member states changed.
	 */
	public final static String MOS_PARAMS_WORKTASK_TASKINFO = "MOS_PARAMS_WORKTASK_TASKINFO";
	public final static String MOS_REFRESH_WORKTASK_TASKINFO = "MOS_REFRESH_WORKTASK_TASKINFO";
	public final static String MOS_PARAMS_WORKTASK_USERROLE = "MOS_PARAMS_WORKTASK_USERROLE";
	public final static String MOS_RESULT_WORKTASK_TASKINFO = "MOS_RESULT_WORKTASK_USERLIST";
	public final static String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";

	private WorkTaskUserAdapter mAdapter;
	private ListView mPeopleListView;
	private UIHeaderBarView mHeader;
	/**
	 * The role whose members are listed. It is read from the intent, and equals is called on it
	 * throughout, so it must be present.
	 */
	private TaskUserRole mTaskUserRole;
	private TaskInfoImpl mTaskInfoImpl;
	private String title;// 标题
	/**
	 * Set in initContexts only when the listed role is Reportor, then handed to the adapter.
	 */
	private boolean isTaskReportor;
	/**
	 * Set by the refresh receiver when a broadcast user matches a listed row; onDestroy then
	 * broadcasts ACTION_REFRESH_TASK_STATE.
	 */
	private boolean isNeedRefreshParent;

	/**
	 * Set once a picker result has replaced this role's members; the back button then returns the
	 * task under MOS_RESULT_WORKTASK_TASKINFO.
	 */
	private boolean mIsChanged = false;
	/**
	 * Falls back to 0 when the caller passes no MOS_PARAMS_SELF_USERID extra.
	 */
	private int iUserId;// 当前的usrID
	// 成员变更
	private WorkTaskDetailTask workTaskDetailTask;
	/**
	 * Copy of the incoming task taken before any edits; it stays null if clone throws.
	 */
	private TaskInfoImpl oldmTaskInfoImpl;
	/**
	 * Set by the refresh receiver; it makes the back button return the task under the refresh key
	 * when no membership change happened.
	 */
	private boolean mOnlyRefreshTask = false;

	@Override
	public void onBackPressed() {
		// Routes the back key through the header's previous button, so result setting and the exit
		// animation follow one path.
		mHeader.getButtonPrev().performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The receiver picks up MOS_REFRESH_WORKTASK_TASKINFO, which WorkTaskCustomOptionTask
		// sends after a successful submit.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MOS_REFRESH_WORKTASK_TASKINFO);
		BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getAction();
				// When the extra is missing, the list is only redrawn, but mOnlyRefreshTask is
				// still set.
				TaskUserInfoImpl mExecutor = (TaskUserInfoImpl) intent.getSerializableExtra("taskUserInfo");
				if (mExecutor != null) {
					List<TaskUserInfoImpl> users = mAdapter.getList();
					for (TaskUserInfoImpl u : users) {
						// Rows are matched by user id; the first match gets the new state, finish
						// date and schedule percent.
						if (u.getUserId() == mExecutor.getUserId()) {
							isNeedRefreshParent = true;
							u.setTaskState(mExecutor.getTaskState());
							u.setFinishDate(mExecutor.getFinishDate());
							u.schedulepercent=mExecutor.schedulepercent;
							break;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				mOnlyRefreshTask = true;

			}
		};
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
		
		Intent i = getIntent();
		iUserId = i.getIntExtra(MOS_PARAMS_SELF_USERID, 0);
		// The task object is used as passed in the intent, so every later edit changes this
		// instance.
		mTaskInfoImpl = (TaskInfoImpl) i.getSerializableExtra(MOS_PARAMS_WORKTASK_TASKINFO);
		mTaskUserRole = (TaskUserRole) i.getSerializableExtra(MOS_PARAMS_WORKTASK_USERROLE);
		try {
			oldmTaskInfoImpl = mTaskInfoImpl.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// initContexts must run before initEvents and before the adapter is filled, because it
		// creates mHeader and mAdapter.
		setContentView(R.layout.activity_worktask_show_users);
		initContexts();
		initEvents();
		TaskStatus.valueOf(mTaskInfoImpl.getState());
		// The first Author entry is treated as the task's issuer.
		List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(TaskUserRole.Author);
		TaskUserInfoImpl userInfo=null;
		if (users!=null&&users.size()>0) {
			userInfo=users.get(0);
		}
		int maxLevelUserId=WorkTaskUserCompare.getMaxAuthUserId(mTaskInfoImpl);
		// The add button, hidden in initContexts, is shown only for open tasks. It appears for the
		// first author with Author status, the max-level author id, a Leader or a Reportor member.
		// The revoked-status check runs last, so it hides the button even for those users.
		if(mTaskInfoImpl.getIsClose()==0) {
			if ((userInfo != null && userInfo.getUserId() == iUserId && TaskUserRole.valueOf(userInfo.getUserStatus())==TaskUserRole.Author) || iUserId == maxLevelUserId) {
				mHeader.getButtonNext().setVisibility(View.VISIBLE);
			}
			if(isLeader(""+iUserId)||isChaobao(""+iUserId)){
				mHeader.getButtonNext().setVisibility(View.VISIBLE);
			}
			if(mTaskInfoImpl.getStatetext().equals("已撤销")){
				mHeader.getButtonNext().setVisibility(View.GONE);
			}
		}
		
		// The list is built after initContexts, so the adapter already exists when it is filled.
		List<TaskUserInfoImpl> list = getTaskRoleUsers();

		if (list != null) {
			mAdapter.setList(list);
			mAdapter.setIsTaskReportor(isTaskReportor);
			mAdapter.setTaskUserInfo(mTaskInfoImpl);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares ids as strings: for iUserId 42 the argument is "42", which matches a Leader whose
	 * getUserId is 42. Returns at the first match, and false for an empty id or no Leader list.
	 */
	private boolean isLeader(String id) {
		boolean isLeader = false;
		
		if(!Util.isNullOrEmpty(id)) {
			List<TaskUserInfoImpl> leaderUsers=mTaskInfoImpl.getUsers().get(TaskUserRole.Leader);
			if(leaderUsers!=null&&leaderUsers.size()>0) {
				for( int i=0;i<leaderUsers.size();i++) {
					TaskUserInfoImpl info=leaderUsers.get(i);
					if(id.equals(""+info.getUserId())) {
						isLeader=true;
						return isLeader;
					}
				}
			}
			
		}
		return isLeader;
	}

	//是否为执行者
	private boolean isExecutorUser(int iUserId) {
		boolean isExecutorUser = false;
		List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		if(users!=null) {
			Iterator<TaskUserInfoImpl> it=users.iterator();
			while (it.hasNext()) {
				TaskUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					isExecutorUser = true;
					break;
				}
			}
		}

		return isExecutorUser;
	}
	
	/**
	 * Same string-id scan as isLeader, but over the Reportor members.
	 */
	private boolean isChaobao(String id) {
		boolean isChaobao = false;
		
		if(!Util.isNullOrEmpty(id)) {
			List<TaskUserInfoImpl> leaderUsers=mTaskInfoImpl.getUsers().get(TaskUserRole.Reportor);
			if(leaderUsers!=null&&leaderUsers.size()>0) {
				for( int i=0;i<leaderUsers.size();i++) {
					TaskUserInfoImpl info=leaderUsers.get(i);
					if(id.equals(""+info.getUserId())) {
						isChaobao=true;
						return isChaobao;
					}
				}
			}
			
		}
		return isChaobao;
	}
	/**
	 * Builds the displayed rows. For the Reportor role, Leader members come first and get their
	 * isLeader flag set on the shared objects. The role's own members follow, sorted by getSort
	 * and with reply, finish and delay dates passed through Adapter00HourTo24Hour.
	 */
	private List<TaskUserInfoImpl> getTaskRoleUsers() {
		List<TaskUserInfoImpl> tusers = new ArrayList<TaskUserInfoImpl>();
		List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(mTaskUserRole);

		if(mTaskUserRole.equals(TaskUserRole.Reportor)){
			List<TaskUserInfoImpl> leaderTemps = mTaskInfoImpl.getUsers(TaskUserRole.Leader);
			List<TaskUserInfoImpl> leaders = new ArrayList<TaskUserInfoImpl>();

			if(leaderTemps!=null)
				leaders.addAll(leaderTemps);

			if(leaders!=null) {
				for (TaskUserInfoImpl info : leaders) {
					info.isLeader = true;
				}
				tusers.addAll(leaders);
			}
		}

		String rt, ft, dt;
		Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();
		if (users != null) {
			// Sorts the task's own role list in place, so the task keeps this order too.
			Collections.sort(users, new CompareUsers());
			for (TaskUserInfoImpl user : users) {
				rt = user.getReplyDate();
				ft = user.getFinishDate();
				dt = user.getDelayDate();

				user.setReplyDate(hourAdapter.getDateTime(rt));
				user.setFinishDate(hourAdapter.getDateTime(ft));
				user.setDelayDate(hourAdapter.getDateTime(dt));

				tusers.add(user);
			}
			
			// Applies only to direct tasks (getIsDirect()==1) when executors are listed.
			if(mTaskInfoImpl.getIsDirect()==1&&mTaskUserRole.equals(TaskUserRole.Executor)){
				for (TaskUserInfoImpl user : users) {
					rt = user.getReplyDate();
					ft = user.getFinishDate();
					dt = user.getDelayDate();

					user.setReplyDate(hourAdapter.getDateTime(rt));
					user.setFinishDate(hourAdapter.getDateTime(ft));
					user.setDelayDate(hourAdapter.getDateTime(dt));
					// Example: a direct task with executors 5 and 7 and iUserId 7 not in any
					// assistor or alert role turns the rows into just user 7.
					if (user.getUserId() == iUserId&&!userIdInAssitorRoles()) {
						// 下达着只有协助执行的时候才需要显示其他的执行着，如果下达着不是协助执行则只需要显示自己就行了
						tusers.clear();
						tusers.add(user);
						break;
					}
				}
			}
		}

		return tusers;
	}
	
	/**
	 * Checks each role returned by TaskUserRole.getAssitors() for iUserId, then the task's alert
	 * users, and stops at the first hit.
	 */
	private boolean userIdInAssitorRoles(){
		boolean hasUserId = false;
		for (TaskUserRole r : TaskUserRole.getAssitors()) {
			List<TaskUserInfoImpl> list = mTaskInfoImpl.getUsers(r);
			for (int i = 0; list != null && i < list.size(); i++) {
				if (list.get(i).getUserId() == iUserId) {
					hasUserId = true;
					break;
				}
			}
			if (hasUserId) {
				break;
			}
		}
		if (!hasUserId) {
			// 判断督办人里面有没有
			List<TaskAlertUserInfoImpl> list = mTaskInfoImpl.getTaskAlertUserInfos();
			if (list != null) {
				Iterator<TaskAlertUserInfoImpl> it = list.iterator();
				while (it.hasNext()) {
					TaskAlertUserInfoImpl n = it.next();
					if (n.getUserId() == iUserId) {
						hasUserId = true;
						break;
					}
				}
			}
		}
		return hasUserId;
	}

	/**
	 * Sets the header title from the role and hides the add button until onCreate decides
	 * otherwise. It finds the current user in several role lists, creates the adapter, chooses its
	 * context-menu role and attaches it to the list view.
	 */
	private void initContexts() {
		Resources resources = getResources();
		title = resources.getString(R.string.str_worktask_taskuserrole);

		String role = null;
		if (mTaskUserRole.equals(TaskUserRole.Author)) {
			role = resources.getString(R.string.str_worktask_taskdetail_task_author);
		} else if (mTaskUserRole.equals(TaskUserRole.Copior)) {
			role = resources.getString(R.string.str_worktask_taskdetail_task_copior);
		} else if (mTaskUserRole.equals(TaskUserRole.Executor)) {
			role = resources.getString(R.string.str_worktask_taskdetail_task_executor);
		}else if (mTaskUserRole.equals(TaskUserRole.Reportor)) {
			role = resources.getString(R.string.str_worktask_taskdetail_task_reportor);
			isTaskReportor = true;
		}else if (mTaskUserRole.equals(TaskUserRole.Supervision)) {
			role = resources.getString(R.string.str_worktask_taskdetail_task_supervision);
		}

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(role);
		mHeader.getButtonNext().setVisibility(View.GONE);
		boolean isSelfExecutor = false;
		TaskUserInfoImpl supervision = null,copior = null,reportor = null;
		List<TaskUserInfoImpl> superusers = mTaskInfoImpl.getUsers(TaskUserRole.Supervision);
		if (superusers != null) {
			Iterator<TaskUserInfoImpl> it = superusers.iterator();
			while (it.hasNext()) {
				TaskUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					supervision = n;
					break;
				}
			}
		}
		
		List<TaskUserInfoImpl> leaderTemps = mTaskInfoImpl.getUsers(TaskUserRole.Leader);
		List<TaskUserInfoImpl> leaders = new ArrayList<TaskUserInfoImpl>();
		// Leaders are kept only if they also appear in DepartHeadUsers, and their order follows
		// that list.
		ArrayList<PersonInfo> leaderPersons = DepartHeadUsers.getInstance().getLeadersUsers();
		if (leaderPersons != null&&leaderTemps!=null) {
			for (PersonInfo info : leaderPersons) {
				for (TaskUserInfoImpl t : leaderTemps) {
					if (t.getUserId() == info.getUserId()) {
						leaders.add(t);
						break;
					}
				}
			}
		}
		List<TaskUserInfoImpl> reportors = mTaskInfoImpl.getUsers(TaskUserRole.Supervision);
		if (reportors != null) {
			Iterator<TaskUserInfoImpl> it = reportors.iterator();
			while (it.hasNext()) {
				TaskUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					reportor = n;
					break;
				}
			}
		}
		
		List<TaskUserInfoImpl> copiors = mTaskInfoImpl.getUsers(TaskUserRole.Copior);
		if (copiors != null) {
			Iterator<TaskUserInfoImpl> it = copiors.iterator();
			while (it.hasNext()) {
				TaskUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					copior = n;
					break;
				}
			}
		}
		
		// Alert users are held in a separate list type, so they are scanned apart from the role
		// lists.
		List<TaskAlertUserInfoImpl> talertUsers = mTaskInfoImpl.getTaskAlertUserInfos();
		TaskAlertUserInfoImpl alerter = null;
		if (talertUsers != null) {
			Iterator<TaskAlertUserInfoImpl> it = talertUsers.iterator();
			while (it.hasNext()) {
				TaskAlertUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					alerter = n;
					break;
				}
			}
		}
		
		List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		if (executors != null) {
			Iterator<TaskUserInfoImpl> it = executors.iterator();
			while (it.hasNext()) {
				TaskUserInfoImpl n = it.next();
				if (n.getUserId() == iUserId) {
					isSelfExecutor = true;
					break;
				}
			}
		}
		

		// Created empty here; onCreate and onActivityResult set its rows.
		mAdapter = new WorkTaskUserAdapter(this);
				
		// Assumes at least one Author, because get(0) throws on an empty list. The menu role is
		// picked by first match: author, supervision, copior, alert user mapped to Supervision,
		// then reportor. Because leaders is always a non-null list here, the last branch also
		// holds for any user who is not an executor.
		if (mTaskInfoImpl.getUsers(TaskUserRole.Author).get(0).getUserId() == iUserId) {
			mAdapter.setShowContentMenu(true,TaskUserRole.Author);
		}
		else if (supervision != null) {
			mAdapter.setShowContentMenu(true,TaskUserRole.Supervision);
		}
		else if (copior != null) {
			mAdapter.setShowContentMenu(true,TaskUserRole.Copior);
		}
		else if (alerter != null) {
			mAdapter.setShowContentMenu(true,TaskUserRole.Supervision);
		}
		else if (reportor != null||(!isExecutorUser(iUserId)&&leaders!=null)) {
			mAdapter.setShowContentMenu(true,TaskUserRole.Reportor);
		}
		
		// Turned on for every current user who is not among the executors.
		if(!isSelfExecutor) {
			mAdapter.isShowTongBaoTiXing = true;
		}

		mPeopleListView = (ListView) findViewById(R.id.listview_worktask_peoples);
		mPeopleListView.setAdapter(mAdapter);
		
		mAdapter.setMenuItemClickListener(new WorkTaskUserAdapter.MenuItemClickListener() {
			/*
			 * @see com.cms.adapter.WorkTaskUserAdapter.MenuItemClickListener#action(java
			 * .lang.String, com.cms.db.model.TaskUserInfoImpl)
			 */
			@Override
			public void action(String action, TaskUserInfoImpl item) {
				// Only the "cancel" action is handled. It submits a Cancel state for the tapped
				// member, with empty content, no attachment ids and no attachment paths.
				if (!TextUtils.isEmpty(action) && action.equals("cancel")) {
					WorkTaskCustomOptionTask task = new WorkTaskCustomOptionTask(WorkTaskDetailPeoplesActivity.this, TaskStatus.Cancel, item, "", new String[0]);
					task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, "");
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Sends the whole task under the "taskUserInfo" key with index 1, so listeners refresh
		// only after a receiver update matched a row.
		if(isNeedRefreshParent){
			Intent intent = new Intent("ACTION_REFRESH_TASK_STATE");
			intent.putExtra("taskUserInfo", mTaskInfoImpl);
			intent.putExtra("index", 1);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
	
	private void initEvents() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A membership change takes priority over a state-only refresh. With neither, no
				// result is set and the caller gets the default cancelled result.
				if (mIsChanged) {
					Intent data = new Intent();
					data.putExtra(MOS_RESULT_WORKTASK_TASKINFO, mTaskInfoImpl);
					data.putExtra(MOS_PARAMS_WORKTASK_USERROLE, mTaskUserRole);
					setResult(RESULT_OK, data);
				}else if (mOnlyRefreshTask) {
					Intent data = new Intent();
					data.putExtra(MOS_REFRESH_WORKTASK_TASKINFO, mTaskInfoImpl);
					data.putExtra(MOS_PARAMS_WORKTASK_USERROLE, mTaskUserRole);
					setResult(RESULT_OK, data);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current role's members are passed as preselected ids.
				List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(mTaskUserRole);
				List<TaskUserInfoImpl> tempUsers = getExceptUsersInfos();
				// The members of the other roles plus the alert users are passed as excluded ids.
				// The value is null when the task has no alert-user list.
				String exceptUserIds = getUserIds(tempUsers,mTaskInfoImpl.getTaskAlertUserInfos());

				Intent intent = new Intent(WorkTaskDetailPeoplesActivity.this, SelectUserNewActivity.class);
				intent.putExtra("ARGUMENTS_USER_IDS", getUserIds(users));
				intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);

				String title = "";
				if (mTaskUserRole.equals(TaskUserRole.Author)) {
					title = "选择下达者";
				} else if (mTaskUserRole.equals(TaskUserRole.Copior)) {
					title = "选择抄送人";
				} else if (mTaskUserRole.equals(TaskUserRole.Executor)) {
					title = "选择承担者";
				} else if (mTaskUserRole.equals(TaskUserRole.Reportor)) {
					title = "选择抄报人";
				}else if (mTaskUserRole.equals(TaskUserRole.Supervision)) {
					title = "选择督办人";
				}
				// Reportors and leaders first go through a server request; everyone else opens the
				// picker directly.
				boolean b=isReoprter();
				if(b){
					getReportersExecutor(users,tempUsers,title);
				}else{
					intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", title);

					// The picker's user level depends on the role: Parent for Reportor, All for
					// Copior or Alerter, Child otherwise.
					if(mTaskUserRole.equals(TaskUserRole.Reportor)){
						intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
					}else if(mTaskUserRole.equals(TaskUserRole.Copior)||mTaskUserRole.equals(TaskUserRole.Alerter)){
						intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
					}else{
						intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Child.toInteger());
					}
					startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
	}


	/**
	 * Sends a GET to /Task/getRoleByTaskId with the task id and the Child level. The picker opens
	 * only from onSuccess, so a failed request leaves the screen unchanged.
	 */
	private void getReportersExecutor(final List<TaskUserInfoImpl> users, final List<TaskUserInfoImpl> exceptUsers, final String title) {
		NetManager netManager = new NetManager(this);
		String apiName = "/Task/getRoleByTaskId";
		HashMap<String, String> params = new HashMap<>();
		params.put("taskId", "" + mTaskInfoImpl.getTaskId());
		params.put("level", "" + UserLevel.Child.toInteger());
		netManager.get("", apiName, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// The excluded ids are recomputed when the response arrives, from the task as it
				// is at that moment.
				List<TaskUserInfoImpl> tempUsers = getExceptUsersInfos();
				String exceptUserIds = getUserIds(tempUsers,mTaskInfoImpl.getTaskAlertUserInfos());
				Intent intent = new Intent(WorkTaskDetailPeoplesActivity.this, SelectUserNewActivity.class);
				intent.putExtra("ARGUMENTS_USER_IDS", getUserIds(users));
				intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
				intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", title);
				// Level -1 is passed instead of a role-based level on this path.
				intent.putExtra("ARGUMENTS_USER_LEVEL", -1);
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}
	/**
	 * Checks the XMPP session's user id, not iUserId, against the Reportor and Leader lists. The
	 * loops keep scanning after a match, which does not change the result.
	 */
	private boolean isReoprter(){
		boolean isReporter = false;
		boolean isLeader = false;

		List<TaskUserInfoImpl> reportors = mTaskInfoImpl.getUsers(TaskUserRole.Reportor);
		List<TaskUserInfoImpl> leaders = mTaskInfoImpl.getUsers(TaskUserRole.Leader);
		if (reportors != null&&reportors.size()>0) {
			for (int i=0;i<reportors.size();i++) {
				TaskUserInfoImpl n = reportors.get(i);
				if (n.getUserId() == XmppManager.getInstance().getUserId()) {
					isReporter = true;
				}
			}
		}

		if (leaders != null&&leaders.size()>0) {
			for (int i=0;i<leaders.size();i++) {
				TaskUserInfoImpl n = leaders.get(i);
				if (n.getUserId() == XmppManager.getInstance().getUserId()) {
					isLeader = true;
				}
			}
		}

		return isReporter || isLeader;
	}
	
	/**
	 * Collects the Executor, Supervision, Reportor and Copior members, skipping the role being
	 * edited. A user who holds several roles appears more than once. Author and Leader members are
	 * not collected.
	 */
	private List<TaskUserInfoImpl> getExceptUsersInfos() {
		List<TaskUserInfoImpl> users = new ArrayList<TaskUserInfoImpl>();

		List<TaskUserInfoImpl> tempUsers = null;
		if (!mTaskUserRole.equals(TaskUserRole.Executor)) {// 执行人员不用加进来，走添加界面进行
			tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
			if (tempUsers != null)
				users.addAll(tempUsers);
		}
		if (!mTaskUserRole.equals(TaskUserRole.Supervision)) {// 督办人员不用加进来，走添加界面进行
			tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Supervision);
			if (tempUsers != null)
				users.addAll(tempUsers);
		}
		if (!mTaskUserRole.equals(TaskUserRole.Reportor)) {// 报告人员不用加进来，走添加界面进行
			tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Reportor);
			if (tempUsers != null)
				users.addAll(tempUsers);
		}
		if (!mTaskUserRole.equals(TaskUserRole.Copior)) {// 抄送人员不用加进来，走添加界面进行
			tempUsers = mTaskInfoImpl.getUsers(TaskUserRole.Copior);
			if (tempUsers != null)
				users.addAll(tempUsers);
		}
		return users;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			if (resultCode == RESULT_OK) {

				ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				// Executors cannot be emptied. The tip is shown and both the task and the list
				// stay as they were.
				if (mTaskUserRole.equals(TaskUserRole.Executor) && (personInfos == null || personInfos.size() == 0)) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "任务承担者不能为空");
					return;
				}

				TaskUserInfoImpl result = null;
				List<TaskUserInfoImpl> oldList = mAdapter.getList();
				List<TaskUserInfoImpl> list = new ArrayList<TaskUserInfoImpl>();

				// For the Reportor role, the task's Leader members are put at the front of the new
				// list, matching how getTaskRoleUsers shows them.
				if(mTaskUserRole != null && TaskUserRole.Reportor.toInteger() == mTaskUserRole.toInteger()){
					List<TaskUserInfoImpl> leaderUsers =mTaskInfoImpl.getUsers().get(TaskUserRole.Leader);
					if(leaderUsers!=null&&leaderUsers.size()>0) {
						for( int i=0;i<leaderUsers.size();i++) {
							TaskUserInfoImpl info=leaderUsers.get(i);

							list.add(info);
						}
					}
				}
				for (PersonInfo p : personInfos) {
					TaskUserInfoImpl np = null;

					// An existing row with the same user id is reused, so its state and dates
					// survive the edit.
					for (TaskUserInfoImpl u : oldList) {
						if (u.getUserId() == p.getUserId()) {
							np = u;
							result = u;
							break;
						}
					}

					if (np == null) {
						np = new TaskUserInfoImpl();
						np.setAvator(p.getAvator());
						np.setUserId(p.getUserId());
						np.setUserName(p.getUserName());
						np.setUserStatus(mTaskUserRole.toInteger());
						
						// A new executor copies dates from the last reused row before it. Picks [A
						// existing, B new] give B the finish and delay dates of A. If B is picked
						// first, result is still null and B gets no dates.
						if(mTaskUserRole.equals(TaskUserRole.Executor)&&result!=null){
							np.setFinishDate(result.getFinishDate());
							np.setDelayDate(result.getDelayDate());
						}
					}

					list.add(np);
				}

				mIsChanged = true;
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();

				// The task's current role list is emptied before addUsers, so the rebuilt list
				// replaces the old members.
				List<TaskUserInfoImpl> users = mTaskInfoImpl.getUsers(mTaskUserRole);
				if (users != null) {
					users.clear();
				}
				mTaskInfoImpl.addUsers(list);
				// Posting on the header view runs the submit on the main thread 500 ms after the
				// adapter refresh.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						workTaskDetailTask = new WorkTaskDetailTask(WorkTaskDetailPeoplesActivity.this, mTaskInfoImpl, mTaskUserRole, 4);
						workTaskDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}, 500);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows a progress dialog that cannot be dismissed while the task runs. It closes in
	 * onPostExecute, so subclasses must call super there.
	 */
	private abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
		private final Context context;
		private ProgressDialog mProgress;

		public BaseAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(context);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setCancelable(false);
			mProgress.setMessage("正在提交...");
			mProgress.show();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgress.dismiss();
		}
	}
	
	/**
	 * Joins ids with commas: [3, 8] gives "3,8". An empty list gives "" and a null list gives
	 * null.
	 */
	private String getUserIds(List<TaskUserInfoImpl> users) {
		if (users == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int size = users.size();
		for (int i = 0; i < size; i++) {
			sb.append(users.get(i).getUserId());
			if (i < size - 1)
				sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Returns null when either list is null. Alert ids are each prefixed by a comma: users [3] and
	 * alerts [9] give "3,9", while no users and alerts [9] give ",9".
	 */
	private String getUserIds(List<TaskUserInfoImpl> users,List<TaskAlertUserInfoImpl> alters) {
		if (users == null||alters==null)
			return null;
		StringBuilder sb = new StringBuilder();
		int size = users.size();
		for (int i = 0; i < size; i++) {
			sb.append(users.get(i).getUserId());
			if (i < size - 1)
				sb.append(",");
		}
		if (alters!=null&&alters.size()>0) {
			Iterator<TaskAlertUserInfoImpl> it=alters.iterator();
			while (it.hasNext()) {
				TaskAlertUserInfoImpl n = it.next();
				sb.append(",").append(n.getUserId());
			}
		}
		return sb.toString();
	}
	
	class CompareUsers implements Comparator<TaskUserInfoImpl> {
		@Override
		public int compare(TaskUserInfoImpl lhs, TaskUserInfoImpl rhs) {
			// Orders rows by ascending getSort value.
			return lhs.getSort() - rhs.getSort();
		}

	}

	/*
	 * 任务操作提交处理类
	 */
	public class WorkTaskCustomOptionTask extends BaseAsyncTask<String, Void, Integer> {
		/**
		 * The state to submit and the member it applies to; mExecutor is also what gets updated
		 * and stored after success.
		 */
		private final TaskStatus mStatus;
		private final TaskUserInfoImpl mExecutor;
		private final String attIds;
		private final String[] attPaths;

		private final Context context;

		public WorkTaskCustomOptionTask(Context context, TaskStatus finish, TaskUserInfoImpl executor, String attIds, String[] attPaths) {
			super(context);
			this.context = context;
			this.mStatus = finish;
			this.mExecutor = executor;
			this.attIds = attIds;
			this.attPaths = attPaths;
		}
		
		/*
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Codes produced by doInBackground: -3 for a missing or non-RESULT reply, -1 for an
			// exception, 0 when not connected or authenticated, 1 for success.
			if (result == -3) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
			} else if (result == -2) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "任务操作错误");

			} else if (result == -1) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "提交失败");
			} else if (result == 0) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "未连接到CMS服务器");
			} else if (result == 1) {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "提交成功");
				
				
				// This broadcast reaches this screen's own receiver, which updates the member's
				// row and sets mOnlyRefreshTask.
				Intent intent = new Intent(MOS_REFRESH_WORKTASK_TASKINFO);
				intent.putExtra("taskUserInfo", mExecutor);
				context.sendBroadcast(intent);

				if (mTaskInfoImpl != null) {
					intent = new Intent("ACTION_REFRESH_TASK_BASE_INFO");
					intent.putExtra("mTaskInfoImpl", mTaskInfoImpl);
					context.sendBroadcast(intent);
				}

				// For every state except AllowDelay, the activity is finished about one second
				// later, after the tip has been seen.
				if (mStatus != TaskStatus.AllowDelay) {
					Thread thread = new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
								((Activity) context).finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					};
					thread.start();
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// Prepares the XMPP session before the connection and authentication checks.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				TaskStateInfo item = new TaskStateInfo();
				item.setTaskId(mExecutor.getTaskId());
				item.setUserId(mExecutor.getUserId());
				item.setState(mStatus.toInteger());
				// The content comes from the first execute argument, an empty string for cancel.
				item.setContent(params[0].toString());
				item.setAttachmentids(attIds);
				if (mStatus == TaskStatus.AllowDelay) {
					item.setDateTime1(mExecutor.getDelayDate());
				}
				XMPPConnection connection = xmpp.getConnection();
				TaskStatePacket taskStatePacket = new TaskStatePacket();

				taskStatePacket.setType(IQ.IqType.SET);
				taskStatePacket.addItem(item);
				PacketCollector collector = null;
				try {
					// The collector is filtered by this packet's id and created before sending, so
					// the reply cannot arrive unobserved. nextResult then waits up to Smack's
					// reply timeout.
					collector = connection.createPacketCollector(new PacketIDFilter(taskStatePacket.getPacketID()));
					connection.sendPacket(taskStatePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() == IQ.IqType.RESULT) {
						ITaskUserProvider provider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
						// Only after a RESULT reply are the member, the task state and the
						// matching executor entry updated and the member stored through
						// ITaskUserProvider.
						mExecutor.setTaskState(mStatus.toInteger());
						
						if(mTaskInfoImpl!=null){
							mTaskInfoImpl.setState(mStatus.toInteger());
							
							List<TaskUserInfoImpl> executors=mTaskInfoImpl.getUsers(TaskUserRole.Executor);
							for (TaskUserInfoImpl u: executors ) {
								if (u.getUserId() == mExecutor.getUserId()) {
									u.setTaskState(mStatus.toInteger());
								}
							}
						}
						
						provider.updateTaskUser(mExecutor);

						LoadAttachments.loadRemoteAtts(collector, connection, attIds, 8);
						LoadAttachments.copyFileToDownloadPathBy(attPaths, attIds);
						return 1;
					} else {
						return -3;
					}
				} catch (Exception e) {
					return -1;
				} finally {
					// The collector is cancelled on every path, including failures.
					if (collector != null)
						collector.cancel();
				}
			} else {
				return 0;
			}
		}
	}


}
