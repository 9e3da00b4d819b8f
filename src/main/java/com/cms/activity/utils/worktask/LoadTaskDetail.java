/*
 * Loads the full detail of one task for a given user and reports it to a listener on the main
 * thread. getRemoteTaskInfo sends an XMPP detail request, takes the base record from the local
 * database, and patches it from the reply. It then issues attachment, alert-user, tag and
 * auto-restart requests in that order on the same connection, reading each result back from the
 * database or loader. The shared mCollector field holds whichever reply collector is pending, so
 * onCancelled can release it. doInBackground then decides whether the user is still part of the
 * task and passes that to the listener as the finish flag.
 */
package com.cms.activity.utils.worktask;

import android.os.AsyncTask;

import com.cms.activity.WorkTaskAutoRestartActivity;
import com.cms.activity.utils.LoadAutoRestartInfos;
import com.cms.adapter.ReportModel;
import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskTagProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadTaskDetail extends AsyncTask<Void, Void, TaskInfoImpl> {

	public interface LoadTaskFinishListener {
		void onLoadTaskFinish(TaskInfoImpl task, boolean isFinish);
	}

	/**
	 * Written in doInBackground and read in onPostExecute; true whenever judgeSelfInTask returns
	 * false, which includes a null task.
	 */
	private boolean isFinishActivity = false;

	private TaskInfoImpl mTaskInfo;
	private PacketCollector mCollector;
	private LoadTaskFinishListener loadTaskFinishListener;
	private int iUserId;

	public LoadTaskDetail(TaskInfoImpl taskInfoImpl, int iUserId,
			LoadTaskFinishListener loadTaskFinishListener) {
		mTaskInfo = taskInfoImpl;
		this.iUserId = iUserId;
		this.loadTaskFinishListener = loadTaskFinishListener;
	}
	
	public void startTask() {
		executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onCancelled() {
		if (mCollector != null) {
			mCollector.cancel();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(TaskInfoImpl result) {
		if (loadTaskFinishListener != null) {
			loadTaskFinishListener.onLoadTaskFinish(result, isFinishActivity);
		}
		super.onPostExecute(result);
	}

	@Override
	protected TaskInfoImpl doInBackground(Void... params) {

		TaskInfoImpl task = getRemoteTaskInfo();

		isFinishActivity = !judgeSelfInTask(task, iUserId);

		return task;
	}

	/**
	 * Returns null when the connection is not both connected and authenticated, or when the local
	 * database has no row for the task id.
	 */
	public TaskInfoImpl getRemoteTaskInfo() {

		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());

		TaskInfoImpl task = null;

		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			TasksInfo tasks = new TasksInfo();
			tasks.setId(mTaskInfo.getTaskId());
			tasks.setIsdetail(1);

			TaskPacket packet = new TaskPacket();
			packet.addItem(tasks);
			// The collector is registered before sending so a fast reply matched by packet ID
			// cannot be missed.
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					packet.getPacketID()));

			TaskPacket packetResult = null;
			try {
				connection.sendPacket(packet);
				// nextResult waits up to the reply timeout and yields null on timeout, leaving
				// packetResult null and skipping the patch below.
				packetResult = (TaskPacket) mCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Clearing the field here keeps onCancelled from cancelling a collector that is
				// already finished.
				if (mCollector != null) {
					mCollector.cancel();
					mCollector = null;
				}
			}
			
			ITaskProvider taskProvider= DBHelper.getInstance().getProvider(ITaskProvider.class);
			// The returned object comes from the database, not the reply; the reply only
			// overwrites four progress fields and the project infos.
			task= taskProvider.getTaskById(mTaskInfo.getTaskId());

			try {

				if (packetResult != null
						&& packetResult.getType() != IQ.IqType.ERROR
						&& packetResult.getItemCount() > 0) {
					tasks = packetResult.getItems().get(0);
					Iterator<TaskInfo> iterator = tasks.getTasks().iterator();
					while (iterator.hasNext()) {
						TaskInfo info = iterator.next();

						if (task != null) {
							task.taskfinishwordnumber = info.taskfinishwordnumber;
							task.mycompletionrate = info.mycompletionrate;
							task.isscheduleremind = info.isscheduleremind;
							task.taskfinishhaveatt = info.taskfinishhaveatt;

							task.setProjectInfos(info.getProjectInfos());
						}

						// Only the first TaskInfo in the reply is applied.
						break;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs before the null check; with a null task or missing reply it does nothing.
			initReportModel(packetResult, task);

			if (task == null) {
				return null;
			}

			if (task != null) {
				LoadAttachments.loadRemoteAtts(mCollector, connection,
						task.getMediaStr(), (int) task.getTaskId());
			}

			TaskAlertUserPacket taskAlertUserPacket = new TaskAlertUserPacket();
			taskAlertUserPacket.setType(IQ.IqType.GET);
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					taskAlertUserPacket.getPacketID()));// 创建一个请求包的(collector)
			TaskAlertUsersInfo taskAlertUsersInfo = new TaskAlertUsersInfo();
			taskAlertUsersInfo.setTaskId(task.getTaskId());

			taskAlertUserPacket.addItem(taskAlertUsersInfo);

			// Each remaining request is sent and waited on before its data is read, so the
			// database read happens only after the reply arrives or the timeout passes.
			try {
				connection.sendPacket(taskAlertUserPacket);
				IQ response = (IQ) mCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
					mCollector = null;
				}
			}
			ITaskAlertUserProvider alertProvider = DBHelper.getInstance()
					.getProvider(ITaskAlertUserProvider.class);

			// Alert users are read from the local table, not from the response object.
			List<TaskAlertUserInfoImpl> talertUsers = alertProvider
					.getTaskAlertUsersAndUserName(task.getTaskId());

			task.setTaskAlertUserInfos(talertUsers);

			ITaskTagProvider dbProvider = DBHelper.getInstance().getProvider(
					ITaskTagProvider.class);
			// Local tags for this task and user are cleared before the tag request; getTaskTags
			// below reads them back after the wait.
			dbProvider.deleteTaskTags(mTaskInfo.getTaskId(), iUserId);

			TaskTagPacket taskTaghPacket = new TaskTagPacket();
			taskTaghPacket.setType(IQ.IqType.GET);
			mCollector = connection.createPacketCollector(new PacketIDFilter(
					taskTaghPacket.getPacketID()));// 创建一个请求包的(collector)
			TaskTagsInfo taskTagsInfo = new TaskTagsInfo();
			taskTagsInfo.setTaskId(task.getTaskId());

			taskTaghPacket.addItem(taskTagsInfo);

			try {
				connection.sendPacket(taskTaghPacket);
				IQ response = (IQ) mCollector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());

			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (mCollector != null) {
					mCollector.cancel();
				}
			}

			LoadAutoRestartInfos restarttask = new LoadAutoRestartInfos();
			ArrayList<WorkTaskAutoRestartActivity.RestartModel> autoRestartModels = restarttask.load(
					mCollector, connection, task.getTaskId());

			task.setAutoRestartModels(autoRestartModels);

			// Tags are read back for the same task id and user that were cleared above.
			DbResult<TaskTagInfoImpl> tgs = dbProvider.getTaskTags(
					task.getTaskId(), iUserId);

			List<TaskTagInfoImpl> tags = tgs.getList();
			task.setTags(tags);
		}

		return task;
	}
	/**
	 * Appends the first TaskInfo's report models to the task's existing list rather than replacing
	 * it. It does nothing when the packet or task is null, the reply is an error, or no items or
	 * tasks are present.
	 */
	private void initReportModel(TaskPacket packet, TaskInfoImpl task) {
		if (packet != null && task != null
				&& packet.getType() != IQ.IqType.ERROR
				&& packet.getItemCount() > 0) {
			TasksInfo tasksInfo = packet.getItems().get(0);
			if (tasksInfo.getTasks() == null || tasksInfo.getTasks().isEmpty()) {
				return;
			}
			TaskInfo taskInfo = tasksInfo.getTasks().get(0);
			List<ReportModel> reportModels = taskInfo.getReportModels();

			task.getReportModels().addAll(reportModels);
		}
	}
	/**
	 * Returns true if myUserId matches any alert user, or any user in any role list from getUsers;
	 * a null task gives false. The inner break only leaves the current role list, so later lists
	 * are still scanned but the result stays true. Example: alert users with ids 5 and 7 and
	 * myUserId 7 gives true before the role map is read.
	 */
	@SuppressWarnings("unchecked")
	public static boolean judgeSelfInTask(TaskInfoImpl result, int myUserId) {
		boolean inTask = false;
		if (result != null) {
			List<TaskAlertUserInfoImpl> alertUserInfoList = result
					.getTaskAlertUserInfos();
			if (alertUserInfoList != null) {
				int len = alertUserInfoList.size();
				for (int i = 0; i < len; i++) {
					TaskAlertUserInfoImpl alertInfo = alertUserInfoList.get(i);

					if (alertInfo.getUserId() == myUserId) {
						inTask = true;
						break;
					}
				}
			}

			HashMap<TaskUserRole, List<TaskUserInfoImpl>> userRoleListMap = (HashMap<TaskUserRole, List<TaskUserInfoImpl>>) result
					.getUsers();
			if (userRoleListMap != null) {
				Iterator<List<TaskUserInfoImpl>> iterator = userRoleListMap
						.values().iterator();
				while (iterator.hasNext()) {
					List<TaskUserInfoImpl> tempList = iterator.next();
					if (tempList != null) {
						int len = tempList.size();
						for (int i = 0; i < len; i++) {
							TaskUserInfoImpl tempUser = tempList.get(i);

							if (tempUser.getUserId() == myUserId) {
								inTask = true;
								break;
							}

						}
					}
				}
			}
		}

		return inTask;
	}
}
