/*
 * Describes the taskusers table, which links users to tasks, and carries one such row in memory
 * along with display data. The static methods build the SQL that creates the table and the SQL
 * that adds the schedulepercent column when a database is upgraded from a version below 60. Most
 * instance fields mirror a column and are read and written through getters and setters. The column
 * constants are the names the SQL uses, so renaming a constant renames the column in any newly
 * created table.
 */
package com.cms.db.model;

import java.io.Serializable;

public class TaskUserInfoImpl implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class changes, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2741926665735402777L;

	public static final String TABLE_NAME = "taskusers";
	public static final String COLUMN_TASK_ID = "taskid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_TASK_STATE = "taskstate";
	public static final String COLUMN_USER_STATUS = "userstatus";
	public static final String COLUMN_REPLY_DATE = "replydate";
	public static final String COLUMN_FINISH_DATE = "finishdate";
	public static final String COLUMN_DELAY_DATE = "delaydate";
	public static final String COLUMN_IS_MUST_REPLY = "ismustreply";
	public static final String COLUMN_IS_READ = "isread";
	public static final String COLUMN_SORT = "sort";

	public static final String COLUMN_CLIENT = "client";

	public static final String COLUMN_LOOKTIME = "looktime";

	public static final String COLUMN_schedulepercent = "schedulepercent";

	/**
	 * Assembles the CREATE TABLE statement one column at a time. Each later column starts with a
	 * comma, so the first one needs none.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s(", TABLE_NAME));
		sb.append(String.format("%s INTEGER", COLUMN_TASK_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_TASK_STATE));
		sb.append(String.format(",%s INTEGER", COLUMN_USER_STATUS));
		sb.append(String.format(",%s VARCHAR(20)", COLUMN_REPLY_DATE));
		sb.append(String.format(",%s VARCHAR(20)", COLUMN_FINISH_DATE));
		sb.append(String.format(",%s VARCHAR(20)", COLUMN_DELAY_DATE));
		// ismustreply, isread and sort default to 0 when an insert leaves them out.
		sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_MUST_REPLY));
		sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_READ));
		sb.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_SORT));
		// client is declared nullable.
		sb.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
		sb.append(String.format(",%s VARCHAR(20)", COLUMN_LOOKTIME));
		sb.append(String.format(",%s VARCHAR(20)", COLUMN_schedulepercent));
		// The composite key on taskid, userid and userstatus lets one user hold several rows for
		// the same task if their userstatus values differ. A second row with all three values
		// equal breaks the key.
		sb.append(String.format(",PRIMARY KEY (%s,%s,%s)", COLUMN_TASK_ID, COLUMN_USER_ID, COLUMN_USER_STATUS));
		sb.append(")");

		return sb.toString();
	}

	/**
	 * 数据库升级
	 * 
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 * @return
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		// Only databases from before version 60 get the statement. For example, 59 gives the
		// ALTER, while 60 or later leaves sql null.
		if (oldVersion < 60) {
			sql = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_schedulepercent + " INTEGER default 0";
		}
		return sql;
	}

	private long taskid;
	private int userid;
	/**
	 * avator, userName, sex and isLeader have no column in taskusers, so getCreateTableSql stores
	 * none of them.
	 */
	private String avator;
	private String userName;
	private int taskstate;
	private int userstatus;
	private String replydate;
	private String finishdate;
	private String delaydate;
	private int ismustreply;
	private int isread;
	private int sort;
	private int client;
	private String lookTime;
	/**
	 * sex starts at -1, so a value that was never set can be told apart from 0.
	 */
	private int sex = -1;
	/**
	 * isLeader and schedulepercent are public and have no accessors, so callers read and write
	 * them directly. schedulepercent mirrors the column of the same name.
	 */
	public boolean isLeader;

	public int schedulepercent;

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskid) {
		this.taskid = taskid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getTaskState() {
		return taskstate;
	}

	public void setTaskState(int taskstate) {
		this.taskstate = taskstate;
	}

	public int getUserStatus() {
		return userstatus;
	}

	public void setUserStatus(int userstatus) {
		this.userstatus = userstatus;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}

	public String getFinishDate() {
		return finishdate;
	}

	public void setFinishDate(String finishdate) {
		this.finishdate = finishdate;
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

	public void setIsMustReply(int ismustreply) {
		this.ismustreply = ismustreply;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toString() {
		// Prints only the name, the user id and the two states; taskid and the dates are left out.
		return String.format("{UserName: %s, UserId: %s, UserStatus: %s, TaskStatus: %s}", userName, userid, userstatus,
				taskstate);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLookTime() {
		return lookTime;
	}

	public void setLookTime(String lookTime) {
		this.lookTime = lookTime;
	}
}
