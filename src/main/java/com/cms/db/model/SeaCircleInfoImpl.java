/*
 * Models one post in a circle, stored in seauserarticle with the author's name, avatar and sex
 * copied into its columns. It also holds unstored related data: comment, attachment and praise
 * lists, the author's UserInfoImpl and view state for display. getCreateTableSql builds the schema
 * from the column constants. getUpgradeTableSql adds the later columns step by step according to
 * the old version.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaCircleInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;
    // 表 seauserarticle 字段
    public static final String TABLE_NAME = "seauserarticle";
    public static final String COLUMN_CircleId = "circleId";
    public static final String COLUMN_userid = "userid";
    public static final String COLUMN_seacontent = "seacontent";
    public static final String COLUMN_RemindUsers = "remindusers";
    public static final String COLUMN_createdate = "createdate";
    public static final String COLUMN_messagetype = "messagetype";
    public static final String COLUMN_seatype = "seatype";
    public static final String COLUMN_IsDel = "isdel";
    public static final String COLUMN_userName = "userName";
    public static final String COLUMN_realname = "realname";
    public static final String COLUMN_avatar = "avatar";
    public static final String COLUMN_sex = "sex";
    public static final String COLUMN_attachmentid = "attachmentid";
    public static final String COLUMN_iscollection = "iscollection";
    public static final String COLUMN_collectionid = "collectionid";

    /**
     * circleId is the table's primary key.
     */
    public int circleId;
    public int userid;
    public String seacontent;
    public String remindusers;
    public String createdate;
    public int messagetype;
    public int seatype;
    public int isdel;
    public String attachmentid;
    /**
     * userInfo has no column and is not saved with the row.
     */
    public UserInfoImpl userInfo;

    // 用户昵称、头像
    public String userName;

    public int collectionid;
    public int iscollection;
    public String friendremarks;
    public String avatar;
    public int sex;
    public String friendrealname;
    /**
     * These lists start empty rather than null, so callers can add comments, attachments and
     * praises without creating them first. None of them is stored in this table.
     */
    public List<SeaCircleCommentInfoImpl> comments = new ArrayList<>();
    public List<Attachment> atts = new ArrayList<>();
    public List<SeaCirclePraisenfoImpl> praises = new ArrayList<>();
    public int viewType;
    /** 动态背景**/
    public String albumBg;
    /**
     * itemPosition and isEditDelItem are view state only and have no columns.
     */
    public int itemPosition;
    public int isEditDelItem;



    public SeaCircleInfoImpl() {
    }



    public static String getCreateTableSql() {
        // The column order here does not need to match the order in which the upgrade path adds
        // columns, because columns are referenced by name.
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER PRIMARY KEY", COLUMN_CircleId)
                + String.format(",%s Integer", COLUMN_userid)
                + String.format(",%s TEXT", COLUMN_seacontent)
                + String.format(",%s TEXT", COLUMN_RemindUsers)
                + String.format(",%s Varchar(20)", COLUMN_createdate)
                + String.format(",%s INTEGER", COLUMN_messagetype)
                + String.format(",%s INTEGER", COLUMN_seatype)
                + String.format(",%s INTEGER", COLUMN_IsDel)
                + String.format(",%s INTEGER", COLUMN_attachmentid)
                + String.format(",%s TEXT", COLUMN_userName)
                + String.format(",%s TEXT", COLUMN_realname)
                + String.format(",%s TEXT", COLUMN_avatar)
                + String.format(",%s INTEGER", COLUMN_sex)
                + String.format(",%s INTEGER", COLUMN_iscollection)
                + String.format(",%s INTEGER", COLUMN_collectionid)
                + ")";
        return sql;
    }

    /**
     * Any oldVersion below 70 gets the collectionid ALTER statement from the first branch, followed
     * by the statements of every lower threshold it is under, and 70 or above gets null.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // The later branches append with += to a variable that starts as null. This works only
        // because every value under 69 or 41 is also under 70, so the first branch has already set
        // it. For example, oldVersion 68 yields collectionid then iscollection, and oldVersion 40
        // yields all six columns. newVersion is unused.
        String updateChatTable = null;
        if (oldVersion < 70) {
            updateChatTable = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_collectionid + " INTEGER;";
        }
        if (oldVersion < 69) {
            updateChatTable += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_iscollection + " INTEGER;";
        }
        if (oldVersion < 41) {
            updateChatTable += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_userName + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_realname + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_avatar + " TEXT;"
                    + "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_sex + " INTEGER;";
        }
        return updateChatTable;
    }


}
