/*
 * Maps one row of the subjecttag table, which links a tag (tagid and its name) to an object id and
 * a user, with a client value. getCreateTableSql builds the table from the column constants and
 * getUpgradeTableSql reports no changes for any version; the instance members are plain accessors.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 
 * @Description: 主题标签表
 */
public class SubjectTagInfoImpl implements Serializable
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "subjecttag";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_OBJECTID = "objectid";
	public static final String COLUMN_TAGID = "tagid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_CLIENT = "client";
	/**
	 * id is the INTEGER PRIMARY KEY; client is the only column marked NULL, and no column has a
	 * default.
	 */
	public static String getCreateTableSql()
	{
		String sql = null;
		sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_USERID)
				+ String.format(",%s INTEGER", COLUMN_OBJECTID)
				+ String.format(",%s INTEGER", COLUMN_TAGID)
				+ String.format(",%s TEXT", COLUMN_NAME)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT)
				+ ")";
		return sql;
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		// Null for every version pair, so the table keeps the layout built by getCreateTableSql.
		return null;
	}

	private int id;
	private int userid;
	/**
	 * A long, unlike the int id, userid and tagid fields.
	 */
	private long objectid;
	private int tagid;
	private String name;
	private int client;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/* 获得用户ID */

	public int getUserId()
	{
		return userid;
	}

	/* 设置用户ID */
	public void setUserId(int userid)
	{
		this.userid = userid;
	}
	
	/* 获得对象ID */

	public long getObjectid()
	{
		return objectid;
	}

	/* 设置对象ID */
	public void setObjectid(long objectid)
	{
		this.objectid = objectid;
	}
	
	/* 获得标签ID */

	public int getTagId()
	{
		return tagid;
	}

	/* 设置标签ID */
	public void setTagId(int tagid)
	{
		this.tagid = tagid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	/* 获得来源 */

	public int getClient()
	{
		return client;
	}
	
	/* 设置来源 */
	public void setClient(int client)
	{
		this.client = client;
	}
}
