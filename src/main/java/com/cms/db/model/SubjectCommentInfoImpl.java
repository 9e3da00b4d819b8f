/*
 * Describes the community_subjectcomment table and carries one subject comment. getCreateTableSql
 * concatenates the column constants into one CREATE TABLE statement. The fields hold a row's
 * values plus display data that is set in memory. getUpgradeTableSql is the version-change hook
 * and gives no statement.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the community_subjectcomment table; userName, avatar and attachments are not stored.
 */
public class SubjectCommentInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Some column constants have no field of the same name. The columns are commentid, isdelete
	 * and attachmentids, while the fields are id, isdel and attids, so code that moves values
	 * between them cannot match by name.
	 */
	public static final String TABLE_NAME = "community_subjectcomment";
	public static final String COLUMN_COMMENTCONTENT = "commentcontent";
	public static final String COLUMN_CREATEDATE = "createdate";
	public static final String COLUMN_COMMENTID = "commentid";
	public static final String COLUMN_REPLYID = "replyid";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_ISDELETE = "isdelete";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_ATTACHMENTIDS = "attachmentids";
	public static final String COLUMN_ISNEW = "isnew";
	public static final String COLUMN_ROOTID = "rootid";

	/**
	 * Appends the columns in declaration order, with a comma before each one after the first. The
	 * result starts "CREATE TABLE community_subjectcomment (commentcontent text,createdate
	 * VARCHAR(50),commentid INTEGER PRIMARY KEY," and closes with ")".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_COMMENTCONTENT).append(" text");
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_COMMENTID).append(" INTEGER PRIMARY KEY");
		// replyid, userid, rootid and isnew are plain integer columns with no constraint;
		// commentid is the only key.
		sb.append(",").append(COLUMN_REPLYID).append(" INTEGER");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISDELETE).append(" INTEGER");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISNEW).append(" INTEGER");
		sb.append(",").append(COLUMN_ROOTID).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Ignores both version numbers and always returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private String commentcontent;
	private String createdate;
	private int id;
	private int replyid;
	private int userid;
	private String updatetime;
	private int isdel;
	private int client;
	/**
	 * attids holds attachment ids as a single string. The attachments list beside it is a separate
	 * in-memory list, and nothing here derives it from attids.
	 */
	private String attids;
	private int isnew;
	/**
	 * rootid and replyid are stored as plain ints; nothing here checks that they name existing
	 * comments.
	 */
	private int rootid;
	private String userName;
	private String avatar;
	private List<Attachment> attachments;

	public String getCommentcontent() {
		return commentcontent;
	}

	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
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

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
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

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
