/*
 * Holds one tag as plain fields and supplies the DDL for its table; no code here reads or writes
 * rows.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the tag table: a tag the user defined.
 */
public class CustomTagInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "tag";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * Builds "CREATE TABLE tag (id INTEGER PRIMARY KEY,name VARCHAR(50),client INTEGER)". name
	 * carries no unique constraint, so two tags may share a name.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_NAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for any pair of versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Holds 0 on a new object until it is set.
	 */
	private int id;
	private String name;
	private int client;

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

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
}
