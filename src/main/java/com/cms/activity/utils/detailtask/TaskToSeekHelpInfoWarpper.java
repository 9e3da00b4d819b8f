/*
 * Converts a task into a help-request model. It builds a title from the task's author, its first
 * executor and the formatted id. It sorts the task's alert users and role users into reporter and
 * copier lists by checking each user id against the shared AuthUsers instance. It then copies the
 * attachments, content, reply date and finish date across.
 */
package com.cms.activity.utils.detailtask;

import com.cms.base.AuthUsers;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务转换为求助的数据模型转换
 */
public class TaskToSeekHelpInfoWarpper extends ConverWarpper<TaskInfoImpl, SeekHelpInfoImpl> {

	TaskInfoImpl requestInfo;

	public TaskToSeekHelpInfoWarpper(TaskInfoImpl requestInfo) {
		super(requestInfo);
		this.requestInfo = requestInfo;
	}

	@Override
	public SeekHelpInfoImpl get() {

		t.getUsers(TaskUserRole.Reportor);

		SeekHelpInfoImpl taskInfo = new SeekHelpInfoImpl();
		taskInfo.setAskHelpId((int) t.getTaskId());

		// 标题
		StringBuffer sb = new StringBuffer();

		sb.append("来自");
		// Assumes the task has at least one author; an empty author list makes get(0) throw
		// IndexOutOfBoundsException.
		TaskUserInfoImpl author = t.getUsers(TaskUserRole.Author).get(0);
		sb.append(author.getUserName());

		// 只取第一个执行人
		List<TaskUserInfoImpl> executors = t.getUsers(TaskUserRole.Executor);
		Iterator<TaskUserInfoImpl> iterator = executors.iterator();
		if (iterator.hasNext()) {
			TaskUserInfoImpl executor = iterator.next();
			sb.append("对").append(executor.getUserName());
		}

		// Example: author A with executors B and C gives "来自A对B等人的任务(id):title". With one executor
		// there is no "等人", and with none the title reads "来自A的任务(id):title".
		if (executors != null && executors.size() > 1) {
			sb.append("等人");
		}

		sb.append("的任务").append("(").append(requestInfo.getFormatidstr())
				.append("):");
		sb.append(t.getTitle());

		taskInfo.setTitle(sb.toString());
		// 参与操作者
		List<SeekHelpUserInfoImpl> reportUserList = new ArrayList<SeekHelpUserInfoImpl>();
		List<SeekHelpUserInfoImpl> copiorUserList = new ArrayList<SeekHelpUserInfoImpl>();

		// These id sets keep each user at most once per list, and the first occurrence wins. Alert
		// users are processed before role users, so their avatar and name are the ones kept.
		Set<Integer> reportUserIds = new HashSet<Integer>();
		Set<Integer> copiorUserIds = new HashSet<Integer>();
		AuthUsers authUsers = AuthUsers.getInstance();

		List<TaskAlertUserInfoImpl> alertUserInfos = t.getTaskAlertUserInfos();

		if (alertUserInfos != null) {
			for (TaskAlertUserInfoImpl user : alertUserInfos) {

				SeekHelpUserInfoImpl to = new SeekHelpUserInfoImpl();

				to.setAvator(user.getAvater());
				to.setUserName(user.getUserName());
				to.setUserid(user.getUserId());

				// The parent check runs before the child check, so a user passing both becomes a
				// reporter on first sight. A repeat of that id then fails the reporter test and
				// can land in copiers. Users passing neither check are dropped.
				if (authUsers.containParent(user.getUserId())
						&& !reportUserIds.contains(user.getUserId())) {
					reportUserIds.add(user.getUserId());
					reportUserList.add(to);
				} else if (authUsers.containChild(user.getUserId())
						&& !copiorUserIds.contains(user.getUserId())) {
					copiorUserIds.add(user.getUserId());
					copiorUserList.add(to);
				}
			}
		}

		// Every role list, including Author and Executor, goes through the same reporter/copier
		// routing.
		for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : t
				.getUsers().entrySet()) {

			List<SeekHelpUserInfoImpl> persons = converToTaskUsers(entry
					.getValue());

			for (SeekHelpUserInfoImpl info : persons) {
				if (authUsers.containParent(info.getUserid())
						&& !reportUserIds.contains(info.getUserid())) {
					reportUserIds.add(info.getUserid());
					reportUserList.add(info);
				} else if (authUsers.containChild(info.getUserid())
						&& !copiorUserIds.contains(info.getUserid())) {
					copiorUserIds.add(info.getUserid());
					copiorUserList.add(info);
				}
			}
		}

		taskInfo.addUsers(SeekHelpUserRole.REPORTOR.getValue(), reportUserList);
		taskInfo.addUsers(SeekHelpUserRole.COPIER.getValue(), copiorUserList);

		// 图片、视频、附件

		taskInfo.setAttachmentids(t.getMediaStr());

		// 内容
		taskInfo.setContents(t.getContent());

		taskInfo.setReplydate(t.getReplydate());

		taskInfo.setFinishdate(t.getFinishdate());

		return taskInfo;
	}

	/**
	 * Copies avatar, name and id for each user; a null input yields an empty list.
	 */
	private List<SeekHelpUserInfoImpl> converToTaskUsers(
			List<TaskUserInfoImpl> requestUsers) {

		List<SeekHelpUserInfoImpl> list = new ArrayList<SeekHelpUserInfoImpl>();

		if (requestUsers != null) {
			for (TaskUserInfoImpl from : requestUsers) {
				SeekHelpUserInfoImpl to = new SeekHelpUserInfoImpl();
				to.setAvator(from.getAvator());
				to.setUserName(from.getUserName());
				to.setUserid(from.getUserId());
				list.add(to);
			}
		}
		return list;
	}
}
