/*
 * Represents a row of the groups table: a named, sortable group with a user id and a deletion
 * flag. The class also builds the CREATE TABLE statement for that table. getUpgradeTableSql
 * returns null for every version pair, so this table never gets a migration statement. Accessor
 * names do not always follow the field or column names, so check them before mapping a cursor.
 */
package com.cms.db.model;

import java.io.Serializable;

public class GroupInfoImpl implements Serializable {
	public static final String TABLE_NAME = "groups";
	public static final String COLUMN_GROUP_ID = "groupid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_GROUP_NAME = "groupname";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_IS_DEL = "del";

	/**
	 * 列表的创建表创建语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {

		// A StringBuilder assembles the statement. A space comes before the first column and a
		// comma before every later one, which keeps the column list well formed.
		StringBuilder CREATE_GROUP_TABLE = new StringBuilder();
		CREATE_GROUP_TABLE.append("CREATE TABLE ").append(TABLE_NAME)
				.append(" (");
		CREATE_GROUP_TABLE.append(" ").append(COLUMN_GROUP_ID)
				.append(" INTEGER PRIMARY KEY");
		CREATE_GROUP_TABLE.append(",").append(COLUMN_USER_ID)
				.append(" INTEGER");
		CREATE_GROUP_TABLE.append(",").append(COLUMN_GROUP_NAME)
				.append(" VARCHAR(50)");
		CREATE_GROUP_TABLE.append(",").append(COLUMN_SORT).append(" INTEGER");
		// updatetime and del are the only columns that are declared NULL explicitly.
		CREATE_GROUP_TABLE.append(",").append(COLUMN_UPDATE_TIME)
				.append(" VARCHAR(20) NULL");
		CREATE_GROUP_TABLE.append(",").append(COLUMN_IS_DEL)
				.append(" INTEGER NULL");

		CREATE_GROUP_TABLE.append(")");
		return CREATE_GROUP_TABLE.toString();
	}

	/**
	 * 数据库升级，对表做的更改操作语句
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {

		return null;
	}

	/**
	 * 分组id
	 */
	private int groupId;
	/**
	 * 用户Id
	 */
	private int userId;
	/**
	 * 分组名称
	 */
	private String groupName;
	/**
	 * 排序
	 */
	private int sort;
	/**
	 * 更新时间
	 */
	private String updatetime;

	/**
	 * 是否被删除
	 */
	private int isdel;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * The updatetime field is read and written through getUpdateTime and setUpdateTime, with a
	 * capital T.
	 */
	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsDel() {
		return isdel;
	}

	/**
	 * The del column maps to the isdel field through this pair. The assignment needs no "this."
	 * because the parameter isDel differs in case from the field isdel.
	 */
	public void setIsDel(int isDel) {
		isdel = isDel;
	}
}
