/*
 * Holds one membership row of the requestuser table, which links a request id and a user id under
 * a user status, plus name, avatar and sex, which have no column. It also builds that table's
 * create statement. The primary key spans requestid, userid and userstatus, so a user can appear
 * once per status within a request. getUpgradeTableSql returns null for every version.
 */
package com.cms.db.model;

import java.io.Serializable;

public class RequestUserInfoImpl implements Serializable{

    /**
     * An explicit UID, so compatible changes to the fields keep older serialized instances
     * readable.
     */
    private static final long serialVersionUID = -5922595962731428706L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "requestuser";

    /**
     * 服务号ID
     */
    public static final String COLUMN_REQUEST_ID = "requestid";

    /**
     * 用户ID
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * 状态
     */
    public static final String COLUMN_USER_STATUS = "userstatus";


    /**
     * This and the next two deprecated constants are still written into the create statement, so
     * the table keeps those three columns even though no field holds their values.
     */
    @Deprecated
    public static final String COLUMN_IS_CAN_EDIT_REQUEST = "iscaneditrequest";

    @Deprecated
    public static final String COLUMN_IS_CAN_EDIT_USER = "iscanedituser";

    @Deprecated
    public static final String COLUMN_IS_MUST_FINISH = "ismustfinish";

    /**
     * 服务号类型中对应userstatus是否必须回复
     */
    public static final String COLUMN_IS_MUST_REPLY = "ismustreply";

    /**
     * 是否已读
     */
    public static final String COLUMN_IS_READ = "isread";

    /**
     * 排序(这个只用来排序操作者和读者)
     */
    public static final String COLUMN_SORT = "sort";

    /**
     * 客户端
     */
    public static final String COLUMN_CLIENT = "client";


    /**
     * Held as long, while the create statement declares the column INTEGER like the int columns.
     */
    private long requestid;
    /**客户端*/
    private int client;
    /**服务提醒回复人ID*/
    private int userid;

    /**
     * The ismustreply column defaults to 0 when an insert omits it.
     */
    private int ismustreply;
    /**排序(这个只用来排序操作者和读者)*/
    private int sort;
    /**用户状态*/
    private int userstatus;
    /**服务提醒回复人名称*/
    private String username;
    /**
     * The isread column defaults to 0 when an insert omits it.
     */
    private int isread;
    /**服务提醒回复人头像*/
    public String avatar;
    /**服务提醒回复人性别*/
    private int sex;




    /**
     * There is no id column. The closing PRIMARY KEY clause makes requestid, userid and userstatus
     * unique together. For example, rows (5,12,1) and (5,12,2) can coexist, but a second (5,12,1)
     * violates the key.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s(", TABLE_NAME)

                +String.format("%s INTEGER",COLUMN_REQUEST_ID)

                +String.format(",%s INTEGER",COLUMN_USER_ID)

                +String.format(",%s INTEGER",COLUMN_USER_STATUS)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_CAN_EDIT_REQUEST)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_CAN_EDIT_USER)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_MUST_FINISH)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_MUST_REPLY)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_READ)

                +String.format(",%s INTEGER DEFAULT 0",COLUMN_SORT)
                +String.format(",%s INTEGER NULL",COLUMN_CLIENT)
                +String.format(",PRIMARY KEY (%s,%s,%s)",COLUMN_REQUEST_ID,COLUMN_USER_ID,COLUMN_USER_STATUS)
                + ")";
    }

    /**
     * Ignores both versions and always returns null, so no upgrade statements exist for this
     * table.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = null;

        return updateSql;
    }

    public RequestUserInfoImpl(){}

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

    /**
     * userstatus is part of the composite key, so changing it on a stored row identifies a
     * different row.
     */
    public int getUserStatus() {
        return userstatus;
    }

    public void setUserStatus(int value) {
        this.userstatus = value;
    }

    public int getIsMustReply() {
        return ismustreply;
    }

    public void setIsMustReply(int value) {
        this.ismustreply = value;
    }

    public int getIsRead() {
        return isread;
    }

    public void setIsRead(int value) {
       this.isread = value;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int value) {
        this.sort = value;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * avatar is also public, so direct assignments bypass this accessor.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
