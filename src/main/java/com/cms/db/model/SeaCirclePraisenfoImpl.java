/*
 * Models a user's praise of a circle article, stored in seacirclepraise with only userid,
 * username, articleid and isdel. The other name, remark, sex and avatar fields are display data
 * and are not saved. getCreateTableSql builds the four-column schema, and getUpgradeTableSql
 * returns null for every version.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SeaCirclePraisenfoImpl implements Serializable {

    // 表 seacirclepraise 字段
    public static final String TABLE_NAME = "seacirclepraise";
    public static final String COLUMN_userid = "userid";
    public static final String COLUMN_username = "username";
    public static final String COLUMN_articleid = "articleid";
    public static final String COLUMN_IsDel = "isdel";


    public int userid;
    /**
     * The userName field corresponds to the "username" column despite the difference in case.
     */
    public String userName;
    public String friendrealname;
    public String friendremarks;
    public int articleid;
    public int isdel;
    public int sex;
    public String avatar;


    public SeaCirclePraisenfoImpl() {
    }

    public static String getCreateTableSql() {
        // There is no primary key, so this schema does not reject a second row with the same
        // userid and articleid.
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER", COLUMN_userid)
                + String.format(",%s text", COLUMN_username)
                + String.format(",%s INTEGER", COLUMN_articleid)
                + String.format(",%s INTEGER", COLUMN_IsDel)
                + ")";
        return sql;
    }

    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        return null;
    }

}
