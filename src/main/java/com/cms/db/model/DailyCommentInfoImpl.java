/*
 * Describes one comment row for the comments table, keyed by id and tied to a dailyid, with its
 * DDL and an upgrade hook that returns null for every version. Unlike the other models here, it
 * does not implement Serializable. Both ids are longs, while the user id and client are ints.
 */
package com.cms.db.model;

/**
 * 动态评论数据库实体类
 */
public class  DailyCommentInfoImpl {

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "comments";
	
	/**
	 * 评论ID
	 */
	public static final String COLUMN_COMMENT_ID = "id";
	
	/**
	 * 动态ID
	 */
	public static final String COLUMN_DAILY_ID = "dailyid";
	
	/**
	 * 评论人ID
	 */
	public static final String COLUMN_USER_ID = "userid";
	
	/**
	 * 评论创建时间
	 */
	public static final String COLUMN_CREATE_TIME = "createtime";
	
	/**
	 * 评论内容
	 */
	public static final String COLUMN_COMMENT = "comment";

	/**
	 * The only column given an explicit NULL in getCreateTableSql.
	 */
	public static final String COLUMN_CLIENT = "client";
	
	/**
	 * 评论ID
	 */
	private long commentId;
	
	/**
	 * 动态ID
	 */
	private long dailyid;
	
	/**
	 * 评论人ID
	 */
	private int userid;
	
	/**
	 * 评论创建时间
	 */
	private String createtime;
	
	/**
	 * 评论内容
	 */
	private String comment;
	
	/**
	 * 评论设备来源
	 */
	private int client;
	
	/**
	 * Builds "CREATE TABLE comments (id INTEGER PRIMARY KEY, dailyid INTEGER, userid INTEGER,
	 * createtime VARCHAR(20), comment TEXT, client INTEGER NULL)". The separators here are a comma
	 * and a space. The key column is named "id", while the field and accessors say commentId.
	 */
	public static String getCreateTableSql(){
		StringBuilder table = new StringBuilder();
		
		table.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		table.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_COMMENT_ID));
		table.append(String.format(", %s INTEGER", COLUMN_DAILY_ID));
		table.append(String.format(", %s INTEGER", COLUMN_USER_ID));
		table.append(String.format(", %s VARCHAR(20)", COLUMN_CREATE_TIME));
		table.append(String.format(", %s TEXT", COLUMN_COMMENT));
		table.append(String.format(", %s INTEGER NULL", COLUMN_CLIENT));
		table.append(")");
		return table.toString();
	}
	
	/**
	 * Null for every oldVer and newVer, so this table has no upgrade statement.
	 */
	public static String getUpgradeTableSql(int oldVer, int newVer){
		return null;
	}
	
	/**
	 * Sets nothing, so both ids and the ints start at 0 and the strings at null.
	 */
	public DailyCommentInfoImpl() {}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long id) {
		this.commentId = id;
	}

	public long getDailyId() {
		return dailyid;
	}

	public void setDailyId(long dailyid) {
		this.dailyid = dailyid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

}
