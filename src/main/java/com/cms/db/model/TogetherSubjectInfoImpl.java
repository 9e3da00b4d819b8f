/*
 * Holds one thread of a forum section as a serializable bean and builds the SQL for its
 * corptogether_subject table. getCreateTableSql emits the COLUMN_ constants as one CREATE TABLE
 * statement keyed by theradId, and getUpgradeTableSql returns null for every version pair. The
 * thirteen row fields mirror those thirteen columns. The other fields are not stored in the table:
 * poster name, avatar, sex, section name and moderators, minTime and maxTime, and the public
 * loading and item-type fields. Those exist only on the object and must be filled by its users.
 */
package com.cms.db.model;

import java.io.Serializable;

public class TogetherSubjectInfoImpl implements Serializable {
 
	public static final String TABLE_NAME = "corptogether_subject";

	/**
	 * The column text is theradId, the same string the post tables in this package use for their
	 * thread column; here it is the primary key, and the field and getTheradId keep the same
	 * spelling.
	 */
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

	private static final long serialVersionUID = 1L;
	/**
	 * Row fields in column order. isDel and isTop are plain ints stored in INTEGER columns, and
	 * the setters accept any value.
	 */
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
	/**
	 * An int kept in an INTEGER column, not a name string.
	 */
	private int lastPostMan;
	private String updateTime;

	/**
	 * These five fields have no column in corptogether_subject, so they stay null or 0 until set.
	 */
	private String userName;
	private String avator;
	private String forumName;
	private String forumModerators;
	private int sex;

	/**
	 * minTime and maxTime are not columns; only their own accessors read or write them.
	 */
	private String minTime;

	private String maxTime;
	/**
	 * loadingState and loadingText are public fields with no accessors and no column; they default
	 * to 0 and null.
	 */
	public int loadingState;

	public String loadingText;
	/**
	 * 在加载接口中的显示
	 */
	public int itemType;

	/**
	 * Produces "CREATE TABLE corptogether_subject ( theradId INTEGER PRIMARY KEY,forumId INTEGER
	 * ,title VARCHAR(500),...,updateTime VARCHAR(30))", with each column after the first prefixed
	 * by a comma.
	 */
	public static String getCreateTableSql() {
		StringBuilder tableCreator = new StringBuilder();
		tableCreator.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		tableCreator.append(" ").append(COLUMN_THREAD_ID).append(" INTEGER PRIMARY KEY");
		tableCreator.append(",").append(COLUMN_FORUM_ID).append(" INTEGER ");
		tableCreator.append(",").append(COLUMN_TITLE).append(" VARCHAR(500)");
		// This table allows 500 characters for attachment ids, while the post tables in this
		// package use VARCHAR(300).
		tableCreator.append(",").append(COLUMN_ATTACHMENT_IDS).append(" VARCHAR(500)");
		tableCreator.append(",").append(COLUMN_CONTENT).append(" text");
		tableCreator.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_IS_TOP).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_LOOK_NUM).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_POST_NUM).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_LAST_POST_MAN).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");

		tableCreator.append(")");
		return tableCreator.toString();
	}

	/**
	 * Ignores both versions and always returns null, so no upgrade statement exists for this
	 * table.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;

		return result;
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

}
