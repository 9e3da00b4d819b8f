/*
 * Holds one friend entry as a mutable bean plus the SQL for a three-column table of integers. Only
 * userId, groupId and friendId correspond to those columns. The generated statement declares no
 * primary key or unique constraint, so the same uid, gid and fid triple can be stored more than
 * once. getUpgradeTableSql returns null for any versions.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the friends table (uid has fid in group gid); the other fields come from the users, departs and roles tables.
 */
public class GroupFriendImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "friends";
	/**
	 * Short column names map to longer fields: uid to userId, gid to groupId and fid to friendId.
	 */
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_FID = "fid";

	/**
	 * With no key declared, any of the three columns can be null and rows are told apart only by
	 * their values.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_UID).append(" INTEGER");
		sb.append(",").append(COLUMN_GID).append(" INTEGER");
		sb.append(",").append(COLUMN_FID).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null whichever versions are passed.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Public with no getter or setter, so it is read and written directly; it is a String, so its
	 * values are whatever callers put in.
	 */
	public String mobilePhoneIsPublic;

	private int userId;
	private int groupId;
	private int friendId;
	private String departName;
	private int departId;
	private String roleName;
	/**
	 * roleId and roleLevel are separate ints; nothing here derives one from the other.
	 */
	private int roleId;
	private int roleLevel;
	private String userName;
	private String userNamePinYin;
	private int userSort;
	private int online;
	private int client;
	private String avator;
	/**
	 * mobile and telphone are two independent strings with no column in this table.
	 */
	private String mobile;
	private String telphone;
	private int sex;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNamePinYin() {
		return userNamePinYin;
	}

	public void setUserNamePinYin(String userNamePinYin) {
		this.userNamePinYin = userNamePinYin;
	}

	public int getUserSort() {
		return userSort;
	}

	public void setUserSort(int userSort) {
		this.userSort = userSort;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
