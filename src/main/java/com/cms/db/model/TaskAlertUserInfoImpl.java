/*
 * Maps the alertuser table, one row per task, user and reply date as set by its composite primary
 * key, carrying read state, sort order, client and look time. getCreateTableSql and
 * getUpgradeTableSql build the schema from the column constants; the remaining members are
 * accessors, some for display-only fields with no column.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 
 * @Description: 提醒用户状态表
 */
public class TaskAlertUserInfoImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "alertuser";
	public static final String COLUMN_TASK_ID = "taskid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_REPLY_DATE = "replydate";
	public static final String COLUMN_IS_READ = "isread";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_LOOKTIME = "looktime";

	public static String getCreateTableSql()
	{
		String sql = null;
		// The three-column key allows one row per task, user and reply date; isread and sort
		// default to 0 and client is marked NULL.
		sql = String.format("CREATE TABLE %s (", TABLE_NAME) +
				String.format("%s INTEGER", COLUMN_TASK_ID) + 
				String.format(",%s INTEGER", COLUMN_USER_ID) + 
				String.format(",%s VARCHAR(20)", COLUMN_REPLY_DATE) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_READ) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_SORT) + 
				String.format(",%s INTEGER NULL", COLUMN_CLIENT)+
				String.format(",%s VARCHAR(20)", COLUMN_LOOKTIME)+
				String.format(",PRIMARY KEY (%s,%s,%s)", COLUMN_TASK_ID, COLUMN_USER_ID, COLUMN_REPLY_DATE) +
				")";

		return sql;
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		String sql;
		// Only schemas older than 19 lack looktime; the statement has no trailing semicolon, and
		// versions 19 and above get null.
		if (oldVersion < 19)
		{
			sql = String.format("ALTER TABLE %s ADD %s VARCHAR(20)", TABLE_NAME, COLUMN_LOOKTIME);
			return sql;
		}
		return null;
	}

	/** 任务ID */
	private long taskid;

	/** 用户ID */
	private int userid;

	/** 回复日期 */
	private String replydate;

	/** 是否已读 */
	private int isread;

	/**
	 * Matches the sort column, which defaults to 0 in the table.
	 */
	private int sort;

	/** 来源 */
	private int client;
	
	//O.R.M
	private String userName;
	/**
	 * Together with userName above and sex below, this field has no column in alertuser and lives
	 * only on the object.
	 */
	private String avater;
	private int sex;
	
	/**
	 * Backs the looktime column, which the create statement declares and the upgrade adds.
	 */
	private String lookTime;
	
	/* 获得任务ID */
	public long getTaskId()
	{
		return taskid;
	}

	/* 设置任务ID */
	public void setTaskId(long taskId)
	{
		this.taskid = taskId;
	}

	/* 获得用户ID */
	public int getUserId()
	{
		return userid;
	}

	/* 设置用户ID */
	public void setUserId(int userId)
	{
		this.userid = userId;
	}

	/* 获得回复日期 */
	public String getReplyDate()
	{
		return replydate;
	}

	/* 设置回复日期 */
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

	/* 获得来源  */
	public int getClient()
	{
		return client;
	}

	/* 设置来源 */
	public void setClient(int client)
	{
		this.client = client;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getAvater()
	{
		return avater;
	}

	public void setAvater(String avater)
	{
		this.avater = avater;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}
	
	
	public String getLookTime()
	{
		return lookTime;
	}

	public void setLookTime(String lookTime)
	{
		this.lookTime = lookTime;
	}
	
}
