/*
 * Models one thread row of the corpneed_subject table and builds that table's CREATE TABLE
 * statement from the COLUMN_ constants. getCreateTableSql pairs each constant with an SQL type, so
 * the constants and the generated schema share one spelling. getUpgradeTableSql returns null for
 * any pair of versions. The private fields mirror the thirteen columns and are reached through
 * getters and setters. Further fields (min and max time, user name, avatar, forum name and
 * moderators, sex, and the public item and loading fields) have no column and live only in memory
 * while the object is passed around or serialized.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpNeedSubjectInfoImpl implements Serializable {
	/**
	 * 企信需求主题表
	 */
	public static final String TABLE_NAME = "corpneed_subject";
	/**
	 * Each string here is the exact column name written into the generated SQL, so changing one
	 * changes the schema that getCreateTableSql produces. This one is spelled "theradId", the same
	 * as the field.
	 */
	public static final String COLUMN_THREAD_ID = "theradId";
	public static final String COLUMN_FORUM_ID = "forumId";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_IS_DEL = "isDel";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_CREATE_DATE = "createDate";
	public static final String COLUMN_IS_TOP = "isTop";
	public static final String COLUMN_LOOK_NUM = "lookNum";
	public static final String COLUMN_POST_NUM = "postNum";
	public static final String COLUMN_LAST_POST_MAN = "lastPostMan";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_ATTACHMENT_IDS = "attachmentids";

	/**
	 * Appends columns in a fixed order that differs from the constant order: attachmentids comes
	 * right after title. Example result: "CREATE TABLE corpneed_subject ( theradId INTEGER PRIMARY
	 * KEY,forumId INTEGER ,title VARCHAR(500),attachmentids VARCHAR(500),content
	 * text,...,updateTime VARCHAR(30))".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME)
				.append(" (");
		// Only the first column has no leading comma. Every later append starts with "," so the
		// list never ends in a trailing comma.
		sb.append(" ").append(COLUMN_THREAD_ID)
				.append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_FORUM_ID)
				.append(" INTEGER ");
		sb.append(",").append(COLUMN_TITLE)
				.append(" VARCHAR(500)");
		sb.append(",").append(COLUMN_ATTACHMENT_IDS)
				.append(" VARCHAR(500)");
		sb.append(",").append(COLUMN_CONTENT).append(" text");
		sb.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
		sb.append(",").append(COLUMN_USER_ID)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_CREATE_DATE)
				.append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_IS_TOP)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_LOOK_NUM)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_POST_NUM)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_LAST_POST_MAN)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATE_TIME)
				.append(" VARCHAR(30)");

		// Closes the column list. The statement carries no terminating semicolon.
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for every oldVersion and newVersion, so no upgrade statement is ever produced
	 * for this table.
	 */
	@SuppressWarnings("unused")
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		return sql;
	}

	private static final long serialVersionUID = 1L;

	private int theradId;

	private int forumId;

	private String title;

	private String content;

	private int isDel;

	private int userId;

	private String createDate;

	private int isTop;

	private int lookNum;

	private int postNum;

	private int lastPostMan;

	private String updateTime;
	/**
	 * minTime and maxTime have no column in the create SQL and are only read and written through
	 * their accessors.
	 */
	private String minTime;
	private String maxTime;
	private String attachmentids;
	/**
	 * userName and avator are not table columns. They sit beside the row data in memory.
	 */
	private String userName;
	private String avator;

	// 附加信息部门名字
	private String forumName;

	// 部门版主名称
	private String forumModerators;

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

	/**
	 * itemType, loadingState and loadingText are public, have no accessors and no column, and are
	 * read and written directly on the object.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;

	/**
	 * sex has no column in corpneed_subject.
	 */
	private int sex;

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
