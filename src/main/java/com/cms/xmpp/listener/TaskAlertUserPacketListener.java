/*
 * Replaces the stored alert users of one task from an incoming packet and refreshes the cached
 * profiles of those users. Only the first item is read, and nothing happens unless its isRead flag
 * is positive. Alert rows for the task are deleted and then rewritten from the packet, so the
 * stored set ends up matching the packet's list.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.model.TaskAlertUserInfo;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 工作任务提醒人数据监听器
 */
public class TaskAlertUserPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TaskAlertUserPacket) {
			saveTaskAlertUser((TaskAlertUserPacket) packet);
		}
	}

	protected void saveTaskAlertUser(TaskAlertUserPacket alertUserPacket) {
		if (alertUserPacket.getItemCount() > 0) {
			TaskAlertUsersInfo taskAlertUsers = alertUserPacket.getItems().get(
					0);
			if (taskAlertUsers.getIsRead() > 0) {
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
				List<TaskAlertUserInfoImpl> alertUsers = new ArrayList<TaskAlertUserInfoImpl>();
				for (TaskAlertUserInfo entry : taskAlertUsers.getAlertUsers()) {
					alertUsers.add(convertTo(entry, taskAlertUsers.getTaskId()));
					// 保存用户信息
					UserInfoImpl uii = new UserInfoImpl();
					// Name, avatar and sex are read straight from the entry's fields to build a
					// user profile row.
					uii.setAvatar(entry.avatar);
					uii.setUserId(entry.getUserId());
					uii.setSex(entry.sex);
					uii.setUserName(entry.username);
					listUser.add(uii);
				}
				ITaskAlertUserProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITaskAlertUserProvider.class);
				// The delete runs before the update. With an empty alert list the delete still
				// runs, leaving the task with no alert users.
				dbProvider.deleteTaskAlertUsers(taskAlertUsers.getTaskId());
				dbProvider.updateTaskAlertUsers(alertUsers);

				// The profile update is skipped when the packet listed no users.
				if (listUser.size() > 0) {
					IUserProvider dbUserProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					dbUserProvider.updateUsers(listUser);
				}
			}
		}
	}

	/**
	 * 提取提醒人为数据库操作对象
	 * 
	 * @param from
	 * @param taskId
	 * @return
	 */
	private TaskAlertUserInfoImpl convertTo(TaskAlertUserInfo from, long taskId) {
		TaskAlertUserInfoImpl to = new TaskAlertUserInfoImpl();
		to.setIsRead(from.getIsRead());
		to.setReplyDate(from.getReplyDate());
		to.setSort(from.getSort());
		// The task id comes from the enclosing item, not from the entry.
		to.setTaskId(taskId);
		to.setUserId(from.getUserId());
		to.setClient(from.getClient());
		to.setLookTime(from.getLooktime());
		return to;
	}
}
