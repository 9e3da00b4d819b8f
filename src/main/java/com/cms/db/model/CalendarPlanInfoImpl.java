/*
 * Serializable row model for the plans table, holding one calendar entry across eleven columns:
 * place, start and end as text, an all-day flag stored as an int, a text list of user IDs, the
 * creator, a subject, a description and a source code. getCreateTableSql builds the CREATE TABLE
 * statement from the column constants, getUpgradeTableSql adds nothing, and the instance fields
 * are read and written through plain accessors. The atts field has accessors but no column, so it
 * lives only on the object.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CalendarPlanInfoImpl implements Serializable {

    public static final String TABLE_NAME = "plans";
    /**
     * 计划ID
     */
    public static final String COLUMN_PLAN_ID = "id";
    /**
     * 用户ID
     */
    public static final String COLUMN_USER_ID = "userid";
    /**
     * 地点
     */
    public static final String COLUMN_LOCATION = "location";
    /**
     * 起始时间
     */
    public static final String COLUMN_START_TIME = "starttime";
    /**
     * 结束时间
     */
    public static final String COLUMN_END_TIME = "endtime";
    /**
     * 是否全天
     */
    public static final String COLUMN_IS_ALL_DAY = "isallday";
    /**
     * 用户ID列表
     */
    public static final String COLUMN_USER_IDS = "uids";
    /**
     * 日程创建者
     */
    public static final String COLUMN_CREATE_USER_ID = "createuserid";
    /**
     * 主题
     */
    public static final String COLUMN_SUBJECT = "subject";
    /**
     * 说明
     */
    public static final String COLUMN_DESCRIPTION = "description";
    /**
     * 来源标识
     */
    public static final String COLUMN_CLIENT = "client";

    /**
     * 创建日程表的Sql语句
     */
    public static String getCreateTableSql() {
        // Each column after the first is prefixed with ", ", so the list stays comma-separated
        // with no trailing comma. The id column is the INTEGER PRIMARY KEY, so inserting an
        // existing plan ID violates the key.
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_PLAN_ID));
        builder.append(String.format(", %s INTEGER", COLUMN_USER_ID));
        builder.append(String.format(", %s VARCHAR(200)", COLUMN_LOCATION));
        // Start and end times are stored as VARCHAR(20) text rather than numbers, so any ordering
        // on them depends on the string format that callers write.
        builder.append(String.format(", %s VARCHAR(20)", COLUMN_START_TIME));
        builder.append(String.format(", %s VARCHAR(20)", COLUMN_END_TIME));
        builder.append(String.format(", %s INTEGER", COLUMN_IS_ALL_DAY));
        // The user ID list is one TEXT value rather than a separate table, so the whole list is
        // read and written as a single string.
        builder.append(String.format(", %s TEXT", COLUMN_USER_IDS));
        builder.append(String.format(", %s INTEGER", COLUMN_CREATE_USER_ID));
        builder.append(String.format(", %s VARCHAR(500)", COLUMN_SUBJECT));
        builder.append(String.format(", %s VARCHAR(500)", COLUMN_DESCRIPTION));
        builder.append(String.format(", %s INTEGEE NULL", COLUMN_CLIENT));
        builder.append(")");
        return builder.toString();
    }

    /**
     * Ignores both versions and returns null, so the plans table gets no ALTER statements on
     * upgrade.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        return null;
    }

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    // 日程ID
    private long planId;
    // 用户ID
    private int userId;
    // 地点
    private String location;
    // 开始时间
    private String startTime;
    // 结束时间
    private String endTime;
    // 是否为全天事件
    private int isAllDay;
    // 用户ID列表
    private String userIds;
    // 创建人ID
    private int createUserId;
    // 主题
    private String subject;
    // 说明
    private String description;
    // 来源
    private int client;

    /**
     * atts has no column constant and no place in the DDL. It is carried on the object, including
     * through serialization, but is never a table column.
     */
    private String atts;

    public String getAtts() {
        return atts;
    }

    public void setAtts(String atts) {
        this.atts = atts;
    }

    public long getPlanId() {
        return this.planId;
    }

    public void setPlanId(long id) {
        this.planId = id;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartTime() {
        return this.startTime;
    }

    /**
     * Stores the text as given, with no parsing or check, so the format is whatever the caller
     * supplies; the same holds for setEndTime.
     */
    public void setStartTime(String time) {
        this.startTime = time;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String time) {
        this.endTime = time;
    }

    /**
     * Returns the all-day flag as the stored int; this class does no mapping to a boolean.
     */
    public int getIsAllDay() {
        return this.isAllDay;
    }

    public void setIsAllDay(int isallday) {
        this.isAllDay = isallday;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public int getCreateUserId() {
        return this.createUserId;
    }

    public void setCreateUserId(int userId) {
        this.createUserId = userId;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }


}
