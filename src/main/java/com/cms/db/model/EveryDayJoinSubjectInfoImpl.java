/*
 * Holds one forum thread row together with extra values used for display. The static part names
 * the corpEveryDayJoin_subject table and its columns and builds the CREATE TABLE statement. The
 * upgrade hook returns null for every version, so this table gets no ALTER step. The instance part
 * mixes stored columns with values that have no column: the author's name, avatar and sex, the
 * section name and moderators, the time range fields, and the item type and loading state.
 */
package com.cms.db.model;

import java.io.Serializable;

public class EveryDayJoinSubjectInfoImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "corpEveryDayJoin_subject";

	/**
	 * The column is spelled theradId, matching the theradId field and its accessors. The temporary
	 * post table uses the same spelling for its thread column, so code that copies between the two
	 * tables must keep that spelling.
	 */
	public static final String COLUMN_THREAD_ID = "theradId"; // 日志ID
	public static final String COLUMN_FORUM_ID = "forumId"; // 项目ID
	public static final String COLUMN_TITLE = "title"; // 标题
	/**
	 * The class keeps the ids as one unsplit string.
	 */
	public static final String COLUMN_ATTACHMENT_IDS = "attachmentids"; // 附件id，多个以|分隔
	public static final String COLUMN_CONTENT = "content"; // 内容
	public static final String COLUMN_IS_DEL = "isDel"; // 是否删除0否 1是
	public static final String COLUMN_USER_ID = "userId"; // 用戶Id
	public static final String COLUMN_CREATE_DATE = "createDate"; // 创建时间
	public static final String COLUMN_IS_TOP = "isTop"; // 是否置顶0否 1是
	public static final String COLUMN_LOOK_NUM = "lookNum"; // 查看次数
	public static final String COLUMN_POST_NUM = "postNum"; // 回复次数
	public static final String COLUMN_LAST_POST_MAN = "lastPostMan"; // 最后回复人
	public static final String COLUMN_UPDATE_TIME = "updateTime"; // 更新时间

	/**
	 * Builds the columns in the same order as the constants, with theradId as INTEGER PRIMARY KEY.
	 * The two time columns are VARCHAR(30) text rather than a date type, so any sorting or
	 * comparing on them works on strings.
	 */
	public static String getCreateTableSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sql.append(" ").append(COLUMN_THREAD_ID).append(" INTEGER PRIMARY KEY");
		sql.append(",").append(COLUMN_FORUM_ID).append(" INTEGER ");
		sql.append(",").append(COLUMN_TITLE).append(" VARCHAR(500)");
		sql.append(",").append(COLUMN_ATTACHMENT_IDS).append(" VARCHAR(500)");
		sql.append(",").append(COLUMN_CONTENT).append(" text");
		sql.append(",").append(COLUMN_IS_DEL).append(" INTEGER");
		sql.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		sql.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(30)");
		sql.append(",").append(COLUMN_IS_TOP).append(" INTEGER");
		sql.append(",").append(COLUMN_LOOK_NUM).append(" INTEGER");
		sql.append(",").append(COLUMN_POST_NUM).append(" INTEGER");
		sql.append(",").append(COLUMN_LAST_POST_MAN).append(" INTEGER");
		sql.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(30)");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns null for any pair of versions, meaning there is no statement to run for this table
	 * during an upgrade.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	   //--日志ID
	private int theradId;
       //--项目ID
	private int forumId;
	   //--标题
	private String title;
	   //--附件id，多个以|分隔
	private String attachmentids;
	   //--内容
	private String content;
	   //--是否删除0否 1是
	private int isDel;
	   //--用戶Id
	private int userId;
	   //--创建时间
	private String createDate;
	   //--是否置顶0否 1是
	private int isTop;
	   //--查看次数
	private int lookNum;
	   //--回复次数
	private int postNum;
	   //--最后回复人
	private int lastPostMan;
	   //--更新时间
	private String updateTime;
	//--最近更新时间
	private String minTime;
	//--最古老时间
	private String maxTime;
	
	/**
	 * userName, avator and forumName have no column in getCreateTableSql. Neither do minTime,
	 * maxTime, forumModerators, sex, itemType, loadingState or loadingText. A row of this table
	 * alone therefore never fills them.
	 */
	private String userName;
	
	private String avator;	
	
	private String forumName;

	   //--项目版主用户id，多个以|分隔
	private String forumModerators;
	   //--性别
	private int sex;
	   //其他类型(非附表字段)
		public int itemType;
	    //--加载状态
		public int loadingState;
		/**
		 * loadingText, itemType and loadingState are public fields with no accessors, so they are
		 * read and written directly.
		 */
		public String loadingText;
	
	
	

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

	/**
	 * The accessors keep the theradId spelling used by both the field and the column.
	 */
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

	/**
	 * lastPostMan is an int stored in an INTEGER column, so the last replier is kept as a number,
	 * not as text.
	 */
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

	
	/**
	 * minTime and maxTime exist only in memory. Nothing in this class ties them to updateTime or
	 * createDate.
	 */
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

	/**
	 * Returns the raw bar-separated attachment id string exactly as it was set.
	 */
	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}

	
	
}
