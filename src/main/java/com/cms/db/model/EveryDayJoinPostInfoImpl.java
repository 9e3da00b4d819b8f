/*
 * Describes one post in the corpEveryDayJoin_posts table. Constants name its columns,
 * getCreateTableSql builds the table, and each instance carries one row. Each instance also holds
 * related data that has no column: title, poster name, avator, sex, a list of
 * EveryDayJoinCommentInfoImpl comments and a list of Attachment objects. The stored attachmentIds
 * column and the attachments list sit side by side, and nothing here fills one from the other.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EveryDayJoinPostInfoImpl implements Serializable {
	
	private static final long serialVersionUID = 1L;  

	public static final String TABLE_NAME = "corpEveryDayJoin_posts";
	
	public static final String COLUMN_POST_ID = "postId";
	/**
	 * The column is named theradId, the constant's value as it stands, while the field and
	 * accessors use threadId, so queries should go through the constant.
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
	 * sex and avator have no column in the table built below.
	 */
	private int sex;

	private String avator;
	
	/**
	 * 帖子ID
	 */
	private int postId;
	/**
	 * 帖子主题
	 */
	private String title;
	
	/**
	 * 主题ID
	 */
	private int threadId;
	
	/**
	 * 帖子内容
	 */
	private String contents;
	
	/**
	 * 附件ID
	 */
	private String attachmentids;
	
	/**
	 * 创建人
	 */
	private int userid;
	
	/**
	 * 创建时间
	 */
	private String createdate;
	
	/**
	 * 更新时间
	 */
	private String updatetime;
	
	/**
	 * 客户端类型
	 */
	private int client;
	
	/**
	 * 是否被删除
	 */
	private int isdel;
	
	/**
	 * 序号
	 */
	private int globalno;
	
	/**
	 * 发帖者的姓名
	 */
	private String userName;
	
	/**
	 * 评论
	 */
	private List<EveryDayJoinCommentInfoImpl> comments = new LinkedList<>();
	
	/**
	 * Starts as an empty ArrayList, as comments starts as an empty LinkedList, so both getters
	 * return a list until a setter passes null.
	 */
	private List<Attachment> attachments = new ArrayList<>();
	
	/**
	 * 创建表
	 * @return
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// postId is the primary key, and the remaining columns follow in the same order as the
		// constants above.
		sb.append("").append(COLUMN_POST_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_THREAD_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_ATTACHMENTIDS).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		// createDate and updateTime are stored as VARCHAR(30) text, matching the String fields.
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_GLOBALNO).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<EveryDayJoinCommentInfoImpl> getComments() {
		return comments;
	}

	/**
	 * Stores the given list reference, replacing the initial empty list rather than copying into
	 * it.
	 */
	public void setComments(List<EveryDayJoinCommentInfoImpl> comments) {
		this.comments = comments;
	}

	/**
	 * Returns null for every version pair, so no step alters this table.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		return null;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
