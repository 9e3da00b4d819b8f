/*
 * Holds one comment row of the rescomment table, tied to a reply through replyid, plus avatar,
 * user name and an attachment list that have no column. It also builds that table's create
 * statement. Unlike RequestReplyInfoImpl, its attachment list starts as an empty ArrayList rather
 * than null. equals and hashCode are Object's, so two instances with the same id remain distinct.
 * getUpgradeTableSql returns null for every version.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponsiveCommentInfoImpl implements Serializable{

    /**
     * 表名
     */
    public static final String TABLE_NAME = "rescomment";

    /**
     * 记录id
     */
    public static final String COLUMN_ID = "id";

    /**
     * 回复ID
     */
    public static final String COLUMN_REPLY_ID = "replyid";

    /**
     * 用户ID
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * 创建时间
     */
    public static final String COLUMN_CREATE_TIME = "createtime";

    /**
     * 评论内容
     */
    public static final String COLUMN_COMMENT_CONTENT = "commentcontent";

    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "updatetime";

    /**
     * 删除
     */
    public static final String COLUMN_IS_DEL = "isdel";

    /**
     * 客户端
     */
    public static final String COLUMN_CLIENT = "client";

    /** 附件IDS */
    public static final String COLUMN_ATT_IDS = "attids";

    /**
     * The UID is fixed at 1L, so adding fields keeps older serialized streams readable.
     */
    private static final long serialVersionUID = 1L;
    /**评论ID*/
    private int id;
    /**回复ID*/
    private int replyid;
    /**评论人ID*/
    private int userid;
    /**创建时间*/
    private String createtime;
    /**评论内容*/
    private String commentcontent;
    /**更新时间*/
    private String updatetime;
    /**
     * The isdel column is declared INTEGER NULL, but this int field cannot hold null.
     */
    private int isdel;
    private int client;
    /**评论人头像*/
    private String avatar;
    /**评论人名*/
    private String userName;

    /**附件id*/
    private String attids;
    /**
     * Initialised so that getAttachments returns a non-null list on a new object. setAttachments
     * replaces it with the caller's reference, which may be null.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * For example, the result begins "CREATE TABLE rescomment (id INTEGER PRIMARY KEY,replyid
     * INTEGER,...". attids is written as lower-case "text", which SQL accepts because type names
     * are case-insensitive. updatetime, isdel and client are marked nullable.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s (", TABLE_NAME)
                +String.format("%s INTEGER PRIMARY KEY",COLUMN_ID)
                +String.format(",%s INTEGER",COLUMN_REPLY_ID)
                +String.format(",%s INTEGER",COLUMN_USER_ID)
                +String.format(",%s VARCHAR(20)",COLUMN_CREATE_TIME)
                +String.format(",%s TEXT",COLUMN_COMMENT_CONTENT)
                +String.format(",%s VARCHAR(20) NULL",COLUMN_UPDATE_TIME)
                +String.format(",%s INTEGER NULL",COLUMN_IS_DEL)
                +String.format(",%s text",COLUMN_ATT_IDS)
                +String.format(",%s INTEGER NULL",COLUMN_CLIENT)
                +")";
    }

    /**
     * Ignores both versions and returns null, so this table has no upgrade statements.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = null;

        return updateSql;
    }

    public ResponsiveCommentInfoImpl() {
    }

    /**
     * 获取评论ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置评论ID
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * 获取回复ID
     */
    public int getReplyId() {
        return replyid;
    }

    /**
     * 设置回复ID
     */
    public void setReplyId(int value) {
        this.replyid = value;
    }

    /**
     * 获取评论人ID
     */
    public int getUserId() {
        return userid;
    }

    /**
     * 设置评论人ID
     */
    public void setUserId(int value) {
        this.userid = value;
    }

    /**
     * 获取评论内容
     */
    public String getCommentContent() {
        return commentcontent;
    }

    /**
     * 设置评论内容
     */
    public void setCommentContent(String value) {
        this.commentcontent = value;
    }

    /**
     * 获取创建时间
     */
    public String getCreateTime() {
        return createtime;
    }

    /**
     * 设置创建时间
     */
    public void setCreateTime(String value) {
        this.createtime = value;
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

    public void setUpdateTime(String updateTime) {
        this.updatetime = updateTime;
    }

    public int getIsDel() {
        return isdel;
    }

    public void setIsDel(int isDel) {
        this.isdel = isDel;
    }



    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Returns the text held for the attids column. It is not derived from the attachments list,
     * and setting one leaves the other unchanged.
     */
    public String getAttids() {
        return attids;
    }

    public void setAttids(String attids) {
        this.attids = attids;
    }

    /**
     * Returns the live list, so adding to it changes this object's attachments.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

}
