/*
 * Describes one row of the taskTemporaryComment table, with the table and column names held as
 * constants. getCreateTableSql joins them into a CREATE statement, and getUpgradeTableSql either
 * returns that same statement or null. userName, avatar and the attachments list travel on the
 * bean but have no column.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskTemporaryCommentInfoImpl implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "taskTemporaryComment";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_REPLY_ID = "replyid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_COMMENT_CONTENT = "commentcontent";
	public static final String COLUMN_COMMENT_TIME = "commenttime";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	/**
	 * The deletion flag column here is named isdel, not deleted as in the reply tables.
	 */
	public static final String COLUMN_IS_DEL = "isdel";
	public static final String COLUMN_ATT_IDS = "attachmentids";
	public static final String COLUMN_CLIENT = "client";

	private int id;
	private int replyid;
	private int userid;
	private String commentcontent;
	private String commenttime;
	private String userName;
	private String avatar;
	private String updatetime;
	private int isdel;
	private int client;
	/**
	 * Holds the attachmentids column text; the loaded Attachment objects sit separately in
	 * attachments.
	 */
	private String attachmentids;
	/**
	 * Starts as an empty list, so getAttachments returns a non-null list unless setAttachments is
	 * given null.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	
	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_REPLY_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		// commenttime is declared before commentcontent, so the table's column order differs from
		// the order of the constants.
		builder.append(String.format(",%s VARCHAR(20)", COLUMN_COMMENT_TIME));
		builder.append(String.format(",%s TEXT", COLUMN_COMMENT_CONTENT));
		// updatetime, isdel and client are declared NULL, while the other non-key columns carry no
		// constraint.
		builder.append(String.format(",%s VARCHAR(20) NULL", COLUMN_UPDATE_TIME));
		builder.append(String.format(",%s INTEGER NULL", COLUMN_IS_DEL));
		builder.append(String.format(",%s text", COLUMN_ATT_IDS));
		builder.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * The choice rests on newVersion alone; oldVersion is not read. With newVersion 1 the full
	 * CREATE statement is returned, so the upgrade creates the table; with newVersion 2 or more
	 * the result is null whatever oldVersion is.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (newVersion < 2) {
			return getCreateTableSql();
		}
		return null;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getReplyId() {
		return replyid;
	}
	
	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}
	
	public int getUserId() {
		return userid;
	}
	
	public void setUserId(int userid) {
		this.userid = userid;
	}
	
	public String getCommentContent() {
		return commentcontent;
	}
	
	public void setCommentContent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	
	public String getCommentTime() {
		return commenttime;
	}
	
	public void setCommentTime(String commenttime) {
		this.commenttime = commenttime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public int getIsDel() {
		return isdel;
	}
	
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	
	public int getClient() {
		return client;
	}
	
	public void setClient(int client) {
		this.client = client;
	}
	
	public String getAttachmentids() {
		return attachmentids;
	}
	
	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
	
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
