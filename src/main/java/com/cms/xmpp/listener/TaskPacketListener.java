/*
 * Saves the first task list carried in a TaskPacket into the local database. processPacket passes
 * only TaskPacket instances to saveTask, which turns each task, its role users and its alert users
 * into database models through the three convertTo overloads. Before collecting new rows for a
 * task, it deletes that task's stored role users and alert users. Plain list loads, where both
 * isserach and isdetail are <= 0, also widen the type-1 load-time record so its max and min cover
 * every task last-time seen. Tasks, task users, the load-time record and alert users are written
 * once each after the loop, while user profiles are updated per task inside it.
 */
package com.cms.xmpp.listener;

import android.util.Log;

import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskAlertUserInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TaskPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TaskPacket)
			saveTask((TaskPacket)packet);
	}
	
	protected void saveTask(TaskPacket taskPacket){
		// An empty packet writes nothing, and only item 0 is read, so any later items in the same
		// packet are ignored.
		if(taskPacket.getItemCount() > 0){
			TasksInfo tasks = taskPacket.getItems().get(0);
			// An unread detail (isserach <= 0, isdetail > 0, isRead <= 0) returns without touching
			// the database; every other packet is saved.
			if(tasks.getIsserach() <=0 && tasks.getIsdetail() > 0){
				if(tasks.getIsRead() <= 0){
					return;
				}
			}
			
			// These lists gather rows from every task in the packet and are written in a single
			// call each after the loop.
			List<TaskInfoImpl> taskInfos = new ArrayList<TaskInfoImpl>();
			List<TaskUserInfoImpl> taskUsers = new ArrayList<TaskUserInfoImpl>();
			List<TaskAlertUserInfoImpl> alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
			String maxtime = null,mintime = null;
			// The pattern must match the tasks' last-time strings; a string it cannot parse raises
			// ParseException, which is caught below and leaves the bounds for that task unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
			ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
			// load time record of type 1 (tasks)
			LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(1);
			// A fresh record is used when none is stored, and setType(1) below makes sure that the
			// record is saved as type 1 in either case.
			if(loadTimeImpl==null){
				loadTimeImpl = new LoadTimeImpl();
			}
			loadTimeImpl.setType(1);
			// The bounds start from the stored values, so a packet can only widen the saved range,
			// never shrink it.
			maxtime=loadTimeImpl.getMaxtime();
			mintime=loadTimeImpl.getMintime();
			ITaskAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(ITaskAlertUserProvider.class);
			ITaskUserProvider taskUserProvider = DBHelper.getInstance().getProvider(ITaskUserProvider.class);
			for (TaskInfo taskInfo : tasks.getTasks()) {
				taskInfos.add(convertTo(taskInfo));
				// Stored role rows for the task are deleted right away, while the new rows wait
				// for updateTaskUsers after the loop, so the task's role users are replaced rather
				// than merged.
				taskUserProvider.deleteTaskUsers(taskInfo.getTaskId(), TaskUserRole.Copior,TaskUserRole.Executor
						,TaskUserRole.Reportor
						,TaskUserRole.Supervision);
				// Only plain list loads move the bounds; searches and detail fetches leave the
				// load window as it was.
				if(tasks.getIsserach() <= 0 && tasks.getIsdetail() <= 0){
					String lastTime = taskInfo.getLastTime();
					try {
						Date lastData = sdf.parse(lastTime);
						// Example: three tasks with last times T2, T1 and T3, where T1 < T2 < T3,
						// and no stored bounds: the first task sets both bounds to T2, the second
						// lowers min to T1, and the third raises max to T3.
						if(maxtime != null){
							Date maxData = sdf.parse(maxtime);
							if(lastData.after(maxData)){
								maxtime = lastTime;
							}
						}else{
							maxtime = lastTime;
						}
						// The bounds are written back after every task, so the record always holds
						// the running max and min.
						loadTimeImpl.setMaxtime(maxtime);
						if(mintime!= null){
							Date minData = sdf.parse(mintime);
							if(lastData.before(minData)){
								mintime = lastTime;
							}
						}else{
							mintime = lastTime;
						}
						loadTimeImpl.setMintime(mintime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
				// Each role user yields a task-user row tied to this task's id and a profile row
				// with name, avatar and sex, and the profile rows are saved for this task before
				// the next task starts.
				if(taskInfo.getTaskUsers().size()>0)
				{
					List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
					UserInfoImpl uii = null;
					for (TaskUserInfo taskUserInfo : taskInfo.getTaskUsers()) {
						taskUsers.add(convertTo(taskUserInfo,taskInfo.getTaskId()));
						 uii = new UserInfoImpl();
						uii.setAvatar(taskUserInfo.avatar);
						uii.setUserId(taskUserInfo.getUserId());
						uii.setSex(taskUserInfo.sex);
						uii.setUserName(taskUserInfo.username);
						listUser.add(uii);
					}
					if(listUser.size()>0){
						IUserProvider dbUserProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
						dbUserProvider.updateUserNameAvatarSex(listUser);
					}
				
				}
				// Alert rows are deleted for every task, even when it carries no alert users, so
				// an empty alert list clears whatever was stored for that task.
				alertProvider.deleteTaskAlertUsers(taskInfo.getTaskId());
				if(taskInfo.getTaskAlertUsers().size()>0)
				{
					List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
					UserInfoImpl uii;
					for (TaskAlertUserInfo taskAlertUserInfo : taskInfo.getTaskAlertUsers()) {
						alertUsers.add(convertTo(taskAlertUserInfo,taskInfo.getTaskId()));
						 uii = new UserInfoImpl();
						uii.setAvatar(taskAlertUserInfo.avatar);
						uii.setUserId(taskAlertUserInfo.getUserId());
						uii.setSex(taskAlertUserInfo.sex);
						uii.setUserName(taskAlertUserInfo.username);
						listUser.add(uii);
					}
					if(listUser.size()>0){
						IUserProvider dbUserProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
						dbUserProvider.updateUserNameAvatarSex(listUser);
					}
				}
			}
			ITaskProvider taskProvider = DBHelper.getInstance().getProvider(ITaskProvider.class);
			taskProvider.updateTasks(taskInfos);
			taskUserProvider.updateTaskUsers(taskUsers);
			Log.i("TaskPacketListener ","loadTimeImpl getMaxtime(): "+loadTimeImpl.getMaxtime());
			Log.i("TaskPacketListener ","loadTimeImpl getMintime(): "+loadTimeImpl.getMintime());
			// The load-time record is saved only when it holds at least one bound, so a packet
			// with no parsed time and no stored record writes nothing here.
			if(loadTimeImpl.getMaxtime() != null||loadTimeImpl.getMintime()!=null){
				loadTimeProvider.updateLoadTime(loadTimeImpl);
			}
			alertProvider.updateTaskAlertUsers(alertUsers);
			
		}	
	}
	
	/**
	 * Copies the packet task field by field; workprojectcategoryid is stored as categoryid,
	 * workprojectid as projectid, and attachmentids as the media string.
	 */
	private TaskInfoImpl convertTo(TaskInfo from){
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
        to.setFormatidstr(from.getFormatidstr());
        to.istop = from.istop;
        to.ishavetag = from.ishavetag;
        to.taskdivisiondeemcompleted = from.taskdivisiondeemcompleted;
        to.badge = from.badge;
        to.categoryid = from.workprojectcategoryid;
        to.categoryname = from.categoryname;
        to.projectid = from.workprojectid;
        to.projecttitle = from.projecttitle;
        to.rank = from.rank;
        to.setImportant(from.getImportant());
        to.setSummary(from.getSummary());
		return to;
	}
	
	/**
	 * The task id is passed in from the parent task, because each user entry is stored per task.
	 */
	private TaskUserInfoImpl convertTo(TaskUserInfo from,long taskId){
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
		to.setLookTime(from.getLooktime());
		to.schedulepercent=from.schedulepercent;
		return to;
	}
	
	/**
	 * Alert users are keyed by the parent task's id in the same way as role users.
	 */
	private TaskAlertUserInfoImpl convertTo(TaskAlertUserInfo from,long taskId){
		TaskAlertUserInfoImpl to = new TaskAlertUserInfoImpl();
		to.setClient(from.getClient());
		to.setIsRead(from.getIsRead());
		to.setReplyDate(from.getReplyDate());
		to.setSort(from.getSort());
		to.setTaskId(taskId);
		to.setUserId(from.getUserId());
		return to;
	}
}
