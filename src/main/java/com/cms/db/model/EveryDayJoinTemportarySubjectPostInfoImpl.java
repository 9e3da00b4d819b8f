/*
 * Holds a temporary reply to a thread. The static part gives the table name, its columns and its
 * CREATE statement. The bean carries the reply's stored values, the author's name and avatar, and
 * two in-memory lists of comments and attachments. The lists have no column; they start empty and
 * are replaced wholesale through their setters. Several field names differ from their column
 * names, so code that maps rows must pair them by hand rather than by matching names.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EveryDayJoinTemportarySubjectPostInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so getComments has a list to add to until setComments stores
	 * whatever list it is given.
	 */
	private List<ForumCommentInfoImpl> comments = new LinkedList<ForumCommentInfoImpl>();
	/**
	 * Starts empty for the same reason as comments; it is not stored in any column.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>(); 

	public static final String TABLE_NAME = "corpEveryDayJoin_temportary_subject_posts";

	public static final String COLUMN_POST_ID = "postId"; // 日志回复ID
	/**
	 * The column is spelled theradId, as in the subject table, while the field here is threadId
	 * with accessors getThreadId and setThreadId.
	 */
	public static final String COLUMN_THREAD_ID = "theradId"; // 日志ID
	public static final String COLUMN_CONTENTS = "contents"; // 日志回复内容
	/**
	 * The column attachmentIds differs in case from the field attachmentids. In the same way,
	 * userId, createDate, updateTime, isDel and globalNO map to the lower-case fields userid,
	 * createdate, updatetime, isdel and globalno.
	 */
	public static final String COLUMN_ATTACHMENTIDS = "attachmentIds"; // 附件id，多个以|分隔
	public static final String COLUMN_USERID = "userId"; // 创建人
	public static final String COLUMN_CREATEDATE = "createDate"; // 创建时间
	public static final String COLUMN_UPDATETIME = "updateTime"; // 更新时间
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_ISDEL = "isDel"; // 是否删除
	public static final String COLUMN_GLOBALNO = "globalNO"; // 全局Id

	public static String getCreateTableSql() {
		// Unlike the other builders, this one gives the first column no leading space, producing
		// "...posts (postId INTEGER PRIMARY KEY,theradId INTEGER,...)". postId is the key, so each
		// reply id is stored only once. attachmentIds is VARCHAR(300), which is smaller than the
		// 500 used for the subject table's attachment ids.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sql.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		sql.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		sql.append(",").append(COLUMN_CONTENTS).append(" text");
		sql.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		sql.append(",").append(COLUMN_USERID).append(" INTEGER");
		sql.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		sql.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sql.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sql.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sql.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Returns null for every version, so upgrades leave this table unchanged.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
      //--日志回复ID
	private int postId;
      //--日志ID
	private int threadId;
    //--日志回复内容
	private String contents;
      //--附件id，多个以|分隔
	private String attachmentids;
      //--客户端
	private int client;
     //--是否删除 0否 1是
	private int isdel;
    //--创建人
	private int userid;
      //--创建时间
	private String createdate;
      //更新时间
	private String updatetime;
      //--全局No
	private int globalno;
	private String userName;
	private String avator;
	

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

	public List<ForumCommentInfoImpl> getComments() {
		return comments;
	}

	public void setComments(List<ForumCommentInfoImpl> comments) {
		this.comments = comments;
	}

	/**
	 * Returns the list held by this object, not a copy, so changes the caller makes to it show up
	 * here.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	
	
}
