/*
 * Carries a task reminder list operation: flags for read, add, delete and edit, the task and user
 * ids, reply dates and attachment ids, plus optional content text, a TaskReplyInfo and a list of
 * TaskAlertUserInfo entries. toXML writes the scalar fields as attributes of a taskalertusers
 * element. If any of the three optional parts exists, toXML places them inside the element in a
 * fixed order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskAlertUsersInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "taskalertusers";
	public static final String FIELD_CONTENT = "content";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_IDS = "ids";
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";
	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_OLDREPLYDATE = "oldreplydate";

	private int isread;
	private int isadd;
	private int isdel;
	private long taskid;
	private int userid;
	/**
	 * ids and attachmentIds are single strings written as they are; any list format inside them is
	 * left to the caller.
	 */
	private String ids;
	private String replydate;
	private String content;
	private TaskReplyInfo reply;
	private String attachmentIds;
	
	public int getIsRead()
	{
		return isread;
	}

	public void setIsRead(int isRead)
	{
		this.isread = isRead;
	}
	public int getIsAdd()
	{
		return isadd;
	}

	public void setIsAdd(int isAdd)
	{
		this.isadd = isAdd;
	}
	public int getIsDel()
	{
		return isdel;
	}

	public void setIsDel(int isDel)
	{
		this.isdel = isDel;
	}
	public long getTaskId()
	{
		return taskid;
	}

	public void setTaskId(long taskId)
	{
		this.taskid = taskId;
	}

	public int getUserId()
	{
		return userid;
	}

	public void setUserId(int userId)
	{
		this.userid = userId;
	}
	public String getIds()
	{
		return ids;
	}

	public void setIds(String ids)
	{
		this.ids = ids;
	}
	public String getReplyDate()
	{
		return replydate;
	}

	public void setReplyDate(String replyDate)
	{
		this.replydate = replyDate;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public TaskReplyInfo getReply()
	{
		return reply;
	}

	public void setReply(TaskReplyInfo reply)
	{
		this.reply = reply;
	}

	/**
	 * Reminder users, kept in insertion order. getAlertUsers returns this same list, so adding to
	 * it directly also changes the toXML output.
	 */
	private List<TaskAlertUserInfo> alertusers = new ArrayList<TaskAlertUserInfo>();

	public List<TaskAlertUserInfo> getAlertUsers()
	{
		return alertusers;
	}

	public void addAlertUser(TaskAlertUserInfo alertUser)
	{
		this.alertusers.add(alertUser);
	}

	/**
	 * Defaults to 3, so the client attribute is written unless it is set to zero or below.
	 */
	private int client = 3;

	public int getClient()
	{
		return client;
	}

	public void setClient(int client)
	{
		this.client = client;
	}

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}
	
	private int isedit;
	private String oldreplydate;
	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public String getOldreplydate() {
		return oldreplydate;
	}

	public void setOldreplydate(String oldreplydate) {
		this.oldreplydate = oldreplydate;
	}

	@Override
	public String toXML()
	{
		// Ints are written only when above zero and strings only when non-null, so an empty ids or
		// replydate still appears as an empty attribute.
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (isadd > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		if (taskid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (ids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDS, ids);
		if (replydate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_DATE, replydate);
		if (attachmentIds != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attachmentIds);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		if (isedit > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		if (oldreplydate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_OLDREPLYDATE, oldreplydate);
		// The element gets a body if at least one of content, reply or alert users exists;
		// otherwise it closes itself. Inside, the order is content, then the reply's XML, then
		// each alert user in list order.
		if (content != null || reply != null || alertusers.size() > 0)
		{
			sb.append(">");
			if (content != null)
				sb.append(String.format("<%s>%s</%s>", FIELD_CONTENT, convertXMLKeyword(content), FIELD_CONTENT));
			if (this.reply != null)
				sb.append(this.reply.toXML());
			if (alertusers.size() > 0)
			{
				for (TaskAlertUserInfo entry : alertusers)
				{
					sb.append(entry.toXML());
				}
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
		{
			sb.append("/>");
		}
		return sb.toString();
	}
}
