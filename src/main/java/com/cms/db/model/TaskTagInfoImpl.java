/*
 * Describes one tasktag row linking a tag to a task, with the table and column names held as
 * constants. getCreateTableSql builds the CREATE statement from those constants, and the bean
 * fields hold a single row's values.
 */
package com.cms.db.model;

import java.io.Serializable;

public class TaskTagInfoImpl implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "tasktag";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_TASKID = "taskid";
	public static final String COLUMN_TAGID = "tagid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CLIENT = "client";

	private int id;
	private int userid;
	private long taskid;
	private int tagid;
	private String name;
	private int client;

	/**
	 * Produces "CREATE TABLE tasktag (id INTEGER PRIMARY KEY,userid INTEGER,taskid INTEGER,tagid
	 * INTEGER,name TEXT,client INTEGER NULL)". taskid goes into an INTEGER column, though the
	 * field is a long.
	 */
	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_USERID));
		builder.append(String.format(",%s INTEGER", COLUMN_TASKID));
		builder.append(String.format(",%s INTEGER", COLUMN_TAGID));
		builder.append(String.format(",%s TEXT", COLUMN_NAME));
		builder.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Returns null for every pair of versions, so no upgrade statement is ever produced for this
	 * table.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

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
	
	public int getTagId() {
		return tagid;
	}

	public void setTagId(int tagid) {
		this.tagid = tagid;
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
