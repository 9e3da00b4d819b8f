/*
 * Describes one row of the seachatmessagegroupuser table, linking a message group to a user, and
 * builds the SQL that creates and upgrades that table. The column-name constants are shared by
 * both SQL builders, so renaming one changes the created schema and the added columns together.
 * The public fields mirror the columns and carry no defaults beyond Java's zero and null.
 * getDisplayName picks between two name fields without touching the database.
 */
package com.cms.db.model;

import com.cms.common.Util;

import java.io.Serializable;

public class SeaChatMessageGroupUserInfoImpl implements Serializable {

    private static final long serialVersionUID = -8315869013780639718L;

    // 表 seachatmessagegroupuser 字段
    public static final String TABLE_NAME = "seachatmessagegroupuser";
    public static final String COLUMN_messagegroupid = "messagegroupid";
    public static final String COLUMN_userid = "userid";
    public static final String COLUMN_username = "username";
    public static final String COLUMN_realname = "realname";
    public static final String COLUMN_avatar = "avatar";
    public static final String COLUMN_lastmessageid = "lastmessageid";
    public static final String COLUMN_minmessageid = "minmessageid";
    public static final String COLUMN_createtime = "createtime";
    public static final String COLUMN_updatetime = "updatetime";
    public static final String COLUMN_isdelete = "isdelete";
    public static final String COLUMN_sex = "sex";
    public static final String COLUMN_remarkname = "remarkname";
    public static final String COLUMN_identity = "identity";
    public static final String COLUMN_MaxId = "MaxId";


    /**
     * Callers fill these fields directly, since the class has no setters or constructor logic. The
     * int flags and ids read 0 until set.
     */
    public int messagegroupid;
    public int userid;
    public String username;
    public String realname;
    public String remarkname;
    public String avatar;
    public int lastmessageid;
    public int minmessageid;
    public int sex;
    public int identity;
    public int MaxId;

    public String createtime;
    public String updatetime;
    public int isdelete;

    /**
     * Uses Util.isNullOrEmpty to decide whether remarkname has a value. When it does not, realname
     * is returned as is, so the result is null if both are unset.
     */
    public String getDisplayName(){
        return Util.isNullOrEmpty(remarkname) ? realname : remarkname;
    }

   /**
    * Each append after the first starts with its own comma, so a new column needs one more ",name
    * TYPE" append before the closing parenthesis. No column is a primary key, so this schema does
    * not reject duplicate group and user pairs.
    */
   public static String getCreateTableSql() {
       StringBuilder sb = new StringBuilder();
       sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
       sb.append(" ").append(COLUMN_messagegroupid).append(" INTEGER ");
       sb.append(",").append(COLUMN_userid).append(" INTEGER");
       sb.append(",").append(COLUMN_username).append(" text");
       sb.append(",").append(COLUMN_realname).append(" text");
       sb.append(",").append(COLUMN_avatar).append(" text");
       sb.append(",").append(COLUMN_lastmessageid).append(" INTEGER");
       sb.append(",").append(COLUMN_minmessageid).append(" INTEGER");
       // createtime and updatetime are stored as VARCHAR(25) text, matching the String fields,
       // rather than as numbers.
       sb.append(",").append(COLUMN_createtime).append(" VARCHAR(" + 25 + ")");
       sb.append(",").append(COLUMN_updatetime).append(" VARCHAR(" + 25 + ")");
       sb.append(",").append(COLUMN_isdelete).append(" text");
       sb.append(",").append(COLUMN_sex).append(" INTEGER");
       sb.append(",").append(COLUMN_remarkname).append(" text");
       sb.append(",").append(COLUMN_identity).append(" INTEGER");
       sb.append(",").append(COLUMN_MaxId).append(" INTEGER");
       sb.append(")");
       return sb.toString();
    }

    /**
     * Returns one ALTER statement for each branch whose threshold oldVersion is below, joined by
     * ';'. For example, oldVersion 26 adds identity and MaxId, and 40 or above returns null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // Starting from an empty string lets each branch append to it. The final length check then
        // turns "nothing to add" into null instead of "".
        String upgradeTableSql = "";
        if (oldVersion < 24) {
            upgradeTableSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_sex + " INTEGER;";
        }
        if (oldVersion < 25) {
            upgradeTableSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_remarkname + " text;";
        }
        if (oldVersion < 27) {
            upgradeTableSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_identity + " INTEGER;";
        }
        if (oldVersion < 40) {
            upgradeTableSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_MaxId + " INTEGER;";
        }
        // The branches are independent ifs rather than else-ifs. For example, oldVersion 23
        // collects all four statements, for sex, remarkname, identity and MaxId, in that order.
        // newVersion is never read.
        return upgradeTableSql.length() == 0 ? null : upgradeTableSql;
    }
}
