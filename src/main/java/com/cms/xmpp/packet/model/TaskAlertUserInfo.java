/*
 * Models one user to be reminded about a task, with reply date, read state and display details,
 * and renders that user as a self-closing alertuser element. toXML writes an attribute for each
 * int above zero and each non-null string. TaskAlertUsersInfo appends these elements inside its
 * own output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 任务回复人
 * 
 */
public class TaskAlertUserInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "alertuser";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_REPLY_DATE = "replydate";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_SORT = "sort";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_LOOKTIME = "looktime";
    
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * taskid is a long while userid is an int; both are left out of the XML while zero.
	 */
	private long taskid;
    private int userid;
    private String replydate;
    private int isread;
    private int sort;
    /**
     * Defaults to 3, so each element carries client unless it is set to zero or below.
     */
    private int client = 3;
    private String looktime;
    
    /**
     * These three are public with no accessors, so callers assign them directly.
     */
    public String username;
    public String avatar;
    public int sex;
    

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

    public String getReplyDate()
    {
        return replydate;
    }

    public void setReplyDate(String replyDate)
    {
        this.replydate = replyDate;
    }

    public int getIsRead()
    {
        return isread;
    }

    public void setIsRead(int isRead)
    {
        this.isread = isRead;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort(int sort)
    {
        this.sort = sort;
    }

    public int getClient()
    {
        return client;
    }

    public void setClient(int client)
    {
        this.client = client;
    }

    
	public String getLooktime() {
		return looktime;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}

	@Override
	public String toXML() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (taskid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TASK_ID, taskid);
        if (userid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
        if (replydate != null)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_DATE, replydate);
        if (isread > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
        if (sort > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
        if (client > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        if (looktime != null)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LOOKTIME, looktime);
        
        // Only null is checked, so an empty username or avatar is still written, which differs
        // from SubjectUserInfo, where empty values are skipped.
        if (username != null)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
        if (avatar != null)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
        // A sex of zero is omitted, so in the output zero cannot be told apart from unset.
        if (sex > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
        sb.append("/>");
        return sb.toString();
	}

   
}
