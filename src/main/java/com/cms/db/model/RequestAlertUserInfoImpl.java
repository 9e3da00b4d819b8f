/*
 * Describes one row of the requestalertuser table, which links a request to a user with reply and
 * look times and read and sort values. It also builds the SQL to create or upgrade that table. The
 * userName, avater and sex fields have no column and are filled only in memory.
 */
package com.cms.db.model;

import java.io.Serializable;

public class RequestAlertUserInfoImpl implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "requestalertuser";
	
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_REQUEST_ID = "requestid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_REPLY_DATE = "replydate";
	public static final String COLUMN_IS_READ = "isread";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_LOOKTIME = "looktime";
	
	/**
	 * requestid is a long, while the table declares the column as INTEGER.
	 */
	private long requestid;
	private int userid;
	private String replydate;
	private int isread;
	private int sort;
	private int client;
	private String looktime;
	
	/**
	 * Have no column and start as null, null and 0 on a new instance.
	 */
	private String userName;
	private String avater;
	private int sex;
	
	
	
	/**
	 * The primary key spans requestid, userid and replydate, so one user can hold several rows for
	 * the same request as long as their reply dates differ. isread and sort default to 0, and
	 * client may be NULL.
	 */
	public static String getCreateTableSql()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME))
		.append(String.format("%s INTEGER", COLUMN_REQUEST_ID)) //请求标识
		.append(String.format(",%s INTEGER", COLUMN_USER_ID)) //用户标识
		.append(String.format(",%s VARCHAR(20)", COLUMN_REPLY_DATE)) //回复时间
		.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_READ)) //是否已读
		.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_SORT)) //序号
		.append(String.format(", %s INTEGER NULL", COLUMN_CLIENT)) //客户端
		.append(String.format(",%s VARCHAR(20)", COLUMN_LOOKTIME)) //查看时间
		.append(String.format(",PRIMARY KEY (%s,%s,%s)", COLUMN_REQUEST_ID, COLUMN_USER_ID, COLUMN_REPLY_DATE)) ;
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * For oldVersion below 19, returns a single ALTER statement that adds looktime and has no
	 * trailing semicolon. For oldVersion 19 or more it returns null; newVersion is not read.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		String upgradeSql = null;
		if (oldVersion < 19)
		{
			upgradeSql = String.format("ALTER TABLE %s ADD %s VARCHAR(20)", TABLE_NAME, COLUMN_LOOKTIME);
		}
		
		return upgradeSql;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replydate) {
		this.replydate = replydate;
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

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLookTime() {
		return looktime;
	}

	public void setLookTime(String looktime) {
		this.looktime = looktime;
	}
	
	
}
