/*
 * Holds one post of a thread as a serializable model and supplies the SQL that creates its table.
 * The static column constants name the ten stored columns, and getCreateTableSql joins them into
 * one CREATE TABLE statement. The instance fields carry a row's values plus a user name, avatar,
 * comments and attachments, which that statement has no columns for. Callers fill an object
 * through the setters and read it through the getters; no method here touches a database itself.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorpBaoXiuTemportarySubjectPostInfoImpl implements Serializable
{

	/**
	 * Kept at 1L; changing it makes objects serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * TABLE NAME
	 */
	public static final String TABLE_NAME = "corpbaoxiu_temportary_subject_posts";
	
	/**
	 * Appends each column as name then SQL type, with a comma before every column but the first,
	 * so the result begins CREATE TABLE corpbaoxiu_temportary_subject_posts (postId INTEGER
	 * PRIMARY KEY,theradId INTEGER and ends with globalNO INTEGER). Adding a stored value means
	 * adding both a constant and an append line here.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb =  new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}
	
	  /**
	   * These values are the SQL column names and can differ from the Java field names: the thread
	   * column is theradId while the field is threadId, so queries and cursor lookups must use the
	   * constants.
	   */
	  public static final String COLUMN_POST_ID="postId",
			  COLUMN_THREAD_ID="theradId",
			 
			  COLUMN_CONTENTS="contents",
			  COLUMN_ATTACHMENTIDS="attachmentIds",
			  COLUMN_USERID="userId",
			  COLUMN_CREATEDATE="createDate",
			  COLUMN_UPDATETIME="updateTime",
			  COLUMN_CLIENT="client",
			  COLUMN_ISDEL="isDel",
			  COLUMN_GLOBALNO="globalNO";
	
	 private int postId;
	 private int threadId;
	
	 private String contents;
	 private String attachmentids;
	 private int userid;
	 private String createdate;
	 private String updatetime;
	 private int client;
	 private int isdel;
	 private int globalno;           //在该帖子中的楼层号
	 
	 /**
	  * userName and avator have no column in the table built by getCreateTableSql, so they are not
	  * persisted through it.
	  */
	 private String userName;
	 private String avator;
	 
	 //评论信息
	 private List<ForumCommentInfoImpl> comments=new LinkedList<ForumCommentInfoImpl>();
	 
	 //帖子附件
	 private List<Attachment> attachments=new ArrayList<Attachment>();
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
	 * Returns the held list itself, not a copy, so adding to the result changes this object; it
	 * starts as an empty LinkedList and is null only if setComments was given null.
	 */
	public List<ForumCommentInfoImpl> getComments() {
		return comments;
	}
	public void setComments(List<ForumCommentInfoImpl> comments) {
		this.comments = comments;
	}
	/**
	 * Returns null for every pair of versions, so no upgrade statement exists for this table
	 * whatever oldVersion and newVersion are.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	/**
	 * Like getComments, returns the held list itself, which starts as an empty ArrayList.
	 */
	public List<Attachment> getAttachments() {
	    return attachments;
	  }
		  
	  public void setAttachments(List<Attachment> attachments) {
	    this.attachments = attachments;
	  }
	  

}
