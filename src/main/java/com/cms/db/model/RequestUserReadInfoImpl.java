/*
 * Holds per-request, per-user values named maxreply and maxcomment, and builds the requestuserread
 * table. Its composite key (requestid, userid) allows one row per user per request. The class does
 * not implement Serializable, and getUpgradeTableSql returns null.
 */
package com.cms.db.model;

public class RequestUserReadInfoImpl {

    public static final String TABLE_NAME = "requestuserread";

    public static final String COLUMN_REQUEST_ID = "requestid";

    public static final String COLUMN_USER_ID = "userid";

    public static final String COLUMN_MAX_REPLY = "maxreply";

    public static final String COLUMN_MAX_COMMENT = "maxcomment";

    private long requestid;
    private int userid;
    private int maxreply;
    private int maxcomment;

    /**
     * None of the columns has a DEFAULT, so a row inserted without maxreply or maxcomment stores
     * NULL there. A second row with the same requestid and userid violates the key.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s (", TABLE_NAME)

                + String.format("%s INTEGER", COLUMN_REQUEST_ID)

                + String.format(",%s INTEGER", COLUMN_USER_ID)

                + String.format(",%s INTEGER", COLUMN_MAX_REPLY)

                + String.format(",%s INTEGER", COLUMN_MAX_COMMENT)

                + String.format(",PRIMARY KEY (%s,%s)", COLUMN_REQUEST_ID, COLUMN_USER_ID)
                + ")";
    }

    /**
     * Ignores both versions and returns null, so this table has no upgrade statements.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = null;

        return updateSql;
    }

    public RequestUserReadInfoImpl(){}

    public long getRequestId() {
        return requestid;
    }

    public void setRequestId(long value) {
        this.requestid = value;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int value) {
        this.userid = value;
    }

    public int getMaxReply() {
        return maxreply;
    }

    public void setMaxReply(int value) {
        this.maxreply = value;
    }

    public int getMaxComment() {
        return maxcomment;
    }

    public void setMaxComment(int value) {
       this.maxcomment = value;
    }
}
