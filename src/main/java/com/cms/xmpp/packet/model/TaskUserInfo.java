/*
 * Records one user's part in a task and serializes it as a self-closing taskuser element, which
 * TaskStateInfo nests inside its own output. The record holds a state code, a user status, reply,
 * finish and defer dates, a must-reply flag, a read flag, a sort order, the last look time,
 * display details and progress. Most values go through setters, but the display and progress
 * fields are public and are assigned directly. It is Serializable with a fixed serialVersionUID.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TaskUserInfo extends BaseModel implements Serializable,Cloneable{
	
	/**
	 * A fixed value stops Java serialization from working out a version from the class shape.
	 * Older serialized forms then stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "taskuser";
	public static final String ELEMENT_head_NAME = "taskdepartheaduser";

	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_TASK_STATE = "taskstate";
	public static final String ATTRIBUTE_USER_STATUS = "userstatus";
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";
	public static final String ATTRIBUTE_FINISH_DATE = "finishdate";
	public static final String ATTRIBUTE_DELAY_DATE = "deferdate";
	public static final String ATTRIBUTE_IS_MUST_REPLY = "ismustreply";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_CLIENT = "client";
	
    public static final String ATTRIBUTE_LOOKTIME = "looktime";
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_USERREALNAME = "userrealname";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";
    public static final String ATTRIBUTE_schedulepercent = "schedulepercent";
    
    
    public static final String ATTRIBUTE_READTIME = "readtime";
    
    /**
     * These public fields skip the setters. toXML writes username and avatar when non-null, and
     * sex and schedulepercent only when above zero.
     */
    public String username;
    public String userrealname;
    public String avatar;
    public int sex;
    
    public int schedulepercent;//进度;
	
    private String looktime;
    
	private long taskid;
	private int userid;
	private int taskstate;
	private String replydate;
	private String finishdate;
	/**
	 * This value is emitted under the attribute name deferdate, so its XML name differs from its
	 * Java name.
	 */
	private String delaydate;
	private int ismustreply;
	private int isread;
	private int sort;
	private int userstatus;
	private int client;
	
	public TaskUserInfo(){
		// With a default of 3, client appears in the XML unless it is set to 0 or below.
		this.client = 3;
	}
	
	public String getLooktime() {
		return looktime;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskId) {
		this.taskid = taskId;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}
	
	public int getTaskState() {
		return taskstate;
	}

	public void setTaskState(int taskState) {
		this.taskstate = taskState;
	}
	
	public int getUserStatus() {
		return userstatus;
	}

	public void setUserStatus(int userStatus) {
		this.userstatus = userStatus;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replyDate) {
		this.replydate = replyDate;
	}
	
	public String getFinishDate() {
		return finishdate;
	}

	public void setFinishDate(String finishDate) {
		this.finishdate = finishDate;
	}
	
	public String getDelayDate() {
		return delaydate;
	}

	public void setDelayDate(String delayDate) {
		this.delaydate = delayDate;
	}

	public int getIsMustReply() {
		return ismustreply;
	}

	public void setIsMustReply(int isMustReply) {
		this.ismustreply = isMustReply;
	}
	
	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}
	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getClient() {
    	return client;
    }
	
    public void setClient(int client) {
    	this.client = client;
    }

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// Attributes come out in the order of these checks. For example, taskid 9, userid 5,
		// isread 1 and the default client give exactly those four attributes.
		if(taskid >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
		}
		if(userid >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		// Unlike TaskStateInfo, this skips state 0, so a user in the New state gets no taskstate
		// attribute.
		if(taskstate >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_STATE, taskstate);
		}
		if(userstatus >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_STATUS, userstatus);
		}
		if(replydate != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_DATE, replydate);
		}
		if(finishdate != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FINISH_DATE, finishdate);
		}
		if(delaydate != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DELAY_DATE, delaydate);
		}
		if(ismustreply >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_MUST_REPLY, ismustreply);
		}
		if(isread >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if(sort >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		}
		if(client >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		
		if(looktime != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LOOKTIME, looktime);
		}
		if(username != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		if(avatar != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		// A sex of 0 counts as unset and is left out.
		if(sex >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}
		if(schedulepercent >0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_schedulepercent, schedulepercent);
		}
		
		sb.append("/>");
		return sb.toString();
	}
	
}
