/*
 * Describes one forum section as a serializable bean, together with the SQL that creates and
 * upgrades the forum table. getCreateTableSql and getUpgradeTableSql both take their column names
 * from the COLUMN_ constants. As a result, a freshly created table and one upgraded from an older
 * version both end up with the forummoderatornames column. Counters, the sort key and isDel are
 * plain ints matching INTEGER columns, while forumModuleTypes has no column and is held in memory
 * only.
 */
package com.cms.db.model;

import com.cms.activity.ForumSectionSubjectActivity;

import java.io.Serializable;

public class ForumSectionImpl implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized instances readable after fields change; any
     * field missing from the stream is left at its default.
     */
    private static final long serialVersionUID = 7848149311160844703L;

    public static final String TABLE_NAME = "forum";

    public static final String COLUMN_FORUM_ID = "forumId";
    public static final String COLUMN_GROUP_ID = "groupId";
    public static final String COLUMN_FORUM_NAME = "forumName";
    public static final String COLUMN_FORUM_PIC = "forumPic";
    public static final String COLUMN_FORUM_DESCRIPTION = "forumDescription";
    public static final String COLUMN_FORUM_MODERATORS = "forumModerators";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_TODAY_NUM = "todayNum";
    public static final String COLUMN_ALLPOST_NUM = "allPostNum";
    public static final String COLUMN_ALLTHREAD_NUM = "allThreadNum";
    public static final String COLUMN_ISDEL = "isDel";
    public static final String COLUMN_forummoderatornames = "forummoderatornames";

    /**
     * Appends columns in the order written, giving "CREATE TABLE forum ( forumId INTEGER PRIMARY
     * KEY,groupId INTEGER ,forumName VARCHAR(500),..." through ",forummoderatornames text)". The
     * extra spaces after "(" and after groupId's type are plain whitespace in the statement.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sb.append(" ").append(COLUMN_FORUM_ID).append(" INTEGER PRIMARY KEY");
        sb.append(",").append(COLUMN_GROUP_ID).append(" INTEGER ");
        sb.append(",").append(COLUMN_FORUM_NAME).append(" VARCHAR(500)");
        sb.append(",").append(COLUMN_FORUM_PIC).append(" VARCHAR(500)");
        sb.append(",").append(COLUMN_FORUM_DESCRIPTION).append(" text");
        sb.append(",").append(COLUMN_FORUM_MODERATORS).append(" text");
        sb.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
        sb.append(",").append(COLUMN_SORT).append(" INTEGER");
        sb.append(",").append(COLUMN_TODAY_NUM).append(" INTEGER");
        sb.append(",").append(COLUMN_ALLPOST_NUM).append(" INTEGER");
        sb.append(",").append(COLUMN_ALLTHREAD_NUM).append(" INTEGER");
        sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
        sb.append(",").append(COLUMN_forummoderatornames).append(" text");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Picks the statement from oldVersion alone and ignores newVersion. An oldVersion of 49 yields
     * "ALTER TABLE forum ADD forummoderatornames text;", while 50 or above yields null, meaning
     * there is nothing to run. Since getCreateTableSql already includes this column, calling this
     * with oldVersion below 50 on a table created by that method would ask to add a column that
     * already exists, which the database rejects.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        if (oldVersion < 50) {
            return "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_forummoderatornames + " text;";
        }
        return null;
    }


    /**
     * Maps to the INTEGER PRIMARY KEY column, so two sections sharing an id cannot both be stored
     * as separate rows.
     */
    private int forumId;
    private int groupId;
    private String forumName;
    private String forumPic;
    private String forumDescription;
    private String forumModerators;
    private String updateTime;
    private int sort;
    private int todayNum;
    private int allPostNum;
    private int allThreadNum;
    private int isDel;
    public String forummoderatornames;
    /**
     * No column matches this field; it is set and read only on the object.
     */
    private ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes;

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumPic() {
        return forumPic;
    }

    public void setForumPic(String forumPic) {
        this.forumPic = forumPic;
    }

    public String getForumDescription() {
        return forumDescription;
    }

    public void setForumDescription(String forumDescription) {
        this.forumDescription = forumDescription;
    }

    public String getForumModerators() {
        return forumModerators;
    }

    public void setForumModerators(String forumModerators) {
        this.forumModerators = forumModerators;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTodayNum() {
        return todayNum;
    }

    public void setTodayNum(int todayNum) {
        this.todayNum = todayNum;
    }

    public int getAllPostNum() {
        return allPostNum;
    }

    public void setAllPostNum(int allPostNum) {
        this.allPostNum = allPostNum;
    }

    public int getAllThreadNum() {
        return allThreadNum;
    }

    public void setAllThreadNum(int allThreadNum) {
        this.allThreadNum = allThreadNum;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setForumModuleTypes(ForumSectionSubjectActivity.ForumModuleTypes forumModuleTypes) {
        this.forumModuleTypes = forumModuleTypes;
    }

    public ForumSectionSubjectActivity.ForumModuleTypes getForumModuleTypes() {
        return forumModuleTypes;
    }

    private String forumModeratorNames;

    public String getForumModeratorNames() {
        return forumModeratorNames;
    }

    public void setForumModeratorNames(String forumModeratorNames) {
        this.forumModeratorNames = forumModeratorNames;
    }
}
