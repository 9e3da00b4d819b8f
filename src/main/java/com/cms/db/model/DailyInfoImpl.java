/*
 * Describes one daily report row. String constants name the dailies table and its columns. The
 * static builders produce the SQL that creates the table or extends one made at an older version,
 * and each instance carries one row's values through getters and setters. The create and upgrade
 * statements read the same column constants, so renaming a constant changes both at once.
 * dailyCount has no column in the table built here and lives only in memory.
 */
package com.cms.db.model;

import java.io.Serializable;

public class DailyInfoImpl implements Serializable  {
	/**
	 * Every SQL string built below takes the table name from here.
	 */
	public static final String TABLE_NAME = "dailies";
	
	public static final String COLUMN_DAILY_ID ="id";
	public static final String COLUMN_USER_ID ="userid";
	public static final String COLUMN_COMMENT_USER_ID ="commentuserid";
	public static final String COLUMN_DAILY_DATE ="dailydate";
	public static final String COLUMN_CREATE_TIME="createtime";
	/**
	 * Its stored name, dailytypeid, is the same string as the type id column of DailyTypeImpl.
	 */
	public static final String COLUMN_DAILY_TYPE ="dailytypeid";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_iscollect = "iscollect";
	public static final String COLUMN_attids = "attids";
	
	
	
	private static final long serialVersionUID = 1L;  

	/**
	 * 日报种类
	 */
	private int type;
	
	/**
	 * 创建时间
	 */
	private String createTime;
	
	private String dailyDate;
	
	private int client;
	
	private int iscollect;
	
	private String content;
	
	/**
	 * Held as a long, although the id column is declared INTEGER.
	 */
	private long dailyId;
	
	private int userId;
	
	private int commentUserId;
	
	private int dailyCount;
	
	
	/**
	 * Appends each column in a fixed order, which becomes the table's column order: id INTEGER
	 * PRIMARY KEY, userid, commentuserid, dailydate, createtime, dailytypeid, content, iscollect,
	 * attids, then client INTEGER NULL last. That order is not the order in which the constants
	 * are declared.
	 */
	public static String getCreateTableSql()
	{
		String sql = "";
		
		sql = String.format("CREATE TABLE %s (", TABLE_NAME);
		sql += String.format("%s INTEGER PRIMARY KEY", COLUMN_DAILY_ID)
				+ String.format(", %s INTEGER", COLUMN_USER_ID)
				+ String.format(", %s INTEGER", COLUMN_COMMENT_USER_ID)
				+ String.format(", %s VARCHAR(20)", COLUMN_DAILY_DATE)
				+ String.format(", %s VARCHAR(20)", COLUMN_CREATE_TIME)
				+ String.format(", %s INTEGER", COLUMN_DAILY_TYPE)
				+ String.format(", %s TEXT", COLUMN_CONTENT)
				+ String.format(", %s INTEGER", COLUMN_iscollect)
				+ String.format(", %s TEXT", COLUMN_attids)
				+ String.format(", %s INTEGER NULL", COLUMN_CLIENT);
		sql += ")";
		return sql;
	}
	
	/**
	 * Adds iscollect when oldVersion is below 63 (for example 62), and also attids when it is
	 * below 56. From 63 up it returns null. newVersion is not read.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		String sql = "";
		if (oldVersion<63)
		{
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;",TABLE_NAME,COLUMN_iscollect)
					;
		}
		if (oldVersion<56)
		{
			sql += String.format("ALTER TABLE %s ADD %s TEXT;",TABLE_NAME,COLUMN_attids)
					;
		}

		
		// When both steps apply, the result holds two statements, each ended by a semicolon, with
		// iscollect first. An empty string becomes null, so callers must check for null before
		// running the result.
		return sql.length() == 0 ? null : sql;
	}

	
	
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	public long getDailyId() {
		return dailyId;
	}

	public void setDailyId(long id) {
		this.dailyId = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDailyDate() {
		return dailyDate;
	}

	public void setDailyDate(String dailyDate) {
		this.dailyDate = dailyDate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getDailyCount() {
		return dailyCount;
	}

	public void setDailyCount(int dailyCount) {
		this.dailyCount = dailyCount;
	}

	public int getCommentUserId() {
		return commentUserId;
	}

	public void setCommentUserId(int commentUserId) {
		this.commentUserId = commentUserId;
	}
	
	/**
	 * Public as well as reachable through the getter and setter below, so it can be changed
	 * without going through the setter.
	 */
	public String attids;
	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}
	

}
