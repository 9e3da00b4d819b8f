/*
 * Maps a row of the announcementtype table, which holds a type id, its name and an update time, to
 * a Serializable object. getCreateTableSql builds the table from the COLUMN_ constants, and
 * getUpgradeTableSql reports that no upgrade is needed.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * Notice type
 */
public class AnnouncementTypeInfoImpl implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "announcementtype";

    public static final String COLUMN_ANNOUNCEMENT_TYPE_ID = "announcementtypeid";
    public static final String COLUMN_ANNOUNCEMENT_TYPE_NAME = "announcementtypename";
    public static final String COLUMN_ANNOUNCEMENT_UPDATETIME = "updatetime";
    
    /**
     * Yields CREATE TABLE announcementtype ( announcementtypeid INTEGER PRIMARY
     * KEY,announcementtypename VARCHAR(50),updatetime VARCHAR(20)). Because the id is the key, two
     * types cannot share one id.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format(" %s INTEGER PRIMARY KEY", COLUMN_ANNOUNCEMENT_TYPE_ID));
        sb.append(String.format(",%s VARCHAR(50)", COLUMN_ANNOUNCEMENT_TYPE_NAME));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_ANNOUNCEMENT_UPDATETIME));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns null for every pair of versions, so no ALTER is ever run for this table.
     */
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }    
    
    private String updateTime;
    private int announcementTypeId;
    private String announcementTypeName;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getAnnouncementTypeId() {
        return announcementTypeId;
    }

    public void setAnnouncementTypeId(int announcementTypeId) {
        this.announcementTypeId = announcementTypeId;
    }

    public String getAnnouncementTypeName() {
        return announcementTypeName;
    }

    public void setAnnouncementTypeName(String announcementTypeName) {
        this.announcementTypeName = announcementTypeName;
    }
    
}
