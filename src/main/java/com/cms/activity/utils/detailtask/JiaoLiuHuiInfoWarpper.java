/*
 * Turns one meeting-style SubjectInfoImpl into a TaskInfoImpl, RequestInfoImpl or
 * SeekHelpInfoImpl, so the same record can be handed to task, request or help editing. Each getter
 * reads the wrapped object again and pulls the user groups stored under keys 1, 3 and 4 of
 * getUsers(). It then builds the same composed title, copies id, attachments and content, and
 * converts every user of the three groups through the matching private converter. Nothing is
 * cached or changed on the wrapped object, so the getters can be called in any order and each call
 * returns a new object.
 */
package com.cms.activity.utils.detailtask;

import com.cms.common.Util;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;

import java.util.ArrayList;
import java.util.List;

public class JiaoLiuHuiInfoWarpper {
	private SubjectInfoImpl requestInfo;
	
	public JiaoLiuHuiInfoWarpper(SubjectInfoImpl requestInfo) {
		this.requestInfo = requestInfo;
	}
	
	public TaskInfoImpl getTaskInfoImpl() {
		// The groups under keys 1, 3 and 4 may each be null. The title code and the converters
		// both check for that, so a missing group only drops its part of the title and its users.
		List<SubjectUserInfoImpl> zhuchiUsers = requestInfo.getUsers().get(1);
		List<SubjectUserInfoImpl> joinUsers = requestInfo.getUsers().get(3);
		List<SubjectUserInfoImpl> leaderUsers = requestInfo.getUsers().get(4);

		TaskInfoImpl taskInfo = new TaskInfoImpl();
		taskInfo.setTaskId( requestInfo.getId());
		StringBuffer sb = new StringBuffer();
		sb.append("来自");
		// Only the first user of the first group names the sender; if that group is null or empty,
		// nothing follows 来自.
		if(zhuchiUsers != null && zhuchiUsers.size() > 0) sb.append(zhuchiUsers.get(0).getUsername());
		// Title example: first group [A] and second group [B, C] give
		// 来自A对B等的会议(HY<createNum(id)>):title. A second group of just [B] gives 来自A对B的会议…, and no
		// second-group users give 来自A主持的会议….
		if(joinUsers != null && joinUsers.size() > 0)
		{
			if(joinUsers.size() == 1) sb.append("对" + joinUsers.get(0).getUsername());
			else sb.append("对" + joinUsers.get(0).getUsername() + "等");
		}
		else
		{
			sb.append("主持");
		}
		sb.append("的会议");
		sb.append("(HY" + Util.createNum(requestInfo.getId()) + ")");
		sb.append(":" + requestInfo.getTitle());
		taskInfo.setTitle(sb.toString());
		List<TaskUserInfoImpl> users = new ArrayList<TaskUserInfoImpl>();
		// Users from all three groups are merged in group order and all get the Copior role, so
		// the task no longer tells the groups apart.
		users.addAll(converToTaskUsers(zhuchiUsers));
		users.addAll(converToTaskUsers(joinUsers));
		users.addAll(converToTaskUsers(leaderUsers));
		taskInfo.addUsers(TaskUserRole.Copior, users);
		taskInfo.setMediaStr(requestInfo.getAttachmentIds());
		taskInfo.setContent(requestInfo.getContent());
	
		return taskInfo;
	}
	
	
	public RequestInfoImpl getRequestInfoImpl() {
		List<SubjectUserInfoImpl> zhuchiUsers = requestInfo.getUsers().get(1);
		List<SubjectUserInfoImpl> joinUsers = requestInfo.getUsers().get(3);
		List<SubjectUserInfoImpl> leaderUsers = requestInfo.getUsers().get(4);

		RequestInfoImpl taskInfo = new RequestInfoImpl();
		// The three getters repeat the same title logic, so a change to the title format must be
		// made in all three to keep them alike.
		taskInfo.setId( requestInfo.getId());
		StringBuffer sb = new StringBuffer();
		sb.append("来自");
		if(zhuchiUsers != null && zhuchiUsers.size() > 0) sb.append(zhuchiUsers.get(0).getUsername());
		if(joinUsers != null && joinUsers.size() > 0)
		{
			if(joinUsers.size() == 1) sb.append("对" + joinUsers.get(0).getUsername());
			else sb.append("对" + joinUsers.get(0).getUsername() + "等");
		}
		else
		{
			sb.append("主持");
		}
		sb.append("的会议");
		sb.append("(HY" + Util.createNum(requestInfo.getId()) + ")");
		sb.append(":" + requestInfo.getTitle());
		taskInfo.setTitle(sb.toString());
		List<RequestUserInfoImpl> users = new ArrayList<RequestUserInfoImpl>();
		users.addAll(converToRequestUsers(zhuchiUsers));
		users.addAll(converToRequestUsers(joinUsers));
		users.addAll(converToRequestUsers(leaderUsers));
		
		taskInfo.setMediaStr(requestInfo.getAttachmentIds());
		taskInfo.setContent(requestInfo.getContent());
		
		// Unlike the task variant, the users are added without a role argument.
		taskInfo.addUsers(users);
	
		return taskInfo;
	}
	
