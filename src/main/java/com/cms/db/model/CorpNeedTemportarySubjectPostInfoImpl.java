/*
 * Models one reply row of corpneed_temportary_subject_posts and generates that table's CREATE
 * TABLE SQL from the COLUMN_ constants. getUpgradeTableSql returns null for every version pair.
 * Apart from the ten column-backed fields, each instance carries a user name, an avatar and two
 * lists, comments and attachments. Both lists start empty and are handed out as the same instances
 * that the object holds.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorpNeedTemportarySubjectPostInfoImpl implements Serializable {
	/**
	 * 企信需求回复表（临时变量）
	 */
	public static final String TABLE_NAME = "corpneed_temportary_subject_posts";
	public static final String COLUMN_POST_ID = "postId";
	/**
	 * The SQL column is "theradId" while the field is threadId, and several other column names
	 * differ in case from their fields (userId and userid, for example). Any code that maps a row
	 * by name must use these constants, not the field names.
	 */
	public static final String COLUMN_THREAD_ID = "theradId";
	public static final String COLUMN_CONTENTS = "contents";
	public static final String COLUMN_ATTACHMENTIDS = "attachmentIds";
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_CREATEDATE = "createDate";
	public static final String COLUMN_UPDATETIME = "updateTime";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_ISDEL = "isDel";
	public static final String COLUMN_GLOBALNO = "globalNO";

	/**
	 * Example result: "CREATE TABLE corpneed_temportary_subject_posts (postId INTEGER PRIMARY
	 * KEY,theradId INTEGER,contents text,attachmentIds VARCHAR(300),userId INTEGER,createDate
	 * VARCHAR(30),updateTime VARCHAR(30),client INTEGER,isDel INTEGER,globalNO INTEGER)".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME)
				.append(" (");
		// Appending "" adds nothing, so the first column follows "(" directly.
		sb.append("").append(COLUMN_POST_ID)
				.append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_THREAD_ID)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_ATTACHMENTIDS)
				.append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_USERID)
				.append(" INTEGER");
		sb.append(",").append(COLUMN_CREATEDATE)
				.append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_UPDATETIME)
				.append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_GLOBALNO)
				.append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null whatever versions are passed.
	 */
	@SuppressWarnings("unused")
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		return sql;
	}

	private static final long serialVersionUID = 1L;
	private int postId;
	private int threadId;
	private String contents;
	private String attachmentids;
	private int client;
	private int isdel;
	private int userid;
	private String createdate;
	private String updatetime;
	private int globalno;
	/**
	 * userName and avator are not columns of this table.
	 */
	private String userName;
	private String avator;
	/**
	 * Starts as an empty LinkedList, so getComments returns a non-null list unless setComments was
	 * given null.
	 */
	private List<ForumCommentInfoImpl> comments = new LinkedList<ForumCommentInfoImpl>();
	/**
	 * Starts as an empty ArrayList, with the same non-null rule as comments.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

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
	 * Returns the held list itself, so a caller adding to or removing from it changes this
	 * object's comments.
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
