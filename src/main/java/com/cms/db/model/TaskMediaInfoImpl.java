/*
 * Models one media attachment of a task and the "taskmedia" table that stores it. The constants
 * name the columns, getCreateTableSql builds the table from them, and the private fields with
 * their accessors carry one row's values.
 */
package com.cms.db.model;

public class TaskMediaInfoImpl {
	public static final String TABLE_NAME = "taskmedia";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_TASK_ID = "taskid";
	public static final String COLUMN_MEDIA_TYPE = "mediatype";
	public static final String COLUMN_MEDIA_PATH = "mediapath";
	public static final String COLUMN_TIME_LENGTH = "timelength";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_FILE_NAME = "filename";
	public static final String COLUMN_FILE_EXT = "fileext";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * Builds the columns in constant order, starting with id INTEGER PRIMARY KEY. No column gets a
	 * default, and client is the only one declared NULL.
	 */
	public static String getCreateTableSql() {
		String createSql = String.format("CREATE TABLE %s (", TABLE_NAME);
		createSql += String.format("%s INTEGER PRIMARY KEY", COLUMN_ID);
		createSql += String.format(",%s INTEGER", COLUMN_USER_ID);
		createSql += String.format(",%s INTEGER", COLUMN_TASK_ID);
		createSql += String.format(",%s INTEGER", COLUMN_MEDIA_TYPE);
		createSql += String.format(",%s TEXT", COLUMN_MEDIA_PATH);
		createSql += String.format(",%s INTEGER", COLUMN_TIME_LENGTH);
		createSql += String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME);
		createSql += String.format(",%s VARCHAR(120)", COLUMN_FILE_NAME);
		createSql += String.format(",%s VARCHAR(10)", COLUMN_FILE_EXT);
		createSql += String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME);
		createSql += String.format(",%s INTEGER NULL", COLUMN_CLIENT);
		createSql += ")";
		return createSql;
	}

	/**
	 * Returns null for any pair of versions, so this table is never altered on upgrade. newVerion
	 * is not read.
	 */
	public static String getUpgradeTableSql(int oldVerion, int newVerion) {
		String upgradeSql = null;

		return upgradeSql;
	}

	/**
	 * Paired with the id column, the table's primary key.
	 */
	private int id;

	private int userid;

	/**
	 * Held as a long while the taskid column is declared INTEGER.
	 */
	private long taskid;

	private int mediatype;

	private String mediapath;
	
	private int timelength;
	
	private String createtime;

	private String filename;

	private String fileext;

	private String updatetime;

	/**
	 * Mirrors the nullable client column; an unset value reads as 0 here.
	 */
	private int client;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public long getTaskId() {
		return taskid;
	}

	public void setTaskId(long taskid) {
		this.taskid = taskid;
	}

	public int getMediaType() {
		return mediatype;
	}

	public void setMediaType(int mediatype) {
		this.mediatype = mediatype;
	}

	public String getMediaPath() {
		return mediapath;
	}

	public void setMediaPath(String mediapath) {
		this.mediapath = mediapath;
	}

	public int getTimeLength() {
		return timelength;
	}

	public void setTimeLength(int timelength) {
		this.timelength = timelength;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public String getFileExt() {
		return fileext;
	}

	public void setFileExt(String fileext) {
		this.fileext = fileext;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
}
