/*
 * Models one participant of a responsive record and builds the SQL for its responsiveuser table.
 * Each object links a responsiveid to a userid and carries the participant's role id, read flag,
 * sort value and update time. The table declares no primary key, and the upgrade method returns
 * null for every version pair. ResponsiveInfoImpl groups these objects by userroleid and removes
 * them by userid.
 */
package com.cms.db.model;

import java.io.Serializable;

public class ResponsiveUserInfoImpl implements Serializable {
	private static final long serialVersionUID = -5922595962731428706L;
	public static final String TABLE_NAME = "responsiveuser";
	public static final String COLUMN_RESPONSIVE_ID = "responsiveid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_USER_ROLE_ID = "userroleid";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_IS_READ = "isread";
	public static final String COLUMN_SORT= "sort";
	

	/**
	 * No column is declared primary key or unique, so the table itself does not stop the same user
	 * from being linked to a record twice.
	 */
	public static String getCreateTableSql()
	{
		String createTableSql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+String.format("%s INTEGER", COLUMN_RESPONSIVE_ID)
				+String.format(",%s INTEGER", COLUMN_USER_ID)
				+String.format(",%s INTEGER", COLUMN_USER_ROLE_ID)
				+String.format(",%s Varchar(20)", COLUMN_UPDATETIME)
				+String.format(",%s BOOLEAN", COLUMN_IS_READ)
				+String.format(",%s INTEGER", COLUMN_SORT)
				+")";
		return createTableSql;
	}
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	
	private long responsiveid;
	private int userid;
	private int userroleid;
	private String updatetime;
	/**
	 * username, sex and avatar have no column in responsiveuser. avatar is also public, so it can
	 * be changed without its setter.
	 */
	private String username;
	private boolean isread;
	private int sort;
	private int sex;
	public String avatar;// 头像图片
	
	public long getResponsiveid() {
		return responsiveid;
	}
	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	/**
	 * ResponsiveInfoImpl.addUser and removeUser read this value to pick the role bucket. Changing
	 * it after the user is added leaves the object in the bucket of its old role, where
	 * removeUser(ResponsiveUserInfoImpl) no longer looks.
	 */
	public int getUserroleid() {
		return userroleid;
	}
	public void setUserroleid(int userroleid) {
		this.userroleid = userroleid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public boolean isIsread() {
		return isread;
	}
	 
	public void setIsread(boolean isread) {
		this.isread = isread;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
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
