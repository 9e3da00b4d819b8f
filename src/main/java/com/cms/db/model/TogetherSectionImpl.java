/*
 * Holds one forum section as a serializable bean and builds the SQL for its corptogether_section
 * table. getCreateTableSql writes every column, including forummoderatornames, into a fresh CREATE
 * TABLE statement. getUpgradeTableSql adds only that one column, and only to databases older than
 * version 64. A column added to the table therefore needs matching handling in both methods. The
 * thirteen fields map one to one onto the thirteen columns and have plain accessors.
 */
package com.cms.db.model;

import java.io.Serializable;

//版块信息
public class TogetherSectionImpl implements Serializable{

	private static final long serialVersionUID = 7848149311160844703L;

	/**
	 * getUpgradeTableSql writes this name out literally instead of using the constant, so renaming
	 * the table means editing both places.
	 */
	public static final String TABLE_NAME = "corptogether_section";

	public static final String COLUMN_FORUM_ID = "forumId";

	public static final String COLUMN_GROUP_ID = "groupId";

	public static final String COLUMN_FORUM_NAME = "forumName";

	public static final String COLUMN_FORUM_PIC = "forumPic";
	
	public static final String COLUMN_FORUM_DESCRIPTION = "forumDescription";
	
	public static final String COLUMN_FORUM_MODERATORS = "forumModerators";
	
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	
	public static final String COLUMN_SORT = "sort";
	
	public static final String COLUMN_TODAY_NUM = "todayNum";
	
	/**
	 * This column comes last in getCreateTableSql, which is where ALTER TABLE ADD places it on
	 * upgraded tables, so fresh and upgraded tables both end with it.
	 */
	public static final String COLUMN_forummoderatornames = "forummoderatornames";

 	public static final String COLUMN_ALLPOST_NUM = "allPostNum";
	
	public static final String COLUMN_ALLTHREAD_NUM = "allThreadNum";
	
	public static final String COLUMN_ISDEL = "isDel";
	
	private int forumId;
	
	private int groupId;
	
	private String forumName;
	private String forumPic;
	private String forumDescription;
	
	
	/**
	 * Moderators and moderator names live in separate text columns; nothing here keeps the two
	 * strings consistent.
	 */
	private String forumModerators;
	private String updateTime;
	private int sort;
	
	private int  todayNum;
	private int  allPostNum;
	private int  allThreadNum;
	private int  isDel;
	
	private String forumModeratorNames;

	/**
	 * Builds "CREATE TABLE corptogether_section ( forumId INTEGER PRIMARY KEY,groupId INTEGER
	 * ,forumName VARCHAR(500),...,isDel INTEGER,forummoderatornames text)". The column order here
	 * follows the appends below, not the order of the constants.
	 */
	public static String getCreateTableSql() {
		StringBuilder tableCreator = new StringBuilder();
		tableCreator.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// The first column gets a leading space instead of a comma; each later column is prefixed
		// with a comma.
		tableCreator.append(" ").append(COLUMN_FORUM_ID).append(" INTEGER PRIMARY KEY");
		
		tableCreator.append(",").append(COLUMN_GROUP_ID).append(" INTEGER ");
		tableCreator.append(",").append(COLUMN_FORUM_NAME).append(" VARCHAR(500)");
		tableCreator.append(",").append(COLUMN_FORUM_PIC).append(" VARCHAR(500)");
		tableCreator.append(",").append(COLUMN_FORUM_DESCRIPTION).append(" text");
		tableCreator.append(",").append(COLUMN_FORUM_MODERATORS).append(" text");
		tableCreator.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_SORT).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_TODAY_NUM).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_ALLPOST_NUM).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_ALLTHREAD_NUM).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_forummoderatornames).append(" text");
		
		tableCreator.append(")");
		return tableCreator.toString();
	}
	
	/**
	 * Decides on oldVersion alone and ignores newVersion. For example, 63 returns the ALTER
	 * statement, while 64 or any higher value returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;
		
		if (oldVersion < 64) {
			// The trailing semicolon and the literal table name differ from how getCreateTableSql
			// builds its text.
			result = "ALTER TABLE corptogether_section ADD forummoderatornames text;";
		}
		
		return result;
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

	/**
	 * Backs the forummoderatornames column; the camel-cased accessor name does not match the
	 * constant's lowercase spelling.
	 */
	public String getForumModeratorNames() {
		return forumModeratorNames;
	}

	public void setForumModeratorNames(String forumModeratorNames) {
		this.forumModeratorNames = forumModeratorNames;
	}
	
	
	

}
