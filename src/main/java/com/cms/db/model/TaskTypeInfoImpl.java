/*
 * Describes one tasktypes row made of an id and a name. getCreateTableSql builds "CREATE TABLE
 * tasktypes (id INTEGER PRIMARY KEY,name TEXT)" from the constants, and getUpgradeTableSql returns
 * null for any versions.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 任务类型
 */
public class TaskTypeInfoImpl implements Serializable {


	/**
	 * A fixed serialVersionUID lets streams written before compatible field changes still be read.
	 */
	private static final long serialVersionUID = 8860012684120414328L;
	
	public static final String TABLE_NAME = "tasktypes";
	public static final String COLUMN_TYPE_ID = "id";
	public static final String COLUMN_TYPE_NAME = "name";

	private int typeId;
	private String typeName;

	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_TYPE_ID));
		builder.append(String.format(",%s TEXT", COLUMN_TYPE_NAME));
		builder.append(")");
		return builder.toString();
	}

	/**
	 * No version pair yields SQL, so this table never changes during an upgrade.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	
	public int getTypeId() {
		return typeId;
	}
	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String name) {
		this.typeName = name;
	}
}
