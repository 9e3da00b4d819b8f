/*
 * Serializable model of one forum section in the corpbaoxiu_section table: its ID, owning group,
 * name, picture, description, moderator IDs and moderator names as comma-separated text, update
 * time, sort number, today's count, post and thread totals, and a deletion flag. getCreateTableSql
 * builds the full current schema. getUpgradeTableSql adds only the moderator-names column for
 * databases older than version 50, so both methods include that column. Instance fields mirror the
 * columns through plain accessors.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpBaoXiuSectionImpl implements Serializable {
	public static final String TABLE_NAME = "corpbaoxiu_section";
	// 论坛ID
	public static final String COLUMN_FORUM_ID = "forumId";
	// 企业ID
	public static final String COLUMN_GROUP_ID = "groupId";
	// 论坛名称
	public static final String COLUMN_FORUM_NAME = "forumName";
	// 论坛图片
	public static final String COLUMN_FORUM_PIC = "forumPic";
	// 论坛描述
	public static final String COLUMN_FORUM_DESCRIPTION = "forumDescription";
	// 由逗号分隔的版主数据集合
	public static final String COLUMN_FORUM_MODERATORS = "forumModerators";
	// 由逗号分隔的版主名称集合
	public static final String COLUMN_forummoderatornames = "forummoderatornames";
	// 更新时间
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	// 排序数
	public static final String COLUMN_SORT = "sort";
	// 今天更新数
	public static final String COLUMN_TODAY_NUM = "todayNum";
	// 总帖子数量
	public static final String COLUMN_ALLPOST_NUM = "allPostNum";
	// 总主题数量
	public static final String COLUMN_ALLTHREAD_NUM = "allThreadNum";
	// 是否删除
	public static final String COLUMN_ISDEL = "isDel";

	public static String getCreateTableSql() {
		// The first column is preceded by a space instead of a comma, and each later line starts
		// with a comma, which gives a list with no trailing comma.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		builder.append(" ").append(COLUMN_FORUM_ID).append(" INTEGER PRIMARY KEY");
		builder.append(",").append(COLUMN_GROUP_ID).append(" INTEGER ");
		builder.append(",").append(COLUMN_FORUM_NAME).append(" VARCHAR(500)");
		builder.append(",").append(COLUMN_FORUM_PIC).append(" VARCHAR(500)");
		builder.append(",").append(COLUMN_FORUM_DESCRIPTION).append(" text");
		builder.append(",").append(COLUMN_FORUM_MODERATORS).append(" text");
		builder.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
		builder.append(",").append(COLUMN_SORT).append(" INTEGER");
		builder.append(",").append(COLUMN_TODAY_NUM).append(" INTEGER");
		builder.append(",").append(COLUMN_ALLPOST_NUM).append(" INTEGER");
		builder.append(",").append(COLUMN_ALLTHREAD_NUM).append(" INTEGER");
		builder.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		// The moderator-names column comes last, and it is the column the upgrade adds. Since
		// ALTER TABLE ADD also appends at the end, new and upgraded tables end up with the same
		// columns in the same order.
		builder.append(",").append(COLUMN_forummoderatornames).append(" text");
		builder.append(")");
		return builder.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		// Starts as null, so an oldVersion of 50 or higher returns null. Below 50, for example 49,
		// the method returns the single ALTER statement. newVersion is not used.
		String sql = null;
		if (oldVersion < 50) {
			sql = String.format("ALTER TABLE %s ADD %s text;", TABLE_NAME, COLUMN_forummoderatornames);
		}
		return sql;
	}

	/**
	 * The explicit serialVersionUID fixes the serialized form's identity instead of leaving it to
	 * be derived from the class shape.
	 */
	private static final long serialVersionUID = 7848149311160844703L;
	// 论坛ID
	private int forumId;
	// 企业ID
	private int groupId;
	// 论坛名称
	private String forumName;
	// 论坛图片
	private String forumPic;
	// 论坛描述
	private String forumDescription;
	// 由逗号分隔的版主数据集合
	private String forumModerators;
	// 由逗号分隔的版主名称集合
	public String forummoderatornames;
	// 更新时间
	private String updateTime;
	// 排序数
	private int sort;
	// 今天更新数
	private int todayNum;
	// 总帖子数量
	private int allPostNum;
	// 总主题数量
	private int allThreadNum;
	private int isDel;
	/**
	 * The getter and setter below read and write forumModeratorNames. The public
	 * forummoderatornames field declared above is a separate field that they never touch.
	 */
	private String forumModeratorNames;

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

	/**
	 * Returns the stored flag as an int; the setter accepts any value, with no range check.
	 */
	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	/**
	 * Reads the private forumModeratorNames field, not the public forummoderatornames field.
	 */
	public String getForumModeratorNames() {
		return forumModeratorNames;
	}

	public void setForumModeratorNames(String forumModeratorNames) {
		this.forumModeratorNames = forumModeratorNames;
	}
}
