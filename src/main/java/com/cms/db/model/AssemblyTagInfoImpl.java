/*
 * Defines the "assemblytag" table linking a request id to a tag id and name, and carries one such
 * row as a plain bean. getUpgradeTableSql returns null for every version pair.
 */
package com.cms.db.model;

import java.io.Serializable;

public class AssemblyTagInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "assemblytag";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_REQUESTID = "requestid";
	public static final String COLUMN_TAGID = "tagid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * Only id is the primary key. requestid and tagid are plain INTEGER columns, and name is TEXT;
	 * client may be NULL.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_USERID)
				+ String.format(",%s INTEGER", COLUMN_REQUESTID)
				+ String.format(",%s INTEGER", COLUMN_TAGID)
				+ String.format(",%s TEXT", COLUMN_NAME)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	/**
	 * Returns null whatever the versions are, so callers must skip this table when running
	 * upgrades.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	private int id;
	private int userid;
	/**
	 * A long, like the request ids of the other row types here, so it can hold AssemblyInfoImpl
	 * ids.
	 */
	private long requestid;
	private int tagid;
	private String name;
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

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestId) {
		this.requestid = requestId;
	}

	public int getTagId() {
		return tagid;
	}

	public void setTagId(int tagId) {
		this.tagid = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

}
