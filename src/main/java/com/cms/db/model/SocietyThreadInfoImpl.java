/*
 * Maps one row of the societythread table to a Java object and builds its CREATE TABLE text, with
 * threadid as the primary key. The stored columns cover title, author, counts, flags, contents,
 * attachment ids, client and a newnums count. userName, userHead and sex are extras with no
 * column, filled only in memory. getUpgradeTableSql returns null for every version pair, so the
 * table's shape comes only from getCreateTableSql.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SocietyThreadInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME					= "societythread";

	public static final String COLUMN_THREAD_ID				= "threadid";
	public static final String COLUMN_SOCIETY_ID			= "societyid";
	public static final String COLUMN_TITLE					= "title";
	public static final String COLUMN_USER_ID				= "userid";
	public static final String COLUMN_CREATETIME			= "createtime";
	public static final String COLUMN_ISTOP					= "istop";
	public static final String COLUMN_LOOKNUM				= "looknum";
	public static final String COLUMN_POSTNUM				= "postnum";
	public static final String COLUMN_LASTPOSTMAN			= "lastpostman";
	public static final String COLUMN_UPDATETIME			= "updatetime";
	public static final String COLUMN_ISDEL					= "isdel";
	public static final String COLUMN_ISVOTE				= "isvote";
	/**
	 * Thread contents and attachment ids are stored in this table as well, in TEXT columns, next
	 * to the title.
	 */
	public static final String COLUMN_CONTENTS				= "contents";
	public static final String COLUMN_ATTIDS				= "attids";
	public static final String COLUMN_CLIENT				= "client";
	
	/**
	 * The column is newnums, while the field and its accessors use newNums.
	 */
	public static final String COLUMN_NEWNUM				= "newnums";

	/**
	 * threadid is held as a long here, whereas SocietyPostInfoImpl and SocietyVoteInfoImpl hold
	 * their threadid as an int. Copying an id above the int range into those classes would need a
	 * narrowing cast.
	 */
	private long threadid;
	private int societyid;
	private String title;
	private int userid;
	private String createtime;
	private int istop;
	private int looknum;
	private int postnum;
	private int lastpostman;
	private String updatetime;
	private int client;
	/**
	 * isDelete is the field for the isdel column; its name differs from the column's.
	 */
	private int isDelete;
	private String attids;
	private String contents;
	private int isvote;
	private int newNums;
	/**
	 * userName, userHead and sex have no column in this table.
	 */
	private String userName ;
	private String userHead ;
	private int sex;
	
	/**
	 * The value 1, an int like istop. getIstop returns the raw stored int, so any comparison with
	 * this constant is made by callers.
	 */
	public static final int TOP = 1;

	
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// threadid is the sole primary key; societyid is a plain INTEGER.
		sqlBuilder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_THREAD_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_SOCIETY_ID));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_TITLE));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_CREATETIME));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISTOP));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_LOOKNUM));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_POSTNUM));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_LASTPOSTMAN));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISDEL));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISVOTE));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_CONTENTS));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_ATTIDS));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_CLIENT));
		// newnums is the last column, so it follows client in the column order.
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_NEWNUM));
		
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}
	
	
	/**
	 * Both arguments are ignored, and null is returned for every version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}


	public long getThreadid() {
		return threadid;
	}
	public void setThreadid(long threadid) {
		this.threadid = threadid;
	}
	public int getSocietyid() {
		return societyid;
	}
	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getIstop() {
		return istop;
	}
	public void setIstop(int istop) {
		this.istop = istop;
	}
	public int getLooknum() {
		return looknum;
	}
	public void setLooknum(int looknum) {
		this.looknum = looknum;
	}
	public int getPostnum() {
		return postnum;
	}
	public void setPostnum(int postnum) {
		this.postnum = postnum;
	}
	public int getLastpostman() {
		return lastpostman;
	}
	public void setLastpostman(int lastpostman) {
		this.lastpostman = lastpostman;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUserHead() {
		return userHead;
	}
	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public int getIsDelete() {
		return isDelete;
	}


	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}


	public int getClient() {
		return client;
	}


	public void setClient(int client) {
		this.client = client;
	}


	public String getAttids() {
		return attids;
	}


	public void setAttids(String attids) {
		this.attids = attids;
	}


	public String getContents() {
		return contents;
	}


	public void setContents(String contents) {
		this.contents = contents;
	}


	public int getIsvote() {
		return isvote;
	}


	public void setIsvote(int isvote) {
		this.isvote = isvote;
	}


	public int getNewNums() {
		return newNums;
	}


	public void setNewNums(int newNums) {
		this.newNums = newNums;
	}


	public int getSex() {
		return sex;
	}


	public void setSex(int sex) {
		this.sex = sex;
	}
}
