/*
 * Defines the taskatt table and carries one task attachment row. getCreateTableSql joins the
 * column constants into a CREATE TABLE statement. The fields with their accessors carry the row
 * plus two display fields that have no column.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the taskatt table (an attachment of a task); userName and avatar come from the users table.
 */
public class TaskAttachmentInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "taskatt";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_FILEEXT = "fileext";
	public static final String COLUMN_FILEID = "fileid";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_TASKID = "taskid";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * The result starts "CREATE TABLE taskatt (createtime VARCHAR(30),fileext VARCHAR(50),fileid
	 * VARCHAR(50),id INTEGER PRIMARY KEY," and ends with ")". Each column after the first gets a
	 * leading comma.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_CREATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_FILEEXT).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_FILEID).append(" VARCHAR(50)");
		// id is the key, so one id maps to at most one attachment row.
		sb.append(",").append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_NAME).append(" VARCHAR(50)");
		// path is declared VARCHAR(300), wider than the 50 given to name, fileid and fileext.
		sb.append(",").append(COLUMN_PATH).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_TASKID).append(" INTEGER");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Ignores both version numbers and returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * createTime is kept as text, as its VARCHAR(30) column declares; nothing here parses it.
	 */
	private String createTime;
	private String fileExt;
	/**
	 * fileId is a string rather than a number, matching its VARCHAR(50) column.
	 */
	private String fileId;
	private int id;
	private String name;
	private String path;
	/**
	 * taskId is a long while id and userId are ints; the taskid column is declared INTEGER like
	 * the others.
	 */
	private long taskId;
	private int userId;
	private int client;
	private String userName;
	private String avatar;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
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
}
