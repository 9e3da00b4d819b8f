/*
 * Holds one row of the requesttag table, which pairs a request id and a user id with a tag id and
 * a tag name, and builds that table's create statement. getUpgradeTableSql returns null for every
 * version, so no schema change is defined for this table. The fields are plain state behind
 * getters and setters. equals and hashCode are Object's.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 服务号标签信息
 **/

public class RequestTagInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "requesttag";

    /**
     * id主键ID
     */
    public static final String COLUMN_ID = "id";

    /**
     * 服务号ID
     */
    public static final String COLUMN_REQUESTID = "requestid";

    /**
     * 用户ID
     */
    public static final String COLUMN_USERID = "userid";

    /**
     * 标签ID
     */
    public static final String COLUMN_TAGID = "tagid";

    /**
     * 标签名
     */
    public static final String COLUMN_NAME = "name";

    /**
     * 客户端
     */
    public static final String COLUMN_CLIENT = "client";


    /**
     * Maps to the id INTEGER PRIMARY KEY column. It stays 0 until setId is called.
     */
    private int id;
    /**用户ID*/
    private int userid;
    /**服务号ID*/
    private long requestid;
    /**标签ID*/
    private int tagid;
    /**标签名*/
    private String name;
    /**客户端*/
    private int client;




    /**
     * Produces "CREATE TABLE requesttag (id INTEGER PRIMARY KEY,userid INTEGER,requestid
     * INTEGER,tagid INTEGER,name TEXT,client INTEGER NULL)". Here userid comes before requestid,
     * which matters only to inserts that list values by position.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s (", TABLE_NAME)

                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)

                + String.format(",%s INTEGER", COLUMN_USERID)

                + String.format(",%s INTEGER", COLUMN_REQUESTID)

                + String.format(",%s INTEGER", COLUMN_TAGID)

                + String.format(",%s TEXT", COLUMN_NAME)

                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)
                + ")";
    }

    /**
     * Ignores both versions and returns null, the same value the reply classes return when there
     * is nothing to run. A column added to the create statement would need an ALTER here for
     * tables created at older versions.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = null;
        return updateSql;
    }



    public RequestTagInfoImpl(){}


    /**
     * 获取记录ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置记录ID
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * 获取用户ID
     */
    public int getUserId() {
        return userid;
    }

    /**
     * 设置用户ID
     */
    public void setUserId(int value) {
        this.userid = value;
    }

    /**
     * 获取服务号ID
     */
    public long getRequestId() {
        return requestid;
    }

    /**
     * 设置服务号ID
     */
    public void setRequestId(long value) {
        this.requestid = value;
    }

    /**
     * 标签ID
     */
    public int getTagId() {
        return tagid;
    }

    /**
     * 设置标签ID
     */
    public void setTagId(int value) {
        this.tagid = value;
    }

    /**
     *  标签名
     */
    public String getName() {
        return name;
    }

    /**
     *  标签名
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * The client column is nullable, but this int field cannot hold null.
     */
    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
