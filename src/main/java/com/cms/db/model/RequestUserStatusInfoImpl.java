/*
 * Holds one entry of the requestuserstatus table, which is a status id with a name and four
 * integer flags, and builds that table's create statement. The same four flag names also appear as
 * columns in requestuser, three of them deprecated there. This class keeps no link to that table.
 * It does not implement Serializable, and getUpgradeTableSql returns null.
 */
package com.cms.db.model;

public class RequestUserStatusInfoImpl {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "requestuserstatus";

    /**
     * 记录id
     */
    public static final String COLUMN_ID = "id";

    /**
     * 用户状态名称
     */
    public static final String COLUMN_NAME = "name";

    /**
     * 服务号类型中对应userstatus是否必须回复
     */
    public static final String COLUMN_IS_MUST_REPLY = "ismustreply";

    /**
     * 服务号类型中对应userstatus是否能设置读者
     */
    public static final String COLUMN_IS_CAN_EDIT_USER = "iscanedituser";

    /**
     * 服务号类型中对应userstatus是否能修改服务号本身内容
     */
    public static final String COLUMN_IS_CAN_EDIT_REQUEST = "iscaneditrequest";

    /**
     * 服务号类型中对应userstatus是否必须处理完成
     */
    public static final String COLUMN_IS_MUST_FINISH = "ismustfinish";


    /**
     * Maps to the id INTEGER PRIMARY KEY column.
     */
    private int id;
    private String name;
    /**
     * The four flags are ints that match INTEGER columns. Nothing here limits them to 0 or 1.
     */
    private int isMustReply;
    private int isCanEditUser;
    private int isCanEditRequest;
    private int isMustFinish;


    /**
     * Columns follow a different order from the fields: iscaneditrequest, iscanedituser,
     * ismustfinish, then ismustreply. name is VARCHAR(255). No column has a DEFAULT, whereas the
     * same flag names default to 0 in requestuser.
     */
    public static String getCreateTableSql(){

        return String.format("CREATE TABLE %s (",TABLE_NAME)

                +String.format("%s INTEGER PRIMARY KEY",COLUMN_ID)

                +String.format(", %s VARCHAR(255)",COLUMN_NAME)

                +String.format(", %s INTEGER",COLUMN_IS_CAN_EDIT_REQUEST)

                +String.format(", %s INTEGER",COLUMN_IS_CAN_EDIT_USER)

                +String.format(", %s INTEGER",COLUMN_IS_MUST_FINISH)

                +String.format(", %s INTEGER",COLUMN_IS_MUST_REPLY)

                +")";
    }

    /**
     * Ignores both versions and returns null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = null;

        return updateSql;
    }

    public RequestUserStatusInfoImpl(){}

    /**
     * 记录id
     */
    public int getId() {
        return id;
    }

    /**
     * 设置记录id
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * 用户状态名称
     */
    public String getName() {
        return name;
    }

    /**
     * 用户状态名称
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 服务号类型中对应userstatus是否必须回复
     */
    public int getIsMustReply() {
        return isMustReply;
    }

    /**
     * 服务号类型中对应userstatus是否必须回复
     */
    public void setIsMustReply(int value) {
        this.isMustReply = value;
    }

    /**
     * 服务号类型中对应userstatus是否能设置读者
     */
    public int getIsCanEditUser() {
        return isCanEditUser;
    }

    /**
     * 服务号类型中对应userstatus是否能设置读者
     */
    public void setIsCanEditUser(int value) {
        this.isCanEditUser= value;
    }

    /**
     * 服务号类型中对应userstatus是否能修改服务号本身内容
     */
    public int getIsCanEditRequest() {
        return isCanEditRequest;
    }

    /**
     * 服务号类型中对应userstatus是否能修改服务号本身内容
     */
    public void setIsCanEditRequest(int value) {
        this.isCanEditRequest = value;
    }

    /**
     * 服务号类型中对应userstatus是否必须处理完成
     */
    public int getIsMustFinish() {
        return isMustFinish;
    }

    /**
     * 服务号类型中对应userstatus是否必须处理完成
     */
    public void setIsMustFinish(int value) {
        this.isMustFinish = value;
    }
}
