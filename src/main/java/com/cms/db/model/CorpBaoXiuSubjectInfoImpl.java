/*
 * Serializable model of one thread in the corpbaoxiu_subject table, with thirteen columns: thread
 * ID, forum ID, title, attachment IDs, content, deletion flag, author, create date, isTop flag,
 * lookNum and postNum counts, lastPostMan and update time. The object also carries values with no
 * column: a minTime/maxTime pair, the poster's name and avatar, a sex code, the forum's name and
 * moderators, and three public fields (itemType, loadingState, loadingText) with no accessors.
 * getUpgradeTableSql adds nothing, so an existing table gets no new columns from this class.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpBaoXiuSubjectInfoImpl implements Serializable {
	public static final String TABLE_NAME = "corpbaoxiu_subject";
	// 主题ID
	public static final String COLUMN_THREAD_ID = "theradId";
	// 论坛ID
	public static final String COLUMN_FORUM_ID = "forumId";
	// 标题
	public static final String COLUMN_TITLE = "title";
	// 内容
	public static final String COLUMN_CONTENT = "content";
	// 是否删除，0否，1是
	public static final String COLUMN_IS_DEL = "isDel";
	public static final String COLUMN_CREATE_DATE = "createDate";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_IS_TOP = "isTop";
	public static final String COLUMN_LOOK_NUM = "lookNum";
	public static final String COLUMN_POST_NUM = "postNum";
	public static final String COLUMN_LAST_POST_MAN = "lastPostMan";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_ATTACHMENT_IDS = "attachmentids";

	public static String getCreateTableSql() {
		// Column order here differs from the constant order, because attachmentids follows title.
		// Any code that reads by position rather than by name must follow this order.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// The key column uses the same string, theradId, as the thread column in the posts table,
		// so posts and threads can be matched on it.
		builder.append(" ").append(COLUMN_THREAD_ID).append(" INTEGER PRIMARY KEY");
		builder.append(",").append(COLUMN_FORUM_ID).append(" INTEGER ");
		builder.append(",").append(COLUMN_TITLE).append(" VARCHAR(500)");
		builder.append(",").append(COLUMN_ATTACHMENT_IDS).append(" VARCHAR(500)");
		builder.append(",").append(COLUMN_CONTENT).append(" text");
		builder.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
		builder.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		builder.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(30)");
		builder.append(",").append(COLUMN_IS_TOP).append(" INTEGER");
		builder.append(",").append(COLUMN_LOOK_NUM).append(" INTEGER");
		builder.append(",").append(COLUMN_POST_NUM).append(" INTEGER");
		builder.append(",").append(COLUMN_LAST_POST_MAN).append(" INTEGER");
		builder.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Ignores both versions and returns null, so the thread table gets no ALTER statements.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private static final long serialVersionUID = 1L;
	/**
	 * The field keeps the theradId spelling, and so do its accessors getTheradId and setTheradId.
	 */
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
	 * minTime and maxTime have no column in the DDL, so they live only on the object.
	 */
	private String minTime;
	private String maxTime;
	private String attachmentids;
	private String userName;
	private String avator;
	private String forumName;
	private String forumModerators;
	/**
	 * itemType, loadingState and loadingText are public, have no accessors and are not in the DDL,
	 * so other code sets and reads them directly.
	 */
	public int itemType;// 对应条目的类型
	public int loadingState;
	public String loadingText;
	private int sex;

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

	/**
	 * The column is meant to hold 0 or 1, as the constant's comment says, but this setter stores
	 * any int without a check.
	 */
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

	/**
	 * Like isDel, the isTop value is a plain int that is stored as given, with no range check.
	 */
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
	 * sex has no column in this table's DDL, so it is kept only on the object.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
