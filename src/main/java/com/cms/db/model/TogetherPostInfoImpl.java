/*
 * Holds one post of a thread as a serializable bean and builds the SQL for its Together_posts
 * table. The COLUMN_ constants name the stored columns, and getCreateTableSql joins them into a
 * single CREATE TABLE statement. getUpgradeTableSql yields no statement for any version pair. The
 * first ten fields mirror those columns. The remaining fields (title, poster name, avatar, sex,
 * comments, viewType and attachments) are not columns, so whatever builds the object has to set
 * them separately.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TogetherPostInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only getCreateTableSql uses this name here, so any query written elsewhere has to use the
	 * same string.
	 */
	public static final String TABLE_NAME = "Together_posts";

	public static final String COLUMN_POST_ID = "postId";

	/**
	 * The stored column is spelled theradId, while the field and accessors say threadId, so
	 * mapping between rows and this bean has to go through this constant rather than the field
	 * name.
	 */
	public static final String COLUMN_THREAD_ID = "theradId";

	public static final String COLUMN_CONTENTS = "contents";

	public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";

	public static final String COLUMN_USERID = "userId";

	public static final String COLUMN_CREATEDATE = "createDate";

	public static final String COLUMN_UPDATETIME = "updateTime";

	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_ISDEL = "isDel";
	// 增加全局排序id号
	public static final String COLUMN_GLOBALNO = "globalNO";

	/**
	 * Row fields, one per column of getCreateTableSql and in the same order; postId backs the
	 * INTEGER PRIMARY KEY column.
	 */
	private int postId;
	private int threadId;
	private String contents;
	private String attachmentids;
	private int userid;
	private String createdate;
	private String updatetime;
	private int client;
	private int isdel;
	private int globalno;

	/**
	 * title, userName, avator and sex have no column in Together_posts, so they stay null or 0
	 * unless a caller sets them.
	 */
	private String title;

	private String userName;
	private String avator;
	private int sex;

	/**
	 * Starts as an empty LinkedList rather than null, so getComments can be iterated before any
	 * comments are loaded; setComments swaps the reference itself, with no copy and no null check.
	 */
	private List<TogetherCommentInfoImpl> comments = new LinkedList<TogetherCommentInfoImpl>();
	/**
	 * Public, not stored in any column, and 0 until a caller assigns it.
	 */
	public int viewType;// 用于标记添加的列表样式

	/**
	 * Also starts empty, not null; nothing in this class derives it from the attachmentIds string.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Ignores both arguments and returns null for every version pair, so this table gets no
	 * upgrade statement.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;
		return result;
	}

	/**
	 * Appends the columns in declaration order and puts a comma before each one except the first,
	 * giving "CREATE TABLE Together_posts (postId INTEGER PRIMARY KEY,theradId
	 * INTEGER,...,globalNO INTEGER)" with no trailing semicolon.
	 */
	public static String getCreateTableSql() {
		StringBuilder tableCreator = new StringBuilder();
		tableCreator.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// The empty prefix is there because the first column takes no comma separator.
		tableCreator.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		tableCreator.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_CONTENTS).append(" text");
		// Attachment ids are kept as one string of up to 300 characters, not as a list.
		tableCreator.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		tableCreator.append(",").append(COLUMN_USERID).append(" INTEGER");
		// Dates and times are stored as text of up to 30 characters, matching the String fields,
		// not as a date type.
		tableCreator.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		tableCreator.append(")");
		return tableCreator.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getGlobalno() {
		return globalno;
	}

	public void setGlobalno(int globalno) {
		this.globalno = globalno;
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

	/**
	 * Returns the held list itself, so adding to it changes this post's comments directly.
	 */
	public List<TogetherCommentInfoImpl> getComments() {
		return comments;
	}

	public void setComments(List<TogetherCommentInfoImpl> comments) {
		this.comments = comments;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
