/*
 * Holds one forum post as a serializable bean and defines the SQL for the forum_posts table it
 * maps to. The static column-name constants feed getCreateTableSql, and any data-access code that
 * builds queries from the same constants depends on them, so renaming one changes the schema and
 * those queries together. Only fields with a matching column are stored in this table; the comment
 * list, attachment list, userName, avator, title, sex and forumModuleTypes are kept on the object
 * only. getUpgradeTableSql gives no schema change for this table.
 */
package com.cms.db.model;

import com.cms.activity.ForumSectionSubjectActivity;
import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ForumPostInfoImpl implements Serializable {
    /**
     * Because the serialVersionUID is fixed, Java serialization still accepts instances written
     * before fields were added or removed; fields absent from old data come back with their
     * default values.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "forum_posts";

    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_THREAD_ID = "theradId";
    public static final String COLUMN_CONTENTS = "contents";
    public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_ISDEL = "isDel";
    public static final String COLUMN_GLOBALNO = "globalNO";
    public static final String COLUMN_CREATEDATE = "createDate";
    public static final String COLUMN_UPDATETIME = "updateTime";
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_isenshrined = "isenshrined";

    /**
     * Appends columns in the order written below, not the order the constants are declared. The
     * result is "CREATE TABLE forum_posts (postId INTEGER PRIMARY KEY,theradId INTEGER,contents
     * text,..." ending with ",isenshrined INTEGER)" and no trailing semicolon. Dates are stored as
     * VARCHAR(30) strings and the attachment ids as one VARCHAR(300) string.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // The empty prefix puts the first column straight after "(", while each later column
        // begins with its own comma separator.
        sb.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
        sb.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
        sb.append(",").append(COLUMN_CONTENTS).append(" text");
        sb.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
        sb.append(",").append(COLUMN_USERID).append(" INTEGER");
        sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
        sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
        sb.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
        sb.append(",").append(COLUMN_isenshrined).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    private int postId;
    private int threadId;
    private String contents;
    private String attachmentids;
    private int client;
    private int isdel;
    private int userid;
    private String createdate;
    private String updatetime;
    private int globalno;
    /**
     * Starts as an empty list, so getComments returns a list even if setComments is never called;
     * no column in the table holds it.
     */
    private List<ForumCommentInfoImpl> comments = new LinkedList<ForumCommentInfoImpl>();
    private String userName;
    private String avator;
    private String title;
    private int sex;
    /**
     * Like comments, this is an empty list by default and exists only on the object.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private int isenshrined;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ForumSectionSubjectActivity.ForumModuleTypes getForumModuleTypes() {
        return forumModuleTypes;
    }

    public void setForumModuleTypes(ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes) {
        this.forumModuleTypes = forumModuleTypes;
    }

    /**
     * Declared after its accessors and has no column, so its value is carried only in memory.
     */
    private ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getIsenshrined() {
        return isenshrined;
    }

    public void setIsenshrined(int isenshrined) {
        this.isenshrined = isenshrined;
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

    public List<ForumCommentInfoImpl> getComments() {
        return comments;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getComments.
     */
    public void setComments(List<ForumCommentInfoImpl> comments) {
        this.comments = comments;
    }

    /**
     * Returns null for every pair of versions, so no ALTER statement is produced for this table
     * when the database version changes.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        return null;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
