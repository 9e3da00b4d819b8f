/*
 * Serializable row model for the chatgroups table: group ID, name, creator, avatar, create and
 * update times as text, a deletion flag, a member count and a text list of member IDs.
 * getCreateTableSql gives the full current nine-column schema for a new database.
 * getUpgradeTableSql adds the three later columns to a database created at an older version, so
 * the two methods must cover the same columns. Instance fields mirror the columns through plain
 * accessors.
 */
package com.cms.db.model;

import java.io.Serializable;

public class ChatGroupInfoImpl implements Serializable {

    public static final String TABLE_NAME = "chatgroups";
    public static final String COLUMN_ID = "groupid";
    public static final String COLUMN_NAME = "groupname";
    public static final String COLUMN_CREATE_USERID = "createuserid";
    public static final String COLUMN_AVATOR = "groupavator";
    public static final String COLUMN_CREATE_TIME = "createtime";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_IS_DEL = "isdel";
    public static final String COLUMN_USER_COUNT = "userCount";
    public static final String COLUMN_USER_IDS = "groupUserIds";

    public static String getCreateTableSql() {
        // New databases get all nine columns here. A column added to the upgrade path must also be
        // appended here, or new and upgraded databases will differ.
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
        builder.append(String.format(",%s VARCHAR(100)", COLUMN_NAME));
        builder.append(String.format(",%s INTEGER", COLUMN_CREATE_USERID));
        builder.append(String.format(",%s VARCHAR(1024)", COLUMN_AVATOR));
        builder.append(String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME));
        builder.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATE_TIME));
        // isdel and userCount default to 0, so rows inserted without them read back as 0.
        builder.append(String.format(",%s INTEGER default 0", COLUMN_IS_DEL));
        builder.append(String.format(",%s INTEGER default 0", COLUMN_USER_COUNT));
        builder.append(String.format(", %s TEXT", COLUMN_USER_IDS));
        builder.append(")");
        return builder.toString();
    }

    /**
     * Returns one ALTER statement for each bound above oldVersion, joined by ';'. For example,
     * oldVersion 10 gives isdel, userCount and groupUserIds, 13 gives userCount and groupUserIds,
     * 20 gives groupUserIds, and 44 or later gives null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // Starts as an empty string, not null, so each applicable ALTER can be appended. The
        // checks are independent ifs, not else-ifs, so an old database collects every step it
        // missed, and the result can hold up to three statements separated by ';'.
        String sql = "";
        if (oldVersion < 12)
            sql += String.format("ALTER TABLE %s ADD %s INTEGER default 0;", TABLE_NAME, COLUMN_IS_DEL);
        if (oldVersion < 15) {
            sql += String.format("ALTER TABLE %s ADD %s INTEGER default 0;", TABLE_NAME, COLUMN_USER_COUNT);
        }
        if (oldVersion < 44) {
            sql += String.format("ALTER TABLE %s ADD %s text;",TABLE_NAME,COLUMN_USER_IDS);
        }
        // An empty string means no step applied and is turned into null. newVersion is never
        // consulted; only oldVersion decides the result.
        return sql.length() == 0 ? null : sql;
    }

    private static final long serialVersionUID = 1L;
    // 群组ID
    private int groupId;
    // 群名称
    private String groupName;
    // 创建人ID
    private int createUserId;
    // 群头像
    private String groupAvator;
    // 创建时间
    private String createTime;
    // 更新时间
    private String updateTime;
    /**
     * isdel, userCount and groupUserIds back the three columns that the upgrade path adds.
     */
    private int isdel;
    private int userCount;
    private String groupUserIds;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupid) {
        this.groupId = groupid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public String getGroupAvator() {
        return groupAvator;
    }

    public void setGroupAvator(String groupAvator) {
        this.groupAvator = groupAvator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Holds the member ID list as one string, the same form as the TEXT column.
     */
    public void setGroupUserIds(String groupUserIds){
        this.groupUserIds=groupUserIds;
    }
    public String getGroupUserIds(){
        return groupUserIds;
    }

}
