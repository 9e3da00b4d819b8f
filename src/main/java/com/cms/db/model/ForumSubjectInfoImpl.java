/*
 * Holds one forum subject row as a serializable bean, together with the SQL that creates and
 * upgrades the forum_subject table. The COLUMN_ constants name the stored columns and are used by
 * getCreateTableSql. getUpgradeTableSql adds the isenshrined column for databases whose old
 * version is below 67. Many fields have no column in this table: userName, avator, minTime,
 * maxTime, forumName, forumModerators, sex, forumModuleTypes, and the public itemType,
 * loadingState, loadingText and newTipCount. These hold values on the object only and are not
 * stored in forum_subject.
 */
package com.cms.db.model;

import com.cms.activity.ForumSectionSubjectActivity;

import java.io.Serializable;

public class ForumSubjectInfoImpl implements Serializable {
    /**
     * With the serialVersionUID pinned, instances serialized before a field change still
     * deserialize, and any absent fields take default values.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "forum_subject";

    public static final String COLUMN_THREAD_ID = "theradId";
    public static final String COLUMN_FORUM_ID = "forumId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ATTACHMENT_IDS = "attachmentids";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IS_DEL = "isDel";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_CREATE_DATE = "createDate";
    public static final String COLUMN_IS_TOP = "isTop";
    public static final String COLUMN_LOOK_NUM = "lookNum";
    public static final String COLUMN_POST_NUM = "postNum";
    public static final String COLUMN_LAST_POST_MAN = "lastPostMan";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_isenshrined = "isenshrined";

    /**
     * Builds "CREATE TABLE forum_subject ( theradId INTEGER PRIMARY KEY,forumId INTEGER ,title
     * VARCHAR(500),..." ending in ",isenshrined INTEGER)", with the column order set by the
     * appends below. Dates are kept as VARCHAR(30) strings and the attachment ids as one
     * VARCHAR(500) string.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sb.append(" ").append(COLUMN_THREAD_ID).append(" INTEGER PRIMARY KEY");
        sb.append(",").append(COLUMN_FORUM_ID).append(" INTEGER ");
        sb.append(",").append(COLUMN_TITLE).append(" VARCHAR(500)");
        sb.append(",").append(COLUMN_ATTACHMENT_IDS).append(" VARCHAR(500)");
        sb.append(",").append(COLUMN_CONTENT).append(" text");

        sb.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
        sb.append(",").append(COLUMN_USER_ID).append(" INTEGER");
        sb.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_IS_TOP).append(" INTEGER");
        sb.append(",").append(COLUMN_LOOK_NUM).append(" INTEGER");
        sb.append(",").append(COLUMN_POST_NUM).append(" INTEGER");
        // Stored as INTEGER to match the int field, so this column holds a number rather than
        // text.
        sb.append(",").append(COLUMN_LAST_POST_MAN).append(" INTEGER");
        sb.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_isenshrined).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Looks only at oldVersion: 66 yields "ALTER TABLE forum_subject ADD isenshrined INTEGER;",
     * and 67 or more yields null. The column name is a literal here rather than
     * COLUMN_isenshrined, so renaming the constant would leave this statement adding the old name.
     * Tables made by getCreateTableSql already have the column, so this must run only against
     * tables built without it.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        if(oldVersion < 67) {
            return "ALTER TABLE " + TABLE_NAME + " ADD isenshrined INTEGER;";
        }
        return null;
    }

    private int theradId;
    private int forumId;
    private String title;
    private String attachmentids;
    private String content;
    private int isDel;
    private int userId;
    private String createDate;
    private int isTop;
    private int lookNum;
    private int postNum;
    private int lastPostMan;
    private String updateTime;
    private String userName;
    private String avator;
    private String minTime;
    private String maxTime;
    private String forumName;
    private String forumModerators;
    private int sex;
    private ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes;
    /**
     * Public, with no accessors, so callers read and write it directly; it maps to the isenshrined
     * column.
     */
    public int isenshrined;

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

    public void setForumModuleTypes(ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes) {
        this.forumModuleTypes = forumModuleTypes;
    }

    public ForumSectionSubjectActivity.ForumModuleTypes getForumModuleTypes() {
        return forumModuleTypes;
    }

    /**
     * These four public fields have no column in forum_subject and no accessors. They are set and
     * read directly on the object and never come from the table built here.
     */
    public int itemType;
    public int loadingState;
    public String loadingText;
    public int newTipCount;
}
