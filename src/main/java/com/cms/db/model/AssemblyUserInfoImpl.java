/*
 * Defines the "assemblyer" table of users taking part in a request and holds one row of it.
 * username, sex and avatar are display data with no column. userstatus is the value
 * AssemblyInfoImpl.addUsers passes to RequestUserRole.valueOf to group participants by role.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 参与到事务中的事务用户信息
 */
public class AssemblyUserInfoImpl implements Serializable {

	private static final long serialVersionUID = -5922595962731428706L;
	public static final String TABLE_NAME = "assemblyer";
	public static final String COLUMN_REQUEST_ID = "requestid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_USER_STATUS = "userstatus";
	/**
	 * @Deprecated
	 */
	@Deprecated
	public static final String COLUMN_IS_CAN_EDIT_REQUEST = "iscaneditrequest";
	/**
	 * @Deprecated
	 */
	@Deprecated
	public static final String COLUMN_IS_CAN_EDIT_USER = "iscanedituser";
	/**
	 * @Deprecated
	 */
	@Deprecated
	public static final String COLUMN_IS_MUST_FINISH = "ismustfinish";
	public static final String COLUMN_IS_MUST_REPLY = "ismustreply";
	public static final String COLUMN_IS_READ = "isread";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * The key is (requestid, userid, userstatus), so one user may appear once per status in a
	 * request. For example, user 7 in request 100 with statuses 1 and 2 is two rows, but a second
	 * row with status 1 violates the key. The three deprecated columns are still created with
	 * default 0 and have no fields here. ismustreply, isread and sort also default to 0.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s(", TABLE_NAME)
				+ String.format("%s INTEGER", COLUMN_REQUEST_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_STATUS)
				+ String.format(",%s INTEGER DEFAULT 0",
				COLUMN_IS_CAN_EDIT_REQUEST)
				+ String
				.format(",%s INTEGER DEFAULT 0", COLUMN_IS_CAN_EDIT_USER)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_MUST_FINISH)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_MUST_REPLY)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_READ)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_SORT)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT)
				+ String.format(",PRIMARY KEY (%s,%s,%s)", COLUMN_REQUEST_ID,
				COLUMN_USER_ID, COLUMN_USER_STATUS) + ")";

		return sql;
	}

	/**
	 * Returns null for every version pair, so callers must treat null as no migration.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	/**
	 * A long, matching the long id of AssemblyInfoImpl that this row belongs to.
	 */
	private long requestid;
	private int userid;
	/**
	 * Part of the primary key, so changing it on a stored row identifies a different record rather
	 * than updating the same one.
	 */
	private int userstatus;
	private int ismustreply;
	private int isread;
	private int sort;
	private int client;
	private String username;
	private int sex;
	public String avatar;


	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestId) {
		this.requestid = requestId;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public int getUserStatus() {
		return userstatus;
	}

	public void setUserStatus(int userStatus) {
		this.userstatus = userStatus;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
