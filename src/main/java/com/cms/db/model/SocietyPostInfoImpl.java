/*
 * Maps one row of the societypost table to a Java object and builds its CREATE TABLE text, with
 * postid as the primary key. The stored columns are kept next to in-memory extras: title, poster
 * name, avatar, sex, an attachment list and a comment list. The constructor starts the attachment
 * list empty, while the comment list stays null until setComments is called. getUpgradeTableSql
 * returns null for every version pair.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SocietyPostInfoImpl  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME					= "societypost";
	
	public static final String COLUMN_POST_ID				= "postid";
	public static final String COLUMN_THREAD_ID				= "threadid";
	public static final String COLUMN_CONTENTS				= "contents";
	/**
	 * The column is named attids, while the field and its accessors use attachmentids.
	 */
	public static final String COLUMN_ATTACHMENTIDS			= "attids";
	public static final String COLUMN_USER_ID				= "userid";
	public static final String COLUMN_CREATETIME			= "createtime";
	public static final String COLUMN_UPDATETIME			= "updatetime";
	public static final String COLUMN_CLIENT				= "client";
	public static final String COLUMN_ISDEL					= "isdel";
	/**
	 * The constant name and the column value "globalno" are spelled differently; only the value
	 * reaches the SQL.
	 */
	public static final String COLUMN_GOLBALNO				= "globalno";
	
	private int postid;
	/**
	 * title has no column in this table.
	 */
	private String title;
	private int threadid;
	private String contents;
	/**
	 * attachmentids is the text stored in the attids column. The attachments list below is a
	 * separate field, and neither setter changes the other.
	 */
	private String attachmentids;
	private int userid;
	private String createtime;
	private String updatetime;
	private int client;
	private int isdel;
	private int globalno;
	private String avator;
	private String userName;
	private int sex;

	/**
	 * Neither list has a column, so both are filled in memory after loading.
	 */
	private List<Attachment> attachments;
	private List<SocietyCommentInfoImpl> comments;

	
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// postid is the primary key; threadid is a plain INTEGER with no constraint tying it to
		// another table.
		sqlBuilder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_POST_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_THREAD_ID));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_CONTENTS));
		sqlBuilder.append(String.format(",%s TEXT", COLUMN_ATTACHMENTIDS));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_CREATETIME));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_CLIENT));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISDEL));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_GOLBALNO));
		sqlBuilder.append(")");
		
		return sqlBuilder.toString();
	}


	
	/**
	 * Both arguments are ignored, and null is returned for every version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}



	public int getPostid() {
		return postid;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public void setPostid(int postid) {
		this.postid = postid;
	}



	public int getThreadid() {
		return threadid;
	}



	public void setThreadid(int threadid) {
		this.threadid = threadid;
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



	public int getUserid() {
		return userid;
	}



	public void setUserid(int userid) {
		this.userid = userid;
	}



	public String getCreatetime() {
		return createtime;
	}



	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}



	public String getUpdatetime() {
		return updatetime;
	}



	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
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

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<SocietyCommentInfoImpl> getComments() {
		return comments;
	}

	public void setComments(List<SocietyCommentInfoImpl> comments) {
		this.comments = comments;
	}
	
	/**
	 * Starting attachments as an empty list means getAttachments returns a list, not null, until
	 * setAttachments is called. comments gets no such start and is null by default.
	 */
	public SocietyPostInfoImpl() {
		this.attachments = new ArrayList<Attachment>(); 
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
