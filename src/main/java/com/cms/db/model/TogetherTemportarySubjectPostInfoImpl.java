/*
 * Holds a post laid out like TogetherPostInfoImpl's stored part and builds the SQL for the
 * corptogether_temportary_subject_posts table. getCreateTableSql emits the same ten columns, with
 * the same names, types and order as Together_posts, keyed by postId. getUpgradeTableSql returns
 * null for every version pair. userName, avator, the comment list and the attachment list are not
 * columns. Unlike TogetherPostInfoImpl, this class has no title, sex or viewType, and its comments
 * are ForumCommentInfoImpl objects.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TogetherTemportarySubjectPostInfoImpl implements Serializable {
	public static final String TABLE_NAME = "corptogether_temportary_subject_posts";

	public static final String COLUMN_POST_ID = "postId";

	/**
	 * Column text theradId, while the field and accessors say threadId.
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

	private static final long serialVersionUID = 1L;

	/**
	 * Row fields, one per column of getCreateTableSql and in its order.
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
	 * Not stored in this table, so they stay null unless set.
	 */
	private String userName;
	private String avator;

	/**
	 * The element type is ForumCommentInfoImpl, unlike TogetherPostInfoImpl's
	 * TogetherCommentInfoImpl, so lists from the two post types cannot be assigned to each other.
	 * It starts empty rather than null.
	 */
	private List<ForumCommentInfoImpl> comments = new LinkedList<ForumCommentInfoImpl>();

	/**
	 * Starts as an empty ArrayList; setAttachments replaces it without copying.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Ignores both arguments and returns null, so this table has no upgrade step.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;
		return result;
	}

	/**
	 * Yields "CREATE TABLE corptogether_temportary_subject_posts (postId INTEGER PRIMARY
	 * KEY,theradId INTEGER,...,globalNO INTEGER)" with no trailing semicolon.
	 */
	public static String getCreateTableSql() {
		StringBuilder tableCreator = new StringBuilder();
		tableCreator.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// An empty prefix because the first column needs no comma.
		tableCreator.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		tableCreator.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_CONTENTS).append(" text");
		tableCreator.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		tableCreator.append(",").append(COLUMN_USERID).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		tableCreator.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		tableCreator.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		tableCreator.append(")");
		return tableCreator.toString();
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
	 * Returns the live list, so changes made through it affect this object.
	 */
	public List<ForumCommentInfoImpl> getComments() {
		return comments;
	}

	public void setComments(List<ForumCommentInfoImpl> comments) {
		this.comments = comments;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

}
