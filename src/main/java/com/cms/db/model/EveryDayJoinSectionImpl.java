/*
 * Describes one forum section row: the table and column names, the SQL that creates the table or
 * brings an older schema up to date, and a serializable bean with a getter and setter per stored
 * value. Both SQL builders read only the static constants, so the column names in the statements
 * match what other database code uses as long as it goes through the same constants. The moderator
 * id and moderator name columns each hold several values joined by a vertical bar in one text
 * value.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 版块信息 表
 * 
 */
public class EveryDayJoinSectionImpl implements Serializable {
	private static final long serialVersionUID = 7848149311160844703L;
	/**
	 * Both the CREATE and the ALTER statement use this name, so the two always target the same
	 * table.
	 */
	public static final String TABLE_NAME = "corpEveryDayJoin_section";

	/**
	 * forumId becomes the INTEGER PRIMARY KEY, so only one stored section can have a given id.
	 */
	public static final String COLUMN_FORUM_ID = "forumId"; //--版块id
	public static final String COLUMN_GROUP_ID = "groupId"; //--所属组ID
	public static final String COLUMN_FORUM_NAME = "forumName"; //--版块名称
	public static final String COLUMN_FORUM_PIC = "forumPic"; //--版块图片
	public static final String COLUMN_FORUM_DESCRIPTION = "forumDescription"; //--版块描述
	public static final String COLUMN_FORUM_MODERATORS = "forumModerators"; //--版块版主用户id，多个以|分隔
	public static final String COLUMN_UPDATE_TIME = "updateTime"; //--更新时间
	public static final String COLUMN_SORT = "sort"; //--排序id
	public static final String COLUMN_TODAY_NUM = "todayNum"; //--今日发帖数
	public static final String COLUMN_ALLPOST_NUM = "allPostNum"; //--贴子总数
	public static final String COLUMN_ALLTHREAD_NUM = "allThreadNum"; //--回复数
	public static final String COLUMN_ISDEL = "isDel"; //--是否删除0否  1是
	public static final String COLUMN_forummoderatornames = "forummoderatornames"; //--版块版主 用户名，多个以|分隔

	 /**
     * 获得建表语句
     */
	public static String getCreateTableSql(){
		// Appends every column in a fixed order, the first with a leading space and each later one
		// with a leading comma. The result is one statement such as "CREATE TABLE
		// corpEveryDayJoin_section ( forumId INTEGER PRIMARY KEY,groupId INTEGER ,..." with no
		// trailing semicolon. forummoderatornames is already part of it, so a table made here
		// needs none of the upgrade SQL.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append( TABLE_NAME).append(" (");
		sql.append(" ").append(COLUMN_FORUM_ID).append(" INTEGER PRIMARY KEY");
		sql.append(",").append(COLUMN_GROUP_ID).append(" INTEGER ");
		sql.append(",").append(COLUMN_FORUM_NAME).append(" VARCHAR(500)");
		sql.append(",").append(COLUMN_FORUM_PIC).append(" VARCHAR(500)");
		sql.append(",").append(COLUMN_FORUM_DESCRIPTION).append(" text");
		sql.append(",").append(COLUMN_FORUM_MODERATORS).append(" text");
		sql.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
		sql.append(",").append(COLUMN_SORT).append(" INTEGER");
		sql.append(",").append(COLUMN_TODAY_NUM).append(" INTEGER");
		sql.append(",").append(COLUMN_ALLPOST_NUM).append(" INTEGER");
		sql.append(",").append(COLUMN_ALLTHREAD_NUM).append(" INTEGER");
		sql.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sql.append(",").append(COLUMN_forummoderatornames).append(" text");
		sql.append(")");
		return sql.toString();
	}
    /**
     * Returns one statement to run for an upgrade from oldVersion, or null when there is nothing
     * to do. For example, oldVersion 49 gives an ALTER that adds the forummoderatornames text
     * column, while 50 or more gives null. Rows that already exist get NULL in the added column.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {
        if (oldVersion < 50) {
        	return "ALTER TABLE "+ TABLE_NAME +" ADD "+COLUMN_forummoderatornames+" text;";
        } else
            return null;
    }
	

	   //--版块id
	private int forumId;
	   //--所属组ID
	private int groupId;
	   //--版块名称
	private String forumName;
	   //--版块图片
	private String forumPic;
	   //--版块描述
	private String forumDescription;
	   //--版块版主用户id，多个以|分隔
	private String forumModerators;
	   //--更新时间
	private String updateTime;
	   //--排序id
	private int sort;
	   //--今日发帖数
	private int todayNum;
	   //--贴子总数
	private int allPostNum;
	   //--回复数
	private int allThreadNum;
       //--是否删除0否1是
	private int isDel;
	// --版主姓名
	private String forumModeratorNames;
	// --版块版主 用户名，多个以|分隔
	public String forummoderatornames;

	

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

	/**
	 * These accessors read and write the private forumModeratorNames field. The public
	 * forummoderatornames field is a separate variable that they do not touch.
	 */
	public String getForumModeratorNames() {
		return forumModeratorNames;
	}

	public void setForumModeratorNames(String forumModeratorNames) {
		this.forumModeratorNames = forumModeratorNames;
	}
	
}
