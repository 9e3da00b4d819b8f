/*
 * Models one reply post of a thread for the corporateservice_temportary_subject_posts table, plus
 * display data that is not stored there. Ten scalar fields map to the ten columns built by
 * getCreateTableSql. userName, avator and the comment and attachment lists live only on the
 * object. Both lists start empty rather than null, so a new instance can be read or appended to
 * without a setter call.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorporateServiceTemportarySubjectPostInfoImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    public final static String TABLE_NAME = "corporateservice_temportary_subject_posts";

    /**
     * Several column names differ from their fields in case or spelling: theradId for threadId,
     * attachmentIds for attachmentids, isDel for isdel and globalNO for globalno. Mapping by field
     * name would miss these columns; these constants give the names the table uses.
     */
    public static final String COLUMN_POST_ID = "postId";// 回复ID
    public static final String COLUMN_THREAD_ID = "theradId";// 主题ID
    public static final String COLUMN_CONTENTS = "contents";// 回复内容
    public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";// 帖子图片
    public static final String COLUMN_USERID = "userId";// 回复人
    public static final String COLUMN_CREATEDATE = "createDate";// 回复时间
    public static final String COLUMN_UPDATETIME = "updateTime";// 更新时间
    public static final String COLUMN_CLIENT = "client";// 客户端类型
    public static final String COLUMN_ISDEL = "isDel";// 是否删除
    public static final String COLUMN_GLOBALNO = "globalNO";// 楼层数

    private int postId;// 回复ID
    private int threadId;// 主题ID
    private String contents;// 回复内容
    private String attachmentids;// 帖子图片
    private int client;// 客户端类型
    private int isdel;// 是否删除
    private int userid;// 回复人
    private String createdate;// 回复时间
    private String updatetime;// 更新时间
    private int globalno;// 楼层数

    /**
     * 回复人姓名
     */
    private String userName;

    /**
     * 回复人头像
     */
    private String avator;

    /**
     * 评论列表
     */
    private List<ForumCommentInfoImpl> comments = new LinkedList<ForumCommentInfoImpl>();

    /**
     * 附件列表
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * Builds "CREATE TABLE corporateservice_temportary_subject_posts (postId INTEGER PRIMARY
     * KEY,theradId INTEGER,contents text,attachmentIds VARCHAR(300),...,globalNO INTEGER)". postId
     * is the key. attachmentIds is capped at 300 characters, narrower than the 500 used for
     * attachment ids in the subject table.
     */
    public static String getCreateTableSql() {
        StringBuilder table = new StringBuilder();
        table.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // The empty prefix leaves no space after the opening parenthesis, unlike the other
        // builders here; SQL accepts both forms.
        table.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
        table.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
        table.append(",").append(COLUMN_CONTENTS).append(" text");
        table.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
        table.append(",").append(COLUMN_USERID).append(" INTEGER");
        table.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
        table.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
        table.append(",").append(COLUMN_CLIENT).append(" INTEGER");
        table.append(",").append(COLUMN_ISDEL).append(" INTEGER");
        table.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
        table.append(")");
        return table.toString();
    }

    /**
     * Null for every version, so this table has no upgrade statement.
     */
    public static String getUpgradeTableSql(int oldVer, int newVer) {
        return null;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getIsdel() {
        return isdel;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public int getGlobalno() {
        return globalno;
    }

    public void setGlobalno(int globalno) {
        this.globalno = globalno;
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

    /**
     * Returns the held list itself, not a copy, so adding to it changes this object. After
     * setComments(null) this returns null.
     */
    public List<ForumCommentInfoImpl> getComments() {
        return comments;
    }

    /**
     * Replaces the reference outright; the caller's list is then shared with this object.
     * setAttachments below works the same way.
     */
    public void setComments(List<ForumCommentInfoImpl> comments) {
        this.comments = comments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
