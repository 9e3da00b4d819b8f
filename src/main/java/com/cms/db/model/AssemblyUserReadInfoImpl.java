/*
 * Maps one row of the assemblyuserread table, which keeps, for each request and user, the highest
 * read reply ID and the highest read comment ID. getCreateTableSql builds the table's DDL from the
 * column constants, getUpgradeTableSql adds nothing, and the four instance fields mirror the four
 * columns through plain getters and setters.
 */
package com.cms.db.model;

public class AssemblyUserReadInfoImpl {

    // 表名
    public static final String TABLE_NAME = "assemblyuserread";
    // 会议请求ID
    public static final String COLUMN_REQUEST_ID = "requestid";
    // 用户ID
    public static final String COLUMN_USER_ID = "userid";
    // 最大已读回复ID
    public static final String COLUMN_MAX_REPLY = "maxreply";
    // 最大已读批示ID
    public static final String COLUMN_MAX_COMMENT = "maxcomment";

    /** 创建用户已读信息表的Sql语句 */
    public static String getCreateTableSql() {
        // Column names come from the constants, so the DDL matches code that reads or writes by
        // those names. The composite primary key allows one row per request and user pair, and a
        // second row for the same pair violates the key.
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        builder.append(String.format("%s INTEGER", COLUMN_REQUEST_ID));
        builder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        builder.append(String.format(",%s INTEGER", COLUMN_MAX_REPLY));
        builder.append(String.format(",%s INTEGER", COLUMN_MAX_COMMENT));
        builder.append(String.format(",PRIMARY KEY (%s,%s)", COLUMN_REQUEST_ID, COLUMN_USER_ID));
        builder.append(")");
        return builder.toString();
    }

    /**
     * Ignores both versions and returns null for every pair, so this table never gets upgrade
     * statements.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        return null;
    }

    //会议请求ID
    private long requestid;
    //用户ID
    private int userid;
    //最大已读回复ID
    private int maxreply;
    //最大已读批示ID
    private int maxcomment;

    /**
     * The request ID is held as a long, while the other IDs are ints; all four columns are
     * declared INTEGER.
     */
    public long getRequestId() {
        return requestid;
    }

    public void setRequestId(long id) {
        this.requestid = id;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public int getMaxReply() {
        return maxreply;
    }

    public void setMaxReply(int maxReply) {
        this.maxreply = maxReply;
    }

    public int getMaxComment() {
        return maxcomment;
    }

    public void setMaxComment(int maxComment) {
        this.maxcomment = maxComment;
    }


}
