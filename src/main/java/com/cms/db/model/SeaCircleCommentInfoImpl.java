/*
 * Models a comment on a circle article, stored in seacirclecomment using the nine columns named by
 * its constants. It also carries unstored display data for the commenter and for the user being
 * replied to. getCreateTableSql assembles the schema from String.format fragments.
 * getUpgradeTableSql returns null for every version pair, so this table has no migration steps.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SeaCircleCommentInfoImpl implements Serializable {

    // 表 seacirclecomment 字段
    public static final String TABLE_NAME = "seacirclecomment";
    public static final String COLUMN_commentId = "commentid";
    public static final String COLUMN_userid = "userid";
    public static final String COLUMN_articleid = "articleid";
    public static final String COLUMN_commentcontent = "commentcontent";
    public static final String COLUMN_createtime = "createtime";
    public static final String COLUMN_updatetime = "updatetime ";
    public static final String COLUMN_IsDel = "isdel";
    /**
     * touserid and tocommentid identify the user and comment this comment replies to.
     */
    public static final String COLUMN_touserid = "touserid";
    public static final String COLUMN_tocommentid = "tocommentid";


    public int commentid;
    public int userid;
    public int articleid;
    public String commentcontent;
    public String createtime;
    public String updatetime;
    public int isdel;
    public int touserid;
    public int tocommentid;
    /**
     * Nested list of the same type. It has no column and is not filled anywhere here, so it stays
     * null until a caller assigns it.
     */
    public ArrayList<SeaCircleCommentInfoImpl> commentToMe;
    public int tosex;
    // 评论者昵称、头像
    public String friendremarks;
    public String realUserName;
    public String avatar;
    public int sex;
    /** 被回复者信息 **/
    public String toFriendremarks;
    public String toRealUserName;
    public String toavatar;


    public SeaCircleCommentInfoImpl() {
    }

    public String userName;
    public String touserName;

    public static String getCreateTableSql() {
        // commentid is the primary key. Each fragment after the first starts with a comma, and the
        // constants are inserted verbatim into the statement.
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER PRIMARY KEY", COLUMN_commentId)
                + String.format(",%s INTEGER", COLUMN_userid)
                + String.format(",%s INTEGER", COLUMN_articleid)
                + String.format(",%s Text", COLUMN_commentcontent)
                + String.format(",%s Varchar(20)", COLUMN_createtime)
                + String.format(",%s Varchar(20)", COLUMN_updatetime)
                + String.format(",%s INTEGER", COLUMN_IsDel)
                + String.format(",%s INTEGER", COLUMN_touserid)
                + String.format(",%s INTEGER", COLUMN_tocommentid)
                + ")";
        return sql;

    }

    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        // Ignores both versions, so no ALTER is ever produced for this table.
        return null;
    }


}
