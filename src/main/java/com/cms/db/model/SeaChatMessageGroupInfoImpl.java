/*
 * Models one message group and builds the SQL that creates and upgrades its seachatmessagegroup
 * table. Each group has a creator, name, avatar, deletion flag, create and update times, root id
 * and member count. Fields are public with no accessors. groupUsers holds the group's members as
 * SeaChatMessageGroupUserInfoImpl objects and has no column in the table.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaChatMessageGroupInfoImpl implements Serializable {
	public static final String TABLE_NAME = "seachatmessagegroup";
	public static final String COLUMN_messagegroupid = "messagegroupid";
	public static final String COLUMN_createuserid = "createuserid";
	public static final String COLUMN_messagegroupname = "messagegroupname";
	public static final String COLUMN_avatar = "avatar";
	public static final String COLUMN_isdelete = "isdelete";
	public static final String COLUMN_createtime = "createtime";
	public static final String COLUMN_updatetime = "updatetime";
	public static final String COLUMN_rootid = "rootid";
	public static final String COLUMN_usernums = "usernums";
	 
	
	private static final long serialVersionUID = -8315869013780639718L;

	public static String getCreateTableSql() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (");
		// messagegroupid is the INTEGER PRIMARY KEY. rootid and usernums come last; these are the
		// columns getUpgradeTableSql adds to older tables.
		createTableSql
				.append(" ").append(COLUMN_messagegroupid).append(" INTEGER PRIMARY KEY")
				.append(",").append(COLUMN_createuserid).append(" INTEGER")
				.append(",").append(COLUMN_messagegroupname).append(" text")
				.append(",").append(COLUMN_avatar).append(" text")
				.append(",").append(COLUMN_isdelete).append(" INTEGER")
				.append(",").append(COLUMN_createtime).append(" VARCHAR(25)")
				.append(",").append(COLUMN_updatetime).append(" VARCHAR(25)")
				.append(",").append(COLUMN_rootid).append(" INTEGER")
				.append(",").append(COLUMN_usernums).append(" INTEGER")
				;
		createTableSql.append(")");
		return createTableSql.toString();
	}

	/**
	 * Returns one ALTER statement for each branch that matches, joined by ';'. An old version of
	 * 26 yields rootid and usernums, 27 to 39 yield only usernums, and 40 or higher yields null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = "";
		// The two checks are separate ifs, so a table below version 27 gets both ALTERs, rootid
		// first, in the order the columns were introduced.
		if (oldVersion < 27) {
			sql += "ALTER TABLE " + TABLE_NAME
					+ " ADD "+ COLUMN_rootid+" INTEGER;";
		}
		if(oldVersion < 40){
			sql += "ALTER TABLE " + TABLE_NAME
					+ " ADD "+ COLUMN_usernums+" INTEGER;";
		}
		return sql.length() == 0 ? null : sql;
	}

	public int messagegroupid;
	public int createuserid;
	public String messagegroupname;
	public String avatar;
	public int isdelete;
	public String createtime;
	public String updatetime;
	public int rootid;
	public int usernums;
	/**
	 * Starts as an empty list, so members can be added straight away without a null check.
	 */
	public List<SeaChatMessageGroupUserInfoImpl> groupUsers=new ArrayList<SeaChatMessageGroupUserInfoImpl>();
}
