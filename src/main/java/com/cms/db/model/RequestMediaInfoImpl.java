/*
 * Models one media item of a request. The constants name the requestmedia table and its eleven
 * columns, and getCreateTableSql builds the CREATE TABLE statement from them. The private fields
 * and accessors carry one row, one field per column. Unlike the other models here, it does not
 * implement Serializable and declares no serialVersionUID.
 */
package com.cms.db.model;

public class RequestMediaInfoImpl {

	public final static String TABLE_NAME = "requestmedia";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_USER_ID = "userid";
	public final static String COLUMN_REQUEST_ID = "requestid";
	public final static String COLUMN_MEDIA_TYPE = "mediatype";
	public final static String COLUMN_MEDIA_PATH = "mediapath";
	public final static String COLUMN_TIME_LENGTH = "timelength";
	public final static String COLUMN_CREATE_TIME = "createtime";
	public final static String COLUMN_UPDATE_TIME = "updatetime";
	public final static String COLUMN_FILE_NAME = "filename";
	public final static String COLUMN_FILE_EXT = "fileext";
	public final static String COLUMN_CLIENT = "client";

	/**
	 * The column order differs from the order of the constants: updatetime follows fileext, so the
	 * statement ends "...,filename VARCHAR(120),fileext VARCHAR(10),updatetime VARCHAR(20),client
	 * INTEGER NULL)". Reading rows by column name is unaffected, but reading by position must
	 * follow this order.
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
	 * Always returns null, so upgrades leave this table as it was first created.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		return sql;
	}

	private int id;

	private int userid;

	private long requestid;

	/**
	 * mediatype and timelength are plain ints that this class stores without interpreting; each
	 * reads 0 until set.
	 */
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
