/*
 * Describes the SocietyComment table and carries one comment in memory. getCreateTableSql joins
 * the static column constants into a single CREATE TABLE statement. The instance fields mirror
 * those columns and add display data. getUpgradeTableSql is the hook for schema version changes
 * and yields no statement here.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the SocietyComment table; userName, avator and attachments are not stored.
 */
public class SocietyCommentInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Renaming a constant changes the schema that getCreateTableSql produces for newly created
	 * tables.
	 */
	public static final String TABLE_NAME = "SocietyComment";
	public static final String COLUMN_ATTACHMENTIDS = "attachmentids";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_COMMENTID = "commentid";
	public static final String COLUMN_CONTENTS = "contents";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_ISDEL = "isdel";
	public static final String COLUMN_POSTID = "postid";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_USERID = "userid";

	/**
	 * Appends each column with its type. The first column is prefixed with an empty string and
	 * every later one with a comma, so the list never starts with a comma. The result begins
	 * "CREATE TABLE SocietyComment (attachmentids VARCHAR(300),client INTEGER,commentid INTEGER
	 * PRIMARY KEY," and ends with ")".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		// commentid is the key, so two comments with the same id cannot both be stored as rows.
		sb.append(",").append(COLUMN_COMMENTID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_CREATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_POSTID).append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Ignores both version numbers and returns null, so it gives no upgrade statement for any
	 * version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * attachmentids keeps all ids in one string, declared VARCHAR(300) in the table. It is
	 * separate from the attachments list, which is built only in memory.
	 */
	private String attachmentids;
	private int client;
	private int commentid;
	private String contents;
	private String createtime;
	private int isdel;
	private int postid;
	private String updatetime;
	private int userid;
	private String userName;
	private String avator;
	private List<Attachment> attachments;
	/**
	 * threadId, like the three fields the class comment names, has no entry in getCreateTableSql
	 * and lives only in the object.
	 */
	private int threadId;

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

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getPostid() {
		return postid;
	}

	public void setPostid(int postid) {
		this.postid = postid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
