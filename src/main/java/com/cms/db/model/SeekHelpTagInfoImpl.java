/*
 * Models one tag attached to a seek-help record and supplies the SQL for its table, seekhelptag,
 * whose columns match the six scalar fields. The class keeps Object equality, so two tag objects
 * with the same id remain distinct entries in lists and sets.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SeekHelpTagInfoImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "seekhelptag";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USERID = "userid";
    public static final String COLUMN_ASKHELP_ID = "askhelpid";
    public static final String COLUMN_TAGID = "tagid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CLIENT = "client";

    private int id;
    private int userid;
    private long askHelpId;
    private int tagid;
    private String name;
    private int client;

    public static String getCreateTableSql() {
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
                + String.format(",%s INTEGER", COLUMN_USERID)
                + String.format(",%s INTEGER", COLUMN_ASKHELP_ID)
                + String.format(",%s INTEGER", COLUMN_TAGID)
                + String.format(",%s TEXT", COLUMN_NAME)
                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)
                + ")";
        return sql;
    }

    /**
     * Returns null for every version pair, the same value SeekHelpInfoImpl.getUpgradeTableSql
     * gives when it has nothing to add.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        String updataSql = null;
        return updataSql;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessor names use UserId and TagId, while the fields and columns are userid and tagid.
     */
    public int getUserId() {
        return userid;
    }

    public void setUserId(int userId) {
        this.userid = userId;
    }

    public long getAskHelpId() {
        return askHelpId;
    }

    public void setAskHelpId(long askHelpId) {
        this.askHelpId = askHelpId;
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
