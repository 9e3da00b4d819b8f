/*
 * Describes the userread table, which holds maxreply and maxcomment for each task and user pair,
 * and carries one such row in memory through plain getters and setters.
 */
package com.cms.db.model;

public class TaskUserReadInfoImpl {
	public static final String TABLE_NAME = "userread";
	public static final String COLUMN_TASK_ID = "taskid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_MAX_REPLY = "maxreply";
	public static final String COLUMN_MAX_COMMENT = "maxcomment";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		sb.append(String.format("%s INTEGER", COLUMN_TASK_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_MAX_REPLY));
		sb.append(String.format(",%s INTEGER", COLUMN_MAX_COMMENT));
		// Because of the composite key, a second row for the same taskid and userid conflicts with
		// the first.
		sb.append(String.format(",PRIMARY KEY (%s,%s)", COLUMN_TASK_ID, COLUMN_USER_ID));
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
		// Returns null for any pair of versions; no upgrade step exists for userread.
		String sql = null;

		return sql;
	}

	private long taskid;
	private int userid;
	/**
	 * maxreply and maxcomment map to the columns of the same names.
	 */
	private int maxreply;
	private int maxcomment;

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

	public int getMaxReply() {
		return maxreply;
	}

	public void setMaxReply(int maxreply) {
		this.maxreply = maxreply;
	}

	public int getMaxComment() {
		return maxcomment;
	}

	public void setMaxComment(int maxcomment) {
		this.maxcomment = maxcomment;
	}

}
