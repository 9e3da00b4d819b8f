/*
 * Models one forum section and supplies the SQL that creates or upgrades its table.
 * getCreateTableSql builds thirteen columns from the constants, and getUpgradeTableSql adds the
 * moderator-names column to tables whose schema version is below 50. The instance fields hold a
 * row's values: identity and group, name, picture, description, moderator ids and names, update
 * time, sort order, post and thread counts and a deletion flag.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpNeedSectionImpl implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes previously serialized sections fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7848149311160844703L;

	/**
	 * TABLE NAME
	 */
	public static final String TABLE_NAME = "corpneed_section";
	/**
	 * COLUMNS
	 */
	public static final String COLUMN_FORUM_ID = "forumId",
			COLUMN_GROUP_ID = "groupId", COLUMN_FORUM_NAME = "forumName",
			COLUMN_FORUM_PIC = "forumPic",
			COLUMN_FORUM_DESCRIPTION = "forumDescription",
			COLUMN_FORUM_MODERATORS = "forumModerators",
			COLUMN_UPDATE_TIME = "updateTime", COLUMN_SORT = "sort",
			COLUMN_TODAY_NUM = "todayNum", COLUMN_ALLPOST_NUM = "allPostNum",
			COLUMN_ALLTHREAD_NUM = "allThreadNum", COLUMN_ISDEL = "isDel",
			COLUMN_forummoderatornames="forummoderatornames";
	/**
	 * forumId is the INTEGER primary key; description, moderator ids and moderator names are
	 * unbounded text while name and picture are VARCHAR(500). The forummoderatornames column is
	 * part of this statement, so a freshly created table already has what the upgrade adds.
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
	 * Only oldVersion is read. Below 50 it returns an ALTER TABLE that adds forummoderatornames as
	 * text; otherwise null. Example: oldVersion 49 gives ALTER TABLE corpneed_section ADD
	 * forummoderatornames text;, while 50 gives null. Unlike the vote table's upgrade, no version
	 * returns the create statement.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String returnValue = null;
		if (oldVersion < 50) {
			returnValue = "ALTER TABLE " + TABLE_NAME + " ADD "+COLUMN_forummoderatornames+" text;";
		}
		return returnValue;
	}
	
	
	/**
	 * 主键，版块id
	 */
	private int forumId;
	/**
	 * 关联社团group表，角色id
	 */
	private int groupId;
	/**
	 * 版块名称
	 */
	private String forumName;
	/**
	 * 版块图片
	 */
	private String forumPic;
	/**
	 * 版块说明
	 */
	private String forumDescription;
	/**
	 * 版主ID
	 */
	private String forumModerators;
	
	/**
	 * 版主名称
	 */
	private String forumModeratorNames;

	/**
	 * 版块最后跟新时间
	 */
	private String updateTime;
	
	/**
	 * Public field separate from the private forumModeratorNames; getForumModeratorNames and
	 * setForumModeratorNames use only the private one, so a value written here is not seen through
	 * them.
	 */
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

	/**
	 * 版块排序
	 */
	private int sort;

	/**
	 * 版块今日发帖数量
	 */
	private int todayNum;

	/**
	 * 版块总帖数
	 */
	private int allPostNum;

	/**
	 * 版块总主题数
	 */
	private int allThreadNum;

	/**
	 * 是否被删除。 0存在，1删除
	 */
	private int isDel;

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
