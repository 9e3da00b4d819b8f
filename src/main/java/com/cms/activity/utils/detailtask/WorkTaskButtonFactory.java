/*
 * Builds the ordered set of menu buttons shown on a work task's detail screen for the user whose
 * id `XmppManager` reports. The button set depends on that user's roles in the task and on each
 * executor's task state. `createButtons` finds which author, leader, executor, supervision,
 * reportor, copior and alert entries match the user id read at construction. It then adds buttons
 * section by section into one `LinkedHashMap`, so later sections can replace earlier entries, and
 * several archived branches return early. Most button labels come from `getButtonItems`, which
 * reads them from a menu layout. `getTimeDifferenceHour` decides whether the report button
 * appears.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cms.activity.R;
import com.cms.adapter.ReportModel;
import com.cms.common.Util;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkTaskButtonFactory extends ButtonFactory {

	/**
	 * Task whose user lists, state and close flag drive every button decision; set once by the
	 * constructors.
	 */
	private TaskInfoImpl mTaskInfoImpl;
	
	/**
	 * Current user's id, compared against each role entry's user id to find the user's roles.
	 */
	private int iUserId;

	/**
	 * Both constructors call init after storing the task, so `iUserId` is set before
	 * `createButtons` reads it.
	 */
	public WorkTaskButtonFactory(Context context, TaskInfoImpl taskInfoImpl) {
		super(context);
		this.mTaskInfoImpl = taskInfoImpl;
		init();
	}

	public WorkTaskButtonFactory(Context context, TaskInfoImpl taskInfoImpl, OnButtonCreatListener onButtonCreatListener) {
		super(context, onButtonCreatListener);
		this.mTaskInfoImpl = taskInfoImpl;
		init();
	}
	
	private void init(){
		this.iUserId =  XmppManager.getInstance().getUserId();
	}

	/**
	 * Returns a `LinkedHashMap`, so buttons keep insertion order. A later put with an existing key
	 * replaces the item but keeps its original position.
	 */
	@Override
	protected HashMap<Integer, ButtonItem> createButtons() {
		 HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();
		 // Catalog of layout buttons keyed by view id; most entries below are copied from it
		 // rather than built with literal labels.
		 SparseArray<ButtonItem> items = getButtonItems();
		 TaskUserInfoImpl authorInfo = null;
		 TaskUserInfoImpl supervisionInfo = null;
		 TaskUserInfoImpl reportorInfo = null;
		 TaskUserInfoImpl copiorInfo = null;
		 TaskUserInfoImpl executorInfo = null;
		 // Takes only the first Author entry, so the Author list must be non-empty. That entry is
		 // kept only if it is the current user.
		 List<TaskUserInfoImpl> aurhorList = mTaskInfoImpl.getUsers(TaskUserRole.Author);
		 authorInfo = aurhorList.get(0);
		 if (authorInfo.getUserId() != iUserId) {
			 authorInfo = null;
		 }
		 
		 // Stops at the first executor entry matching the current user; `executorInfo` stays null
		 // when the user executes nothing.
		 List<TaskUserInfoImpl> executorList = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		 for (TaskUserInfoImpl taskUserInfoImpl : executorList) {
			if (taskUserInfoImpl.getUserId() == iUserId) {
				executorInfo = taskUserInfoImpl;
				break;
			}
		}
		 //非执行人的领导按创建人处理
		 if (executorInfo == null) {
			// For non-executors, a matching Leader entry overwrites `authorInfo`, so the later
			// creator sections treat that leader like the author.
			List<TaskUserInfoImpl> leaderList = mTaskInfoImpl.getUsers(TaskUserRole.Leader);
			if (leaderList != null) {
				for (TaskUserInfoImpl taskUserInfoImpl : leaderList) {
					if (taskUserInfoImpl.getUserId() == iUserId) {
						authorInfo = taskUserInfoImpl;
						break;
					}
				}
			}
			  
		}
		 List<TaskUserInfoImpl> supervisionList = mTaskInfoImpl.getUsers(TaskUserRole.Supervision);
		 if (supervisionList != null) {
			for(TaskUserInfoImpl taskUserInfoImpl : supervisionList){
				if (taskUserInfoImpl.getUserId() == iUserId) {
					supervisionInfo = taskUserInfoImpl;
					break;
				}
			}
		 }
		 
		 List<TaskUserInfoImpl> reportorList = mTaskInfoImpl.getUsers(TaskUserRole.Reportor);
		 if (reportorList != null) {
			for(TaskUserInfoImpl taskUserInfoImpl : reportorList){
				if (taskUserInfoImpl.getUserId() == iUserId) {
					reportorInfo = taskUserInfoImpl;
					break;
				}
			}
		 }
		 
		 List<TaskUserInfoImpl> copiorList = mTaskInfoImpl.getUsers(TaskUserRole.Copior);
		 if (copiorList != null && copiorList.size() > 0) {
			for(TaskUserInfoImpl taskUserInfoImpl :copiorList){
				if (taskUserInfoImpl.getUserId() == iUserId) {
					copiorInfo = taskUserInfoImpl;
					break;
				}
			}
			
		 }
		 // Unlike the role loops, this one has no break, so with duplicate entries for the user
		 // the last match wins.
		 List<TaskAlertUserInfoImpl> alertList = this.mTaskInfoImpl.getTaskAlertUserInfos();
		 TaskAlertUserInfoImpl myAlert= null;
		 if (alertList != null && alertList.size()>0) {
			for(TaskAlertUserInfoImpl alertUser : alertList){
				if (alertUser.getUserId() == iUserId) {
					myAlert = alertUser;
				}
			}		
		 }
		//未执行责任人和协助人显示收到
		 if ((supervisionInfo!= null || myAlert != null || copiorInfo != null) && !(this.mTaskInfoImpl.getState() == 18 && this.mTaskInfoImpl.getStatetext().contains("超时"))) {
			 // All three checks write the same key, so the receive button appears at most once
			 // whichever roles are unread.
			 if (this.mTaskInfoImpl.getIsClose() == 0) {
				 if (copiorInfo != null && copiorInfo.getIsRead() == 0) {//协助人
						buttonItems.put(R.id.worktask_menu_item_receive, new ButtonItem(R.id.worktask_menu_item_receive, "我已收到"));
				 } 
				 if (supervisionInfo != null && supervisionInfo.getIsRead() == 0) {//抄送人检测到收到状态未点击我已收到按钮或者任务分配时未选择抄送收到时，显示我已收到
						buttonItems.put(R.id.worktask_menu_item_receive, new ButtonItem(R.id.worktask_menu_item_receive, "我已收到"));
				 }
				 if (myAlert != null && myAlert.getIsRead() == 0) {//指定提醒时间接受人显示我已收到
						buttonItems.put(R.id.worktask_menu_item_receive,new ButtonItem(R.id.worktask_menu_item_receive,"我已收到"));
				 }
			}
		}
	
		 if (executorInfo != null) {
			 //如果当前用户为任务的执行人，则加入“待处理”按钮组
			 TaskStatus status = TaskStatus.valueOf(executorInfo.getTaskState());
			 // Executor in an active state (Accept, the delay states or NotAllowCancel) may
			 // request delay or cancellation.
			 if (status.equals(TaskStatus.Accept) || status.equals(TaskStatus.RequestDelay) 
					 || status.equals(TaskStatus.AllowDelay) || status.equals(TaskStatus.NotAllowDelay) || status.equals(TaskStatus.NotAllowCancel)) {
				 buttonItems.put(R.id.worktask_menu_item_request_delay, items.get(R.id.worktask_menu_item_request_delay));
				 buttonItems.put(R.id.worktask_menu_item_request_cancel, items.get(R.id.worktask_menu_item_request_cancel));
			 }
			 
			 // While a cancel request is pending the executor can withdraw it with continue, or
			 // switch to a delay request.
			 if (status.equals(TaskStatus.RequestCancel)) {
				 buttonItems.put(R.id.worktask_menu_item_continue, items.get(R.id.worktask_menu_item_continue));
				 buttonItems.put(R.id.worktask_menu_item_request_delay, items.get(R.id.worktask_menu_item_request_delay));
			 }
			 
			 // Accept is offered after a refusal or in any wait-accept state; refuse is only added
			 // for the wait-accept states.
			 if (status.equals(TaskStatus.Refuse) || Util.inArray(status, TaskStatus.getWaitAcceptStatus()))  {
				 buttonItems.put(R.id.command_bar_accept, items.get(R.id.command_bar_accept));
				 if (Util.inArray(status, TaskStatus.getWaitAcceptStatus())) {
					 buttonItems.put(R.id.command_bar_refuse, items.get(R.id.command_bar_refuse));//拒绝按钮只有在未执行状态
				}
			 }
			 
			 // Same active-state set as above, giving the finish button.
			 if (status.equals(TaskStatus.Accept) || status.equals(TaskStatus.RequestDelay) || status.equals(TaskStatus.AllowDelay) 
					 || status.equals(TaskStatus.NotAllowDelay) || status.equals(TaskStatus.NotAllowCancel)) {
				 buttonItems.put(R.id.worktask_menu_item_finish, items.get(R.id.worktask_menu_item_finish));
				 
			 }
			 
			 // The report check runs only when the task has report models; `RequestCancel` is
			 // included here but not in the finish set.
			 if ((status.equals(TaskStatus.Accept)
					 || status.equals(TaskStatus.RequestDelay)
					 || status.equals(TaskStatus.AllowDelay)
					 || status.equals(TaskStatus.NotAllowDelay)
					 ||status.equals(TaskStatus.NotAllowCancel)
					 ||status.equals(TaskStatus.RequestCancel))
					 && mTaskInfoImpl.getReportModels().size() > 0) {			
				 // The report button appears if at least one report model's start time is still
				 // ahead. For example, a start 30 minutes away gives 0.5 hours, which is above 0.
				 boolean isShow = false;
					for (ReportModel rModel : mTaskInfoImpl.getReportModels()) {
						String startTime = rModel.getStartDate();
						if (getTimeDifferenceHour(startTime) > 0)
							isShow =true;
					}
					if (isShow) {
						buttonItems.put(R.id.worktask_menu_item_report, items.get(R.id.worktask_menu_item_report));
					}			 
			 }
			 // Unfinish also covers `RequestCancel`, so a user who asked to cancel can still mark
			 // the task unfinished.
			 if (status.equals(TaskStatus.Accept) || status.equals(TaskStatus.RequestDelay) || status.equals(TaskStatus.AllowDelay)
					 || status.equals(TaskStatus.NotAllowDelay) || status.equals(TaskStatus.RequestCancel) || status.equals(TaskStatus.NotAllowCancel)) {
				 buttonItems.put(R.id.worktask_menu_item_unfinish, items.get(R.id.worktask_menu_item_unfinish));
			 }
			 // A timed-out executor can still finish; the key was not added earlier for this
			 // state, so it is appended here.
			 if (status.equals(TaskStatus.Timeout)) {
				 buttonItems.put(R.id.worktask_menu_item_finish, items.get(R.id.worktask_menu_item_finish));
			}
		 }
		 // Non-executors get the progress-reminder button when any executor is still active;
		 // repeated puts keep a single entry.
		 if (executorInfo == null) {
			 List<TaskUserInfoImpl> userList = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
			for (TaskUserInfoImpl userInfo : userList) {
				TaskStatus status =  TaskStatus.valueOf(userInfo.getTaskState());
				if (status.equals(TaskStatus.Accept) || status.equals(TaskStatus.RequestDelay) 
				 || status.equals(TaskStatus.AllowDelay) || status.equals(TaskStatus.NotAllowDelay) || status.equals(TaskStatus.RequestCancel) || status.equals(TaskStatus.NotAllowCancel)) {
					buttonItems.put(R.id.worktask_menu_item_tixingjindu, items.get(R.id.worktask_menu_item_tixingjindu));
				}
			}

		 }
		 // All executors of the task, reused by the creator, archive and supervision sections
		 // below.
		 List<TaskUserInfoImpl> additionUserList =  mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		 // Creator, leader or reportor section; a single executor and several executors take
		 // different branches.
		 if (authorInfo != null || reportorInfo != null) {
			 //当前用户为任务的创建人、领导或汇报人时，按执行人状态加入编辑、撤销、重启等按钮
			 if (additionUserList.size() == 1) {
				 // With one executor, that executor's state alone decides the buttons.
				 TaskUserInfoImpl userInfo = additionUserList.get(0);
				 TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());
				 //任务归档状态
				 if (mTaskInfoImpl.getIsClose() == 1) {
					 // An archived single-executor task offers only unarchive plus the two convert
					 // items. The return skips every later section.
					 buttonItems.put(R.id.worktask_menu_item_unarchive, new ButtonItem(R.id.worktask_menu_item_unarchive, "取消归档"));
					 buttonItems.put(103, new ButtonItem(103, "任务转任务"));
					 buttonItems.put(104, new ButtonItem(104, "任务转求助"));
					 return buttonItems;
				 }
				 
				 // Terminated states get restart and edit only; the else branch handles all other
				 // states.
				 if (status.equals(TaskStatus.Cancel) || status.equals(TaskStatus.Timeout)
						 || status.equals(TaskStatus.unAcceptTimeOut)) {//已终止的显示重启和编辑
					 buttonItems.put(R.id.worktask_menu_item_restart, items.get(R.id.worktask_menu_item_restart));
					 buttonItems.put(R.id.worktask_menu_item_edit, items.get(R.id.worktask_menu_item_edit));
				 }
				 else {
					 // Judging applies to the four completion outcomes, and only while the task is
					 // not archived.
					 if ((status.equals(TaskStatus.ConsiderCompleted)
							 || status.equals(TaskStatus.ConsiderNotCompleted) 
							 || status.equals(TaskStatus.Completed) 
							 || status.equals(TaskStatus.NotCompleted)) && mTaskInfoImpl.getIsClose() == 0){
						 buttonItems.put(R.id.worktask_menu_item_pingpanlv, items.get(R.id.worktask_menu_item_pingpanlv));
					 }  
					 // Every remaining state except Refuse allows editing.
					 if (!status.equals(TaskStatus.Refuse)) {
						 buttonItems.put(R.id.worktask_menu_item_edit, items.get(R.id.worktask_menu_item_edit));
					 }
					 
					 if (status.equals(TaskStatus.New) 
							 || status.equals(TaskStatus.Restart) 
							 || status.equals(TaskStatus.Modify)
							 || status.equals(TaskStatus.Accept) 
							 || status.equals(TaskStatus.RequestDelay) 
							 || status.equals(TaskStatus.AllowDelay)
							 || status.equals(TaskStatus.NotAllowDelay) 
							 || status.equals(TaskStatus.RequestCancel)
							 || status.equals(TaskStatus.NotAllowCancel)		 
							 || status.equals(TaskStatus.ConsiderNotCompleted)
							 || status.equals(TaskStatus.NotCompleted)
							 || status.equals(TaskStatus.Timeout)
							 ) {
						 // First inserts the cancel entry with a literal label. For the states
						 // also listed below, the next put swaps in the layout's item but keeps
						 // this position.
						 buttonItems.put(R.id.worktask_menu_item_allow_cancel, new ButtonItem(R.id.worktask_menu_item_allow_cancel, "撤销任务"));
					}
					 
					if (status.equals(TaskStatus.New) 
							 || status.equals(TaskStatus.Restart)
							 || status.equals(TaskStatus.Modify)
							 || status.equals(TaskStatus.Accept) 
							 || status.equals(TaskStatus.RequestDelay) 
							 || status.equals(TaskStatus.AllowDelay)
							 || status.equals(TaskStatus.NotAllowDelay) 
							 || status.equals(TaskStatus.RequestCancel)
							 ) {
						 // Example: in state New both puts run, so the entry ends up as the layout
						 // button. In state Timeout only the literal-label entry remains.
						 buttonItems.put(R.id.worktask_menu_item_allow_cancel, items.get(R.id.worktask_menu_item_allow_cancel));
				 }
					// Pending cancel request: the creator may also reject it.
					if (status.equals(TaskStatus.RequestCancel)) {
						 buttonItems.put(R.id.worktask_menu_item_refuse_cancel, items.get(R.id.worktask_menu_item_refuse_cancel));
					}
					// Pending delay request: the creator may grant or reject it.
					if (status.equals(TaskStatus.RequestDelay)) {
						 buttonItems.put(R.id.worktask_menu_item_allow_delay, items.get(R.id.worktask_menu_item_allow_delay));
						 buttonItems.put(R.id.worktask_menu_item_refuse_delay, items.get(R.id.worktask_menu_item_refuse_delay));
					}
					 // Restart covers nearly every state after acceptance or refusal. The
					 // terminated states reached above are excluded by the else, so in practice
					 // the list adds restart for the rest.
					 if (status.equals(TaskStatus.Refuse) 
							 || status.equals(TaskStatus.Accept)
							 || status.equals(TaskStatus.RequestDelay) 
							 || status.equals(TaskStatus.AllowDelay)
							 || status.equals(TaskStatus.NotAllowDelay) 
							 || status.equals(TaskStatus.RequestCancel)
							 || status.equals(TaskStatus.NotAllowCancel)
							 || status.equals(TaskStatus.ConsiderCompleted)
							 || status.equals(TaskStatus.ConsiderNotCompleted) 
							 || status.equals(TaskStatus.Completed)
							 || status.equals(TaskStatus.NotCompleted)
							 || status.equals(TaskStatus.Timeout)
							 || status.equals(TaskStatus.Cancel)
							 ) {
							buttonItems.put(R.id.worktask_menu_item_restart, items.get(R.id.worktask_menu_item_restart));
						}
					 // A refused task can be reissued as a new task.
					 if (status.equals(TaskStatus.Refuse)) {
						    buttonItems.put(R.id.textview_reply_content_menu_renewTask, items.get(R.id.textview_reply_content_menu_renewTask));		

					}
				 }
			}
			 else  {
					 //任务归档状态
					 if (mTaskInfoImpl.getIsClose() == 1) {
						 buttonItems.put(R.id.worktask_menu_item_unarchive, new ButtonItem(R.id.worktask_menu_item_unarchive, "取消归档"));
						 buttonItems.put(103, new ButtonItem(103, "任务转任务"));
						 buttonItems.put(104, new ButtonItem(104, "任务转求助"));
						 // Archived multi-executor task: only unarchive and the two convert items
						 // are shown. The return skips the archive section.
						 return buttonItems;
					 }
					 // Counts executors in `Cancel` so a task where all of them are terminated can
					 // be restarted as a whole.
					 int cancelCount = 0;
					for (TaskUserInfoImpl userInfo : additionUserList) {
						TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());
						if (status.equals(TaskStatus.Cancel)) {
							cancelCount++;
						}
					}
					//多人任务子任务分配时，所有人员均为终止的显示重启
					if (additionUserList != null && cancelCount == additionUserList.size()) {
						// An empty executor list also satisfies the equality (0 == 0), giving
						// restart-all.
						buttonItems.put(R.id.worktask_menu_item_restart_all, items.get(R.id.worktask_menu_item_restart_all));
					}
					else {
				 // Judging is added if any executor has a completion outcome, the task is open and
				 // its state text is not "已撤销". The role checks inside compare ids that were
				 // matched to `iUserId` when found.
				 for (TaskUserInfoImpl userInfo : additionUserList) {
					TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());	 
					 //子任务完成状态时，并且直属任务为当前用户，其他人。显示评判按钮
					 if ((status.equals(TaskStatus.ConsiderCompleted)
							 || status.equals(TaskStatus.ConsiderNotCompleted) 
							 || status.equals(TaskStatus.Completed) 
							 || status.equals(TaskStatus.NotCompleted)) && 
							 (authorInfo != null || reportorInfo != null)&& mTaskInfoImpl.getIsClose() == 0 && !mTaskInfoImpl.getStatetext().equals("已撤销")){
						  if (authorInfo != null) {
							if (iUserId == authorInfo.getUserId()) {
								 buttonItems.put(R.id.worktask_menu_item_pingpanlv, items.get(R.id.worktask_menu_item_pingpanlv));
							}
						   }
						  if (reportorInfo != null) {
								if (iUserId == reportorInfo.getUserId()) {
									 buttonItems.put(R.id.worktask_menu_item_pingpanlv, items.get(R.id.worktask_menu_item_pingpanlv));
								}
							   }
						 
					 }  
				}
				// Edit is withheld only for the "已撤销" state text.
				if (!mTaskInfoImpl.getStatetext().equals("已撤销")) {
					buttonItems.put(R.id.worktask_menu_item_edit, items.get(R.id.worktask_menu_item_edit));
				}
				 // `state` is read here but not used in the loop below.
				 int state = this.mTaskInfoImpl.getState();
				 
				 // Each executor's state can add restart-all and cancel; the map keeps one entry
				 // per key however many executors match.
				 for (TaskUserInfoImpl userInfo : additionUserList) {
					 TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());
					 if (status.equals(TaskStatus.Refuse) 
							 || status.equals(TaskStatus.Accept)
							 || status.equals(TaskStatus.RequestDelay) 
							 || status.equals(TaskStatus.AllowDelay)
							 || status.equals(TaskStatus.NotAllowDelay) 
							 || status.equals(TaskStatus.RequestCancel)
							 || status.equals(TaskStatus.NotAllowCancel)
							 || status.equals(TaskStatus.ConsiderCompleted)
							 || status.equals(TaskStatus.ConsiderNotCompleted) 
							 || status.equals(TaskStatus.Completed)
							 || status.equals(TaskStatus.NotCompleted)
							 || status.equals(TaskStatus.Timeout)
							 || status.equals(TaskStatus.Cancel) 
							 || status.equals(TaskStatus.unAcceptTimeOut)
							 ) {
						buttonItems.put(R.id.worktask_menu_item_restart_all, items.get(R.id.worktask_menu_item_restart_all));
					}
				   if (status.equals(TaskStatus.New) 
						 || status.equals(TaskStatus.Restart)
						 || status.equals(TaskStatus.Modify)
						 || status.equals(TaskStatus.Accept) 
						 || status.equals(TaskStatus.RequestDelay) 
						 || status.equals(TaskStatus.AllowDelay)
						 || status.equals(TaskStatus.NotAllowDelay)
						 || status.equals(TaskStatus.RequestCancel)
						 || status.equals(TaskStatus.NotAllowCancel)
						 || status.equals(TaskStatus.NotCompleted)
						 ) {
					   // As in the single-executor branch, this literal-label entry is replaced by
					   // the layout item for the three states checked next.
					   buttonItems.put(R.id.worktask_menu_item_allow_cancel, new ButtonItem(R.id.worktask_menu_item_allow_cancel, "撤销任务"));
					 }
						
					if (status.equals(TaskStatus.NotAllowDelay) || status.equals(TaskStatus.NotAllowCancel)
								 || status.equals(TaskStatus.RequestCancel)) {					
						 buttonItems.put(R.id.worktask_menu_item_allow_cancel, items.get(R.id.worktask_menu_item_allow_cancel));
					 }	
				
			 }
					}
			}	 		 
		 }
		 
		 //如果当前用户为第一个创建人,根据子任务的完成状况加入“归档”或“取消归档”按钮
		 List<TaskUserInfoImpl> copybear =  mTaskInfoImpl.getUsers(TaskUserRole.Author);
		 // Re-reads the first Author entry, so leaders matched earlier do not reach the archive
		 // section.
		 authorInfo =copybear.get(0);
		 if (authorInfo != null && authorInfo.getUserId() == iUserId) {
			 int finishCount = 0;
			 boolean isAllFinished = false;
			 for (TaskUserInfoImpl userInfo : additionUserList) {
				 final int jQuiteResult = userInfo.getTaskState();
				 // Counts executors whose raw state code is in this fixed set, without mapping
				 // through `TaskStatus`.
				 if (jQuiteResult == 2
						 || jQuiteResult == 10
						 || jQuiteResult == 11
						 || jQuiteResult == 17
						 || jQuiteResult == 12
						 || jQuiteResult == 13
						 || jQuiteResult == 14
						 || jQuiteResult == 15
						 || jQuiteResult == 18
					){
					finishCount++;
				}
			}
			// With no executors, finishCount 0 >= size 0, so the task counts as all finished.
			if (finishCount >= additionUserList.size()) {
				isAllFinished = true;
			}
			 
					 if (isAllFinished) {
						
						 //未归档前显示归档按钮，归档后显示取消归档按钮
						 if (mTaskInfoImpl.getIsClose() == 0) {
							 // Archive is offered when every executor is done and the task is
							 // still open.
							 buttonItems.put(R.id.worktask_menu_item_archive, new ButtonItem(R.id.worktask_menu_item_archive, "归档"));
						 }
						 else if (mTaskInfoImpl.getIsClose() == 1) {
							 // Reached only if earlier branches did not already return for an
							 // archived task, for example when the author matched no creator role.
							 // It returns after adding the convert items.
							 buttonItems.put(R.id.worktask_menu_item_unarchive, new ButtonItem(R.id.worktask_menu_item_unarchive, "取消归档"));
							 buttonItems.put(103, new ButtonItem(103, "任务转任务"));
							 buttonItems.put(104, new ButtonItem(104, "任务转求助"));
							 return buttonItems;
						}
						
					}
				}
		
		 //当前用户为抄送人
		 if (supervisionInfo != null) {
			 // `&&` binds tighter than `||`, so the grouped test is (state 0 with text "新任务") or
			 // state 18 or text containing "超时". The unread check applies to the whole group.
			 if ((mTaskInfoImpl.getState() == 0 && mTaskInfoImpl.getStatetext().equals("新任务")
					 ||mTaskInfoImpl.getState() == 18 || mTaskInfoImpl.getStatetext().contains("超时"))
					 && supervisionInfo.getIsRead() == 0) {//抄送人检测到收到状态未点击我已收到按钮或者任务分配时未选择抄送收到时，显示我已收到
					buttonItems.put(R.id.worktask_menu_item_receive, new ButtonItem(R.id.worktask_menu_item_receive, "我已收到"));
				}
			 // Supervision users may judge only when `taskdivisiondeemcompleted` is 1. Unlike the
			 // creator rules, this set also includes `Timeout`.
			 if (additionUserList.size() == 1) {               

				 //任务状态为已评判，且任务未归档
				 TaskUserInfoImpl userInfo = additionUserList.get(0);
				 TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());
				 if (mTaskInfoImpl.taskdivisiondeemcompleted ==1
						 && (status.equals(TaskStatus.ConsiderCompleted)
								 || status.equals(TaskStatus.ConsiderNotCompleted) 
								 || status.equals(TaskStatus.Completed) 
								 || status.equals(TaskStatus.NotCompleted)
								 || status.equals(TaskStatus.Timeout))&& mTaskInfoImpl.getIsClose() == 0) {
					 buttonItems.put(R.id.worktask_menu_item_pingpanlv, items.get(R.id.worktask_menu_item_pingpanlv));
				}
			}
			//多个执行人时，没有终止的执行人才可以评判
			else{
				// With several executors, a single terminated executor blocks judging for the
				// supervision user.
				boolean isCancel = false;
				for(TaskUserInfoImpl userInfo:additionUserList){
					TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());
					if(status.equals(TaskStatus.Cancel)){
						isCancel = true;
					}
					if(status.equals(TaskStatus.ConsiderCompleted)){
						
					}
				}
				//代表没有子任务为终止状态
				if(!isCancel && mTaskInfoImpl.taskdivisiondeemcompleted == 1){
					// Any executor in a completion or timeout state is enough to add the judge
					// button.
					for (TaskUserInfoImpl userInfo : additionUserList) {
						TaskStatus status = TaskStatus.valueOf(userInfo.getTaskState());	 
						 if ((status.equals(TaskStatus.ConsiderCompleted)
								 || status.equals(TaskStatus.ConsiderNotCompleted) 
								 || status.equals(TaskStatus.Completed) 
								 || status.equals(TaskStatus.NotCompleted)
								 || status.equals(TaskStatus.Timeout)) && 
								 mTaskInfoImpl.getIsClose() == 0){
							 buttonItems.put(R.id.worktask_menu_item_pingpanlv, items.get(R.id.worktask_menu_item_pingpanlv));
						 }  
					}
				}
			}
		}
		 
		// Reached only when no archived branch returned. 103 and 104 are not put earlier on this
		// path, so they always end the menu.
		buttonItems.put(103, new ButtonItem(103, "任务转任务"));
		buttonItems.put(104, new ButtonItem(104, "任务转求助"));
		return buttonItems;
				
	}

	/**
	 * Inflates the menu layout on every call and reads only the direct Button children of
	 * `menu_container`; nested buttons are not collected.
	 */
	private SparseArray<ButtonItem> getButtonItems() {
		View view = View.inflate(context, R.layout.worktask_show_optionmenu_scroll_view, null);
		ViewGroup listView = (ViewGroup)view.findViewById(R.id.menu_container);
		SparseArray<ButtonItem> items = new SparseArray<ButtonItem>();
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = listView.getChildAt(i);
			if (v instanceof Button) {
				Button button = (Button)v;
				// Keyed by the button's view id, so the R.id keys used in `createButtons` look up
				// the label defined in the layout.
				items.put(button.getId(), new ButtonItem(button.getId(), button.getText().toString()));
			}
		}
		return items;
	}
	/**
	 * 计算开始时间减去当前时间所得的小时数
	 */
	private float getTimeDifferenceHour(String starTime){
		// Stays 0 when parsing fails, which the report check treats as "not in the future".
		float hour =0;
		// The start date must match this pattern exactly; it is parsed in the device's default
		// time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {		    
			Date curDate =new Date(System.currentTimeMillis());//获取当前时间 	 
			Date mydate = df.parse(starTime);				 
			// Positive when the start lies ahead of now, negative once it has passed.
			long Time = ( mydate.getTime() - curDate.getTime() );		
			String strTime = Long.toString(Time);
			// Milliseconds become hours by dividing by 3,600,000; for example, 5,400,000 ms gives
			// 1.5.
			hour= Float.parseFloat(strTime) / (1000 * 60 * 60);
		} catch (ParseException e) {
			// Parse failures are only logged; the method still returns the initial 0.
			e.printStackTrace();
		}

		return hour;
	}
}
