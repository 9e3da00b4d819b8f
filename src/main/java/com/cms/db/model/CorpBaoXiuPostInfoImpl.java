/*
 * Serializable model of one post in the corpbaoxiu_posts table, which points to its thread through
 * the theradId column. getCreateTableSql builds the ten-column DDL from the constants, and
 * getUpgradeTableSql adds nothing. Besides those columns, the object carries display data that has
 * no column: a title, the poster's name and avatar, a sex code, a view type, a list of comment
 * objects and a list of Attachment objects.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorpBaoXiuPostInfoImpl implements Serializable {

	public static final String TABLE_NAME = "corpbaoxiu_posts";
	public static final String COLUMN_POST_ID = "postId";// 帖子ID
	public static final String COLUMN_THREAD_ID = "theradId";// 主题ID
	public static final String COLUMN_CONTENTS = "contents";// 内容
	public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";// 附件ID
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_CREATEDATE = "createDate";
	public static final String COLUMN_UPDATETIME = "updateTime";
	public static final String COLUMN_CLIENT = "client";// 客户端类型
	public static final String COLUMN_ISDEL = "isDel";// 是否删除
	public static final String COLUMN_GLOBALNO = "globalNO";

	public static String getCreateTableSql() {
		// Builds the statement with append chains rather than String.format. The empty first
		// append keeps the lines aligned, and the leading comma on each later line keeps the list
		// separated with no trailing comma.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// postId is the INTEGER PRIMARY KEY, so each post ID appears in at most one row.
		builder.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		builder.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		builder.append(",").append(COLUMN_CONTENTS).append(" text");
		// attachmentIds is stored as one VARCHAR(300) string, while the attachments field below is
		// a list of objects; this class does not convert between the two.
		builder.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		builder.append(",").append(COLUMN_USERID).append(" INTEGER");
		builder.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		builder.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		builder.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		builder.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		builder.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Ignores both versions and returns null, so the posts table gets no ALTER statements.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private static final long serialVersionUID = 1L;
	private int postId;
	private int threadId;
	/**
	 * title, avator, userName, sex, viewType, comments and attachments have no column in the DDL,
	 * so they are set and kept only on the object.
	 */
	private String title;
	private String contents;
	private String attachmentids;
	private int userid;
	private String createdate;// 日期
	private String updatetime;
	private String avator;
	private int client;// 客户端类型
	private int isdel;// 是否删除
	private int globalno;// 序号
	private String userName;
	/**
	 * Both lists start empty, so getComments and getAttachments return a non-null list unless a
	 * setter has replaced it with null.
	 */
	private List<CorpBaoXiuCommentInfoImpl> comments = new LinkedList<CorpBaoXiuCommentInfoImpl>();
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * viewType is public and has no accessors, so other code reads and writes it directly.
	 */
	public int viewType;
	private int sex;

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

	public List<CorpBaoXiuCommentInfoImpl> getComments() {
		return comments;
	}

	/**
	 * Stores the given list reference itself, not a copy, so later changes the caller makes to
	 * that list show through this object; setAttachments does the same.
	 */
	public void setComments(List<CorpBaoXiuCommentInfoImpl> comments) {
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
