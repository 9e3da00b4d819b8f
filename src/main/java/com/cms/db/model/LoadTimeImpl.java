/*
 * Stores a minimum and a maximum time for each data type in the loadtimes table. Because type is
 * the primary key, there is one row per type; the chat type uses the value 4. Both times are kept
 * as strings.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 记录最大和最小的time
 * 
 */
public class LoadTimeImpl implements Serializable {

	private static final long serialVersionUID = -3131110128054077301L;
	public static final String TABLE_NAME = "loadtimes";
	public static final String COLUMN_TYPE_ID = "type";
	public static final String COLUMN_MIN_TIME = "mintime";
	public static final String COLUMN_MAX_TIME = "maxtime";
	//会话
	public static int TYPE_CHAT = 4;


	/**
	 * 表创建语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {

		String CREATE_DRAFT_TABLE = String.format("CREATE TABLE %s (",
				TABLE_NAME);
		// type is the primary key, so a second row for the same type, such as 4, conflicts with
		// the first. mintime and maxtime are VARCHAR(20) text, so they compare as strings rather
		// than as numbers.
		CREATE_DRAFT_TABLE += String.format("%s INTEGER PRIMARY KEY",
				COLUMN_TYPE_ID);
		CREATE_DRAFT_TABLE += String.format(",%s VARCHAR(20)", COLUMN_MIN_TIME);
		CREATE_DRAFT_TABLE += String.format(",%s  VARCHAR(20)",
				COLUMN_MAX_TIME);
		CREATE_DRAFT_TABLE += ")";
		return CREATE_DRAFT_TABLE;
	}

	/**
	 * 数据库升级，对表做的更改操作语句
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		// null is returned for every version pair, so the table is never altered after creation.
		return null;
	}

	/**
	 * 会话 为4
	 */
	private int type;
	/**
	 * 最小时间
	 */
	private String mintime;
	/**
	 * 最大时间
	 */
	private String maxtime;
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMintime() {
		return mintime;
	}
	public void setMintime(String mintime) {
		this.mintime = mintime;
	}
	public String getMaxtime() {
		return maxtime;
	}
	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	
}
