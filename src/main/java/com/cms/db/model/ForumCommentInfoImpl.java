/*
 * Holds one forum comment as a mutable bean together with the SQL for its table. The COLUMN_
 * constants feed getCreateTableSql and name the nine stored columns, each matched by one private
 * field. getUpgradeTableSql returns null whatever versions it gets. No setter validates its
 * argument.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the forum_comments table; userName, avator, sex and attachments are filled from other tables and are not stored.
 */
public class ForumCommentInfoImpl implements Serializable {
	/**
	 * Set explicitly so that field changes alone do not alter the serialization identity.
	 */
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "forum_comments";
	public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_COMMENTID = "commentId";
	public static final String COLUMN_CONTENTS = "contents";
	/**
	 * The column is createdate in lower case, while the field and accessors are createDate.
	 */
	public static final String COLUMN_CREATEDATE = "createdate";
	public static final String COLUMN_ISDEL = "isDel";
	public static final String COLUMN_POSTID = "postId";
	public static final String COLUMN_UPDATETIME = "updateTime";
	public static final String COLUMN_USERID = "userId";

	/**
	 * Only the first column lacks a leading comma. commentId is the one primary key, contents is
	 * unbounded text, and createdate and updateTime are VARCHAR(30) strings, so any SQL ordering
	 * on them compares text character by character.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_COMMENTID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_POSTID).append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for every pair of versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * One string column of up to 300 declared characters; the attachments list is held apart and
	 * not derived from it here.
	 */
	private String attachmentIds;
	private int client;
	private int commentId;
	private String contents;
	private String createDate;
	private int isDel;
	private int postId;
	private String updateTime;
	private int userId;
	private String userName;
	private String avator;
	private int sex;
	/**
	 * No column; setAttachments keeps the caller's list itself, so later changes to that list show
	 * through getAttachments.
	 */
	private List<Attachment> attachments;

	public String getAttachmentIds() {
		return attachmentIds;
	}

	public void setAttachmentIds(String attachmentIds) {
		this.attachmentIds = attachmentIds;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
