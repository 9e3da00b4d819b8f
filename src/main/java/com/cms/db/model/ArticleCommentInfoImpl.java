/*
 * Models a comment on an article as a row of the comment table plus display data set by callers.
 * getCreateTableSql joins the column fragments into one statement, and getUpgradeTableSql never
 * alters the table. A comment can point to the user and the comment it answers through toUserid
 * and toCommentid. commentToMe can hold further ArticleCommentInfoImpl objects, so comments may be
 * nested in memory, but nothing in this class builds that nesting.
 */
package com.cms.db.model;

import java.util.ArrayList;

/**
 * 动态评论
 */
public class ArticleCommentInfoImpl {

    public static final String TABLE_NAME = "comment";

    public static final String COLUMN_COMMENT_ID = "commentid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_ARTICLEID = "articleid";
    public static final String COLUMN_CONTENTS = "contents";
    public static final String COLUMN_CREATEDATE = "createdate";
    public static final String COLUMN_UPDATETIME = "updatetime";
    public static final String COLUMN_ISDEL = "isdel";
    public static final String COLUMN_TOUSERID = "touserid";
    public static final String COLUMN_TOCOMMENTID = "tocommentid";
    public static final String COLUMN_CLIENT = "client";

    /**
     * Concatenates the fragments in one expression instead of a StringBuilder, giving CREATE TABLE
     * comment (commentid INTEGER PRIMARY KEY,userid INTEGER,...,client INTEGER). contents is Text
     * with no declared length, while createdate and updatetime are Varchar(20).
     */
    public static String getCreateTableSql() {
        return String.format("CREATE TABLE %s (", TABLE_NAME) +
                String.format("%s INTEGER PRIMARY KEY", COLUMN_COMMENT_ID) +
                String.format(",%s INTEGER", COLUMN_USER_ID) +
                String.format(",%s INTEGER", COLUMN_ARTICLEID) +
                String.format(",%s Text", COLUMN_CONTENTS) +
                String.format(",%s Varchar(20)", COLUMN_CREATEDATE) +
                String.format(",%s Varchar(20)", COLUMN_UPDATETIME) +
                String.format(",%s INTEGER", COLUMN_ISDEL) +
                String.format(",%s INTEGER", COLUMN_TOUSERID) +
                String.format(",%s INTEGER", COLUMN_TOCOMMENTID) +
                String.format(",%s INTEGER", COLUMN_CLIENT) +
                ")";

    }

    /**
     * Returns null for any versions, so this table is created once and never altered through this
     * class.
     */
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }

    private int commentid;//评论ID
    private int userid;//用户ID
    private int articleid;//动态ID
    private String contents;//评论内容
    private String createdate;//评论创建日期
    private String updatetime;//评论更新时间
    private int isdel;//是否删除 0 false 1 true
    private int toUserid;//评论对象
    private int toCommentid;//回复评论ID
    private int client;// 设备类型

    /**
     * userName, avator, userName2, sex and commentToMe have no column in the table. commentToMe
     * starts as null, so getCommentToMe returns null until setCommentToMe is called.
     */
    private String userName;
    private String avator;
    private String userName2;
    private int sex;
    private ArrayList<ArticleCommentInfoImpl> commentToMe;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getToUserid() {
        return toUserid;
    }

    public void setToUserid(int touserid) {
        this.toUserid = touserid;
    }

    public int getToCommentid() {
        return toCommentid;
    }

    public void setToCommentid(int tocommentid) {
        this.toCommentid = tocommentid;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it are seen
     * through this object.
     */
    public ArrayList<ArticleCommentInfoImpl> getCommentToMe() {
        return commentToMe;
    }

    public void setCommentToMe(ArrayList<ArticleCommentInfoImpl> commentToMe) {
        this.commentToMe = commentToMe;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getUserName2() {
        return userName2;
    }

    public void setUserName2(String userName2) {
        this.userName2 = userName2;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
