/*
 * Holds one section group as plain fields and supplies the DDL for its table. The COLUMN_
 * constants and getCreateTableSql are the only link to storage; no code here reads or writes rows.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the corporateservicegroup table (a group of sections); isdel is stored in the column del.
 */
public class CorporateServiceGroupImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "corporateservicegroup";
	public static final String COLUMN_GROUPID = "groupid";
	public static final String COLUMN_GROUPNAME = "groupname";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_DEL = "del";

	/**
	 * Builds "CREATE TABLE corporateservicegroup (groupid INTEGER PRIMARY KEY,groupname
	 * VARCHAR(50),sort INTEGER,updatetime VARCHAR(30),del INTEGER)".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_GROUPID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_GROUPNAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_SORT).append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_DEL).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for any pair of versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private int groupId;
	private String groupName;
	/**
	 * sort is stored as INTEGER, so ordering by it compares numbers. updatetime is VARCHAR(30) and
	 * compares as text.
	 */
	private int sort;
	private String updatetime;
	/**
	 * No COLUMN_ISDEL constant exists, so table code for this flag has to use COLUMN_DEL.
	 */
	private int isdel;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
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

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}
}
