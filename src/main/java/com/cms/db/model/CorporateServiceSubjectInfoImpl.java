/*
 * Models one thread (subject) row of the corporateservice_subject table and also carries display
 * values that are not stored there. Thirteen fields map to the columns built by getCreateTableSql.
 * minTime, maxTime, userName, avator, forumName, forumModerators, sex and the public item and
 * loading fields have no column and exist only on the object. Nothing ties the stored and unstored
 * groups together except the shared instance, so whatever fills the object decides which ones are
 * set.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorporateServiceSubjectInfoImpl implements Serializable {

    /**
     * Declared explicitly so the serialized form stays stable; altering it breaks reading back
     * objects serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "corporateservice_subject";

    /**
     * 主题ID
     */
    public static final String COLUMN_THREAD_ID = "theradId";

    /**
     * 版块id
     */
    public static final String COLUMN_FORUM_ID = "forumId";

    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * 主题标题
     */
    public static final String COLUMN_TITLE = "title";

    /**
     * 帖子附件
     */
    public static final String COLUMN_ATTACHMENT_IDS = "attachmentids";

    /**
     * 主题内容
     */
    public static final String COLUMN_CONTENT = "content";

    /**
     * 是否删除
     */
    public static final String COLUMN_IS_DEL = "isDel";

    /**
     * userId 用户
     */
    public static final String COLUMN_USER_ID = "userId";

    /**
     * 发表时间
     */
    public static final String COLUMN_CREATE_DATE = "createDate";

    /**
     * 是否固定
     */
    public static final String COLUMN_IS_TOP = "isTop";

    /**
     * 查看数量
     */
    public static final String COLUMN_LOOK_NUM = "lookNum";

    /**
     * 回复数量
     */
    public static final String COLUMN_POST_NUM = "postNum";

    /**
     * 最后发表用户
     */
    public static final String COLUMN_LAST_POST_MAN = "lastPostMan";


    /**
     * 主题ID
     */
    private int theradId;
    /**
     * 版块id
     */
    private int forumId;

    /**
     * 主题标题
     */
    private String title;

    /**
     * 帖子附件id
     */
    private String attachmentids;

    /**
     * 主题内容
     */
    private String content;

    /**
     * 是否删除
     */
    private int isDel;

    /**
     * userId 用户
     */
    private int userId;

    /**
     * 发表时间
     */
    private String createDate;

    /**
     * Not columns: neither has a constant or an entry in getCreateTableSql, so neither is stored
     * in the table, and both stay null until set.
     */
    private String minTime;
    private String maxTime;

    /**
     * 是否固定
     */
    private int isTop;

    /**
     * 查看数量
     */
    private int lookNum;

    /**
     * 回复数量
     */
    private int postNum;

    /**
     * 最后发表用户
     */
    private int lastPostMan;
    /**
     * These five have no column constant and no DDL entry either. They live only on the object and
     * default to null, or to 0 for sex.
     */
    private String userName;
    private String avator;
    private String forumName;
    private String forumModerators;
    private int sex;

    /**
     * 更新时间
     */
    private String updateTime;


    /**
     * Builds "CREATE TABLE corporateservice_subject ( theradId INTEGER PRIMARY KEY,forumId INTEGER
     * ,title VARCHAR(500),attachmentids VARCHAR(500),..." with thirteen columns. theradId is the
     * key, so a second row with the same thread id conflicts with the first. attachmentids is a
     * single VARCHAR(500), so any set of attachment ids is held as one string.
     */
    public static String getCreateTableSql() {
        StringBuilder table = new StringBuilder();
        table.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        table.append(" ").append(COLUMN_THREAD_ID).append(" INTEGER PRIMARY KEY");
        table.append(",").append(COLUMN_FORUM_ID).append(" INTEGER ");
        table.append(",").append(COLUMN_TITLE).append(" VARCHAR(500)");
        table.append(",").append(COLUMN_ATTACHMENT_IDS).append(" VARCHAR(500)");
        table.append(",").append(COLUMN_CONTENT).append(" text");
        table.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
        table.append(",").append(COLUMN_USER_ID).append(" INTEGER");
        table.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(30)");
        table.append(",").append(COLUMN_IS_TOP).append(" INTEGER");
        table.append(",").append(COLUMN_LOOK_NUM).append(" INTEGER");
        table.append(",").append(COLUMN_POST_NUM).append(" INTEGER");
        table.append(",").append(COLUMN_LAST_POST_MAN).append(" INTEGER");
        // updateTime is appended last, after lastPostMan, although its constant is declared third.
        // The column order follows these append calls, not the order of the constants.
        table.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
        table.append(")");
        return table.toString();
    }

    /**
     * Returns null for every oldVer and newVer, so this table has no upgrade step. Adding a column
     * later would need a version check here, like the one in the section model.
     */
    public static String getUpgradeTableSql(int oldVer, int newVer) {
        return null;
    }

    public int getTheradId() {
        return theradId;
    }

    public void setTheradId(int theradId) {
        this.theradId = theradId;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getLookNum() {
        return lookNum;
    }

    public void setLookNum(int lookNum) {
        this.lookNum = lookNum;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setPostNum(int postNum) {
        this.postNum = postNum;
    }

    public int getLastPostMan() {
        return lastPostMan;
    }

    public void setLastPostMan(int lastPostMan) {
        this.lastPostMan = lastPostMan;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMinTime() {
        return minTime;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public String getAttachmentids() {
        return attachmentids;
    }

    public void setAttachmentids(String attachmentids) {
        this.attachmentids = attachmentids;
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

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumModerators() {
        return forumModerators;
    }

    public void setForumModerators(String forumModerators) {
        this.forumModerators = forumModerators;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    // 产生加载更多对象
    public int itemType;
    /**
     * Like itemType, public, with no accessors and no column in the table; loadingState below is
     * the same.
     */
    public String loadingText;
    public int loadingState;
}
