/*
 * Describes one forum section row of the corporateservice_section table. It holds the column-name
 * constants, static builders for the table's CREATE and upgrade statements, and a mutable bean
 * whose fields mirror those columns. The DDL built here and any query written against these
 * constants agree only while both use the same constants. The instance has no behaviour beyond get
 * and set: ids, counts and isDel are plain ints, and updateTime is kept as text, not as a date
 * type.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 圈子版块表
 */
public class CorporateServiceSectionImpl implements Serializable {

    /**
     * Fixed serial version for Java serialization. Changing it makes instances serialized before
     * the change fail to deserialize.
     */
    private static final long serialVersionUID = 7848149311160844703L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "corporateservice_section";

    /**
     * 版块id
     */
    public static final String COLUMN_FORUM_ID = "forumId";

    /**
     * group id 所属的app
     */
    public static final String COLUMN_GROUP_ID = "groupId";

    /**
     * 版块名称
     */
    public static final String COLUMN_FORUM_NAME = "forumName";

    /**
     * 图片
     */
    public static final String COLUMN_FORUM_PIC = "forumPic";

    /**
     * 描述
     */
    public static final String COLUMN_FORUM_DESCRIPTION = "forumDescription";

    /**
     * 版主 用户id
     */
    public static final String COLUMN_FORUM_MODERATORS = "forumModerators";

    /**
     * 版主 名字
     */
    public static final String COLUMN_forummoderatornames = "forummoderatornames";

    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * 排序
     */
    public static final String COLUMN_SORT = "sort";

    /**
     * 今日数量
     */
    public static final String COLUMN_TODAY_NUM = "todayNum";

    /**
     * 所有帖子数
     */
    public static final String COLUMN_ALLPOST_NUM = "allPostNum";

    /**
     * 总文章数
     */
    public static final String COLUMN_ALLTHREAD_NUM = "allThreadNum";

    /**
     * 是否删除
     */
    public static final String COLUMN_ISDEL = "isDel";


    private int forumId; // 版块id
    private int groupId; // group id 所属的app
    private String forumName; // 版块名称
    private String forumPic; // 图片
    private String forumDescription; // 描述
    private String forumModerators; // 版主 用户id
    private String forumModeratorNames; // 版主 名字
    private String updateTime; // 更新时间
    private int sort; // 排序
    private int todayNum; // 今日数量
    private int allPostNum; // 所有帖子数
    private int allThreadNum; // 总文章数
    /**
     * Held as an int to match the INTEGER isDel column; nothing in this class restricts its value.
     */
    private int isDel;
    /**
     * Public field with no accessor. getForumModeratorNames and setForumModeratorNames read and
     * write the private forumModeratorNames instead, so a value set through one is not seen
     * through the other.
     */
    public String forummoderatornames;


    /**
     * Joins the constants into one statement, with forumId as the primary key. The result begins
     * "CREATE TABLE corporateservice_section ( forumId INTEGER PRIMARY KEY,groupId INTEGER
     * ,forumName VARCHAR(500)," and ends ",isDel INTEGER,forummoderatornames text)". Each column
     * after the first is prefixed with a comma, so the order of these append calls is the column
     * order.
     */
    public static String getCreateTableSql() {
        StringBuilder table = new StringBuilder();
        table.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        table.append(" ").append(COLUMN_FORUM_ID).append(" INTEGER PRIMARY KEY");
        table.append(",").append(COLUMN_GROUP_ID).append(" INTEGER ");
        table.append(",").append(COLUMN_FORUM_NAME).append(" VARCHAR(500)");
        table.append(",").append(COLUMN_FORUM_PIC).append(" VARCHAR(500)");
        table.append(",").append(COLUMN_FORUM_DESCRIPTION).append(" text");
        table.append(",").append(COLUMN_FORUM_MODERATORS).append(" text");
        table.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
        table.append(",").append(COLUMN_SORT).append(" INTEGER");
        table.append(",").append(COLUMN_TODAY_NUM).append(" INTEGER");
        table.append(",").append(COLUMN_ALLPOST_NUM).append(" INTEGER");
        table.append(",").append(COLUMN_ALLTHREAD_NUM).append(" INTEGER");
        table.append(",").append(COLUMN_ISDEL).append(" INTEGER");
        // Placed last, after isDel. This is the same position that the upgrade's ALTER TABLE ADD
        // gives the column on older tables, so new and upgraded tables end with the same column
        // order.
        table.append(",").append(COLUMN_forummoderatornames).append(" text");
        table.append(")");
        return table.toString();
    }

    /**
     * Only oldVer decides the result; newVer is never read. Any oldVer below 50 returns one
     * statement that adds the moderator-names column: for example, 49 gives "ALTER TABLE
     * corporateservice_section ADD forummoderatornames text;". An oldVer of 50 or more returns
     * null.
     */
    public static String getUpgradeTableSql(int oldVer, int newVer) {
        if (oldVer < 50) {
            return "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_forummoderatornames + " text" + ";";
        }
        // Null, not an empty string, marks that no statement applies, so a caller has to check for
        // null before executing the result.
        return null;
    }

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

    public String getForumModeratorNames() {
        return forumModeratorNames;
    }

    public void setForumModeratorNames(String forumModeratorNames) {
        this.forumModeratorNames = forumModeratorNames;
    }


}
