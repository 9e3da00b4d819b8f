/*
 * Holds one group-membership record as plain fields and supplies the DDL for its table. The
 * COLUMN_ constants and getCreateTableSql are its only link to storage; no code here reads or
 * writes rows.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the chatGroupUsers table (a member of a chat group); userName, avator and sex come from the users table.
 */
public class ChatGroupUserInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "chatGroupUsers";
	public static final String COLUMN_GROUPID = "groupid";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_DELETED = "deleted";

	/**
	 * Builds "CREATE TABLE chatGroupUsers (groupid INTEGER,userid INTEGER,deleted INTEGER)". No
	 * key or unique constraint is declared, so the same group and user pair can be stored more
	 * than once.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_GROUPID).append(" INTEGER");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_DELETED).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null whatever versions are passed.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private int groupId;
	private int userid;
	private int deleted;
	/**
	 * userName, avator and sex have no COLUMN_ constant and no column in the table built above.
	 */
	private String userName;
	private String avator;
	private int sex;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
