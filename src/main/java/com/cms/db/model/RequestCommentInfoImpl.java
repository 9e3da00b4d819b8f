/*
 * Models one comment on a request. The constants name the requestcomment table and its nine
 * columns, and getCreateTableSql turns them into the CREATE TABLE statement. The fields and
 * accessors hold one row. userName, avatar and the attachments list sit beside the row values but
 * have no column of their own; for attachments only the attids text column is stored.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

public class RequestCommentInfoImpl implements Serializable {

	public final static String TABLE_NAME = "requestcomment";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_REPLY_ID = "replyid";
	public final static String COLUMN_USER_ID = "userid";
	public final static String COLUMN_COMMENT_TIME = "commenttime";
	public final static String COLUMN_COMMENT_CONTENT = "commentcontent";
	public final static String COLUMN_UPDATE_TIME = "updatetime";
	public final static String COLUMN_IS_DEL = "isdel";
	public final static String COLUMN_ATT_IDS = "attids";
	public final static String COLUMN_CLIENT = "client";

	private static final long serialVersionUID = 1L;

	/**
	 * Joins one fragment per column with leading commas, giving "CREATE TABLE requestcomment (id
	 * INTEGER PRIMARY KEY,replyid INTEGER,...,updatetime VARCHAR(20) NULL,isdel INTEGER
	 * NULL,attids TEXT,client INTEGER NULL)". updatetime, isdel and client are the columns
	 * declared NULL explicitly.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_REPLY_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s VARCHAR(20)", COLUMN_COMMENT_TIME)
				+ String.format(",%s TEXT", COLUMN_COMMENT_CONTENT)
				+ String.format(",%s VARCHAR(20) NULL", COLUMN_UPDATE_TIME)
				+ String.format(",%s INTEGER NULL", COLUMN_IS_DEL)
				+ String.format(",%s TEXT", COLUMN_ATT_IDS)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	/**
	 * Always returns null, so a database upgrade never emits ALTER statements for this table.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	private int id;

	private int replyid;

	private int userid;

	private String commenttime;

	private String commentcontent;

	private String updatetime;

	/**
	 * A plain int mirroring the isdel column, so it reads 0 until setIsDel is called.
	 */
	private int isdel;

	private String attids;

	private String userName;

	private String avatar;

	private int client;

	/**
	 * Set and read independently of attids; nothing in this class derives one from the other.
	 */
	private List<Attachment> attachments;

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

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
