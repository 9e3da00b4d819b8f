/*
 * Defines the "assemblymedia" table and carries one media row as a plain bean. Each field pairs
 * with a column constant and a getter/setter. userid and requestid tie the media item to a user
 * and a request. getUpgradeTableSql returns null for every version pair.
 */
package com.cms.db.model;

public class AssemblyMediaInfoImpl {

	public static final String TABLE_NAME = "assemblymedia";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_REQUEST_ID = "requestid";
	public static final String COLUMN_MEDIA_TYPE = "mediatype";
	public static final String COLUMN_MEDIA_PATH = "mediapath";
	public static final String COLUMN_TIME_LENGTH = "timelength";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_FILE_NAME = "filename";
	public static final String COLUMN_FILE_EXT = "fileext";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * Types are fixed per column: filename is capped at VARCHAR(120), fileext at VARCHAR(10), and
	 * time values are VARCHAR(20) strings. client is the only column declared NULL-able.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s INTEGER", COLUMN_REQUEST_ID)
				+ String.format(",%s INTEGER", COLUMN_MEDIA_TYPE)
				+ String.format(",%s TEXT", COLUMN_MEDIA_PATH)
				+ String.format(",%s INTEGER", COLUMN_TIME_LENGTH)
				+ String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME)
				+ String.format(",%s VARCHAR(120)", COLUMN_FILE_NAME)
				+ String.format(",%s VARCHAR(10)", COLUMN_FILE_EXT)
				+ String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	/**
	 * Returns null whatever the versions are, so a caller running upgrades must skip this table on
	 * null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	/**
	 * The row id is an int, while requestid is a long so it can hold the long ids used by
	 * AssemblyInfoImpl.
	 */
	private int id;
	private int userid;
	private long requestid;
	private int mediatype;
	private String mediapath;
	private int timelength;
	private String createtime;
	private String filename;
	private String fileext;
	private String updatetime;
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

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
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
