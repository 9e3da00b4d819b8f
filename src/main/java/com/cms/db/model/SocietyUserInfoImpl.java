/*
 * Maps one society membership row, a pair of society and user, to a Java object and builds its
 * CREATE TABLE text. The table's primary key is the pair (societyid, userid), so one user has at
 * most one row per society. position, head, name and sex have no column and are filled only in
 * memory. getUpgradeTableSql returns null for every version pair.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SocietyUserInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME					= "societyuser";

	public static final String COLUMN_SOCIETY_ID			= "societyid";
	public static final String COLUMN_USER_ID				= "userid";
	public static final String COLUMN_USER_TYPE				= "usertype";
	public static final String COLUMN_USERSTATE				= "userstate";
	public static final String COLUMN_UPDATETIME			= "updatetime";
	/**
	 * This column name is mixed case, unlike the other column names in this class.
	 */
	public static final String COLUMN_ISNOTREPLY			= "isNotreply";
	
	private int societyid;
	private int userid;
	private int usertype;
	private int userstate;
	private String updatetime;
	private int isNotreply;
	/**
	 * position, head, sex and name are not part of the table.
	 */
	private String position;
	private String head;
	private int sex;

	private String name;
	
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// No PRIMARY KEY appears on this column, because the key is declared over two columns
		// further down.
		sqlBuilder.append(String.format("%s INTEGER", COLUMN_SOCIETY_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USER_TYPE));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USERSTATE));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISNOTREPLY));
		// The composite key rejects a second row with the same society and user. For example, (3,
		// 7) and (3, 8) can coexist, but a second (3, 7) cannot.
		sqlBuilder.append(String.format(",primary key (%s,%s)", COLUMN_SOCIETY_ID, COLUMN_USER_ID));
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}
	
	/**
	 * Both arguments are ignored, and null is returned for every version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	public int getSocietyid() {
		return societyid;
	}

	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getUserstate() {
		return userstate;
	}

	public void setUserstate(int userstate) {
		this.userstate = userstate;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsNotreply() {
		return isNotreply;
	}

	public void setIsNotreply(int isNotreply) {
		this.isNotreply = isNotreply;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
