/*
 * Describes one stored attachment of a request. The constants name the requestatt table and its
 * nine columns, and getCreateTableSql builds the CREATE TABLE statement from those same constants.
 * The instance fields and their accessors carry one row's values. userName and avatar have no
 * column in that statement, so they travel with the object but are not part of the table.
 */
package com.cms.db.model;

import java.io.Serializable;

public class RequestAttachmentInfoImpl implements Serializable {
	public final static String TABLE_NAME = "requestatt";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_REQUEST_ID = "requestid";
	public final static String COLUMN_USER_ID = "userid";
	public final static String COLUMN_CREATE_TIME = "createtime";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_FILE_EXT = "fileext";
	public final static String COLUMN_FILE_ID = "fileid";
	public final static String COLUMN_PATH = "path";
	public final static String COLUMN_CLIENT = "client";

	private static final long serialVersionUID = 1L;

	/**
	 * Joins one fragment per column, each after the first led by a comma, giving "CREATE TABLE
	 * requestatt (id INTEGER PRIMARY KEY,requestid INTEGER,userid INTEGER,...,path TEXT,client
	 * INTEGER NULL)" with no trailing semicolon. A new column needs both a constant and a fragment
	 * here.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_REQUEST_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME)
				+ String.format(",%s VARCHAR(100)", COLUMN_NAME)
				+ String.format(",%s VARCHAR(10)", COLUMN_FILE_EXT)
				+ String.format(",%s VARCHAR(100)", COLUMN_FILE_ID)
				+ String.format(",%s TEXT", COLUMN_PATH)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	/**
	 * Returns null for every pair of versions, so an upgrade never alters this table. A column
	 * added to getCreateTableSql therefore reaches only newly created tables.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	private int id;

	private long requestid;

	private int userid;

	/**
	 * Kept as a string to match the VARCHAR(20) createtime column; nothing here parses or checks
	 * its format.
	 */
	private String createtime;

	private String name;

	private String fileext;
	
	private String fileid;

	private String path;
	
	private String userName;
	
	private String avatar;
	
	private int client;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileExt() {
		return fileext;
	}

	public void setFileExt(String fileext) {
		this.fileext = fileext;
	}

	public String getFileId() {
		return fileid;
	}

	public void setFileId(String fileid) {
		this.fileid = fileid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

}