	public SeekHelpInfoImpl getSeekHelpInfoImpl() 
	{
		List<SubjectUserInfoImpl> zhuchiUsers = requestInfo.getUsers().get(1);
		List<SubjectUserInfoImpl> joinUsers = requestInfo.getUsers().get(3);
		List<SubjectUserInfoImpl> leaderUsers = requestInfo.getUsers().get(4);

		SeekHelpInfoImpl taskInfo = new SeekHelpInfoImpl();
		// The subject id is narrowed to int here, while the other two getters pass it as returned
		// by getId().
		taskInfo.setAskHelpId((int)requestInfo.getId());
		StringBuffer sb = new StringBuffer();
		sb.append("来自");
		if(zhuchiUsers != null && zhuchiUsers.size() > 0) sb.append(zhuchiUsers.get(0).getUsername());
		if(joinUsers != null && joinUsers.size() > 0)
		{
			if(joinUsers.size() == 1) sb.append("对" + joinUsers.get(0).getUsername());
			else sb.append("对" + joinUsers.get(0).getUsername() + "等");
		}
		else
		{
			sb.append("主持");
		}
		sb.append("的会议");
		sb.append("(HY" + Util.createNum(requestInfo.getId()) + ")");
		sb.append(":" + requestInfo.getTitle());
		taskInfo.setTitle(sb.toString());
		List<SeekHelpUserInfoImpl> users = new ArrayList<SeekHelpUserInfoImpl>();
		users.addAll(converToSeekHelpUsers(zhuchiUsers));
		users.addAll(converToSeekHelpUsers(joinUsers));
		users.addAll(converToSeekHelpUsers(leaderUsers));
		
		taskInfo.setAttachmentids(requestInfo.getAttachmentIds());
		taskInfo.setContents(requestInfo.getContent());
		taskInfo.setHelpUsers(users);
		
		return taskInfo;
	}
	
	/**
	 * A null group yields an empty list, so callers can addAll the result without a check. Each
	 * source user becomes one new target with avatar, state, name and id copied.
	 */
	private List<TaskUserInfoImpl> converToTaskUsers(List<SubjectUserInfoImpl> requestUsers)
	{
		List<TaskUserInfoImpl> list = new ArrayList<TaskUserInfoImpl>();
		if(requestUsers != null)
		{
			for(SubjectUserInfoImpl from : requestUsers)
			{
				TaskUserInfoImpl to = new TaskUserInfoImpl();
				to.setAvator(from.getAvatar());
				to.setUserStatus(from.getUserState());
				to.setUserName(from.getUsername());
				to.setUserId(from.getUserId());
				list.add(to);
			}
		}
		
		return list;
	}
	
	private List<RequestUserInfoImpl> converToRequestUsers(List<SubjectUserInfoImpl> requestUsers)
	{
		List<RequestUserInfoImpl> list = new ArrayList<RequestUserInfoImpl>();
		if(requestUsers != null)
		{
			for(SubjectUserInfoImpl from : requestUsers)
			{
				RequestUserInfoImpl to = new RequestUserInfoImpl();
				// Here the status is taken from getUserroleid(), whereas the task and help
				// converters take it from getUserState().
				to.setUserStatus(from.getUserroleid());
				to.setAvatar(from.getAvatar());
				to.setUsername(from.getUsername());
				to.setUserId(from.getUserId());
				list.add(to);
			}
		}
		
		return list;
	}
	
	private List<SeekHelpUserInfoImpl> converToSeekHelpUsers(List<SubjectUserInfoImpl> requestUsers)
	{
		List<SeekHelpUserInfoImpl> list = new ArrayList<SeekHelpUserInfoImpl>();
		if(requestUsers != null)
		{
			for(SubjectUserInfoImpl from : requestUsers)
			{
				SeekHelpUserInfoImpl to = new SeekHelpUserInfoImpl();
				to.setAvator(from.getAvatar());
				// The help target stores getUserState() in its role field.
				to.setUserrole(from.getUserState());
				to.setUserName(from.getUsername());
				to.setUserid(from.getUserId());
				list.add(to);
			}
		}
		
		return list;
	}
}
