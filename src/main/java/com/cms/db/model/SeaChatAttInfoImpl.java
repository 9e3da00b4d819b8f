/*
 * Holds one attachment record as public fields with no accessors and builds the SQL that creates
 * its seachatatts table. The upgrade method returns null for every version pair.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SeaChatAttInfoImpl implements Serializable {
	public static final String TABLE_NAME = "seachatatts";
	public static final String COLUMN_id = "attid";
	public static final String COLUMN_userid = "userid";
	public static final String COLUMN_createTime = "createtime";
	public static final String COLUMN_attachmentname = "attachmentname";
	public static final String COLUMN_attachmentfileext = "attachmentfileext";
	public static final String COLUMN_attachmentfileId = "attachmentfileId";
	public static final String COLUMN_attachmentsize = "attachmentsize";	
	public static final String COLUMN_attachmentcontenttype = "attachmentcontenttype";
	public static final String COLUMN_attachmentorigin = "attachmentorigin";
 
	public static final String COLUMN_Client = "client";
	private static final long serialVersionUID = -8315869013780639718L;

	public static String getCreateTableSql() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (");
		// The table's column order follows this chain, not the order of the constants. client
		// comes right after attachmentfileId, before attachmentcontenttype.
		createTableSql
				.append(" ").append(COLUMN_id).append(" INTEGER PRIMARY KEY")
				.append(",").append(COLUMN_userid).append(" INTEGER")
				.append(",").append(COLUMN_createTime).append(" VARCHAR(25)")
				.append(",").append(COLUMN_attachmentname).append(" text")
				.append(",").append(COLUMN_attachmentfileext).append(" VARCHAR(25)")
				.append(",").append(COLUMN_attachmentfileId).append(" VARCHAR(32)")
				.append(",").append(COLUMN_Client).append(" INTEGER")
				.append(",").append(COLUMN_attachmentcontenttype).append(" VARCHAR(100)")
				.append(",").append(COLUMN_attachmentorigin).append(" INTEGER")
				.append(",").append(COLUMN_attachmentsize).append(" INTEGER")
				;
		createTableSql.append(")");
		return createTableSql.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * attid maps to the attid column, which is the INTEGER PRIMARY KEY.
	 */
	public int attid;
	public int userid;
	public String createtime;
	public String attachmentname;
	public String attachmentfileext;
	public String attachmentfileId;
	/**
	 * attachmentsize is a long stored in an INTEGER column, and attachmentfileId is a string in a
	 * VARCHAR(32) column.
	 */
	public long attachmentsize;
	public String attachmentcontenttype;
	public int attachmentorigin;
	public int client;
	 
}
