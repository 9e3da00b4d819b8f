/*
 * Defines the seekhelpreplycomment table and holds one comment on a reply in memory.
 * getCreateTableSql builds the schema from the COLUMN_ constants with String.format, and
 * getUpgradeTableSql returns null for every version pair. The private fields are reached only
 * through the accessors. userName, avatar and the attachments list have no column in the schema
 * and live only in memory.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Seek help comment model.
 */
public class SeekHelpCommentInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "seekhelpreplycomment";
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_REPLY_ID = "replyid";
    public final static String COLUMN_USER_ID = "userid";
    public final static String COLUMN_COMMENT_TIME = "commenttime";
    public final static String COLUMN_COMMENT_CONTENT = "commentcontent";
    public final static String COLUMN_UPDATE_TIME = "updatetime";
    public final static String COLUMN_IS_DEL = "isdel";
    public final static String COLUMN_ATT_IDS = "attachmentids";
    public final static String COLUMN_CLIENT = "client";
    
    public static String getCreateTableSql() {
        StringBuilder strB = new StringBuilder();
        // Every fragment after the primary key starts with a comma, so a column is added by
        // inserting one line before the closing parenthesis. updatetime, isdel and client are
        // explicitly declared NULL.
        strB.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        strB.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
        strB.append(String.format(",%s INTEGER", COLUMN_REPLY_ID));
        strB.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        strB.append(String.format(",%s VARCHAR(20)", COLUMN_COMMENT_TIME));
        strB.append(String.format(",%s TEXT", COLUMN_COMMENT_CONTENT));
        strB.append(String.format(",%s VARCHAR(20) NULL", COLUMN_UPDATE_TIME));
        strB.append(String.format(",%s INTEGER NULL", COLUMN_IS_DEL));
        strB.append(String.format(",%s TEXT", COLUMN_ATT_IDS));
        strB.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
        strB.append(")");
        return strB.toString();
    }

    /**
     * Returns null whatever the versions; a column added to getCreateTableSql has no matching
     * ALTER TABLE statement here.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        return null;
    }

    public SeekHelpCommentInfoImpl() {

    }

    private int id;
    private int replyid;// 帖子的id
    private int userid;// 回复用户id
    private String commenttime;
    private String commentcontent;// 回帖内容
    private String updatetime;// 更新的时间
    private int isdel;// 是否删除
    private String userName;
    private String avatar;
    /**
     * Kept in the attachmentids TEXT column. The attachments list is held separately, and nothing
     * in this class derives one from the other.
     */
    private String attachmentIds;// 回帖附件ids
    private int client;// 回帖的客户端
    /**
     * Starts as an empty list, so getAttachments returns a non-null list until setAttachments
     * replaces it. setAttachments stores the reference it is given, including null.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors use camel case, such as getReplyId, while the fields and column names are all
     * lower case.
     */
    public int getReplyId() {
        return replyid;
    }

    public void setReplyId(int replyid) {
        this.replyid = replyid;
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getCommentContent() {
        return commentcontent;
    }

    public void setCommentContent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public String getCommentTime() {
        return commenttime;
    }

    public void setCommentTime(String commenttime) {
        this.commenttime = commenttime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUpdateTime() {
        return updatetime;
    }

    public void setUpdateTime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getIsDel() {
        return isdel;
    }

    public void setIsDel(int isdel) {
        this.isdel = isdel;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
