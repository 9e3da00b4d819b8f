/*
 * Holds one forum vote row and the SQL that builds and migrates its table. The column-name
 * constants are spliced into the SQL text of getCreateTableSql and getUpgradeTableSql, so renaming
 * one changes the schema. An instance carries the row values and a list of ForumVoteItemInfoImpl
 * options. That list has no column here and is filled only through setVoteItem. Dates and times
 * are kept as strings throughout, both in the table and in the fields.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票表
 * 
 */
public class ForumVoteInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each column constant is inserted unquoted into the SQL below, so each must stay a valid bare
	 * identifier.
	 */
	public static final String TABLE_NAME = "forumvote";
	public static final String COLUMN_VOTE_ID = "voteid";
	public static final String COLUMN_THREAD_ID = "threadid";
	public static final String COLUMN_VOTE_TITLE = "votetitle";
	public static final String COLUMN_VOTETYPE = "votetype";
	public static final String COLUMN_CREATE_USER = "createuser";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_STARTDATE = "startdate";
	public static final String COLUMN_ENDDATE = "enddate";
	public static final String COLUMN_ISOVER = "isover";
	public static final String COLUMN_ISVOTED = "isvoted";
	public static final String COLUMN_VOTENUMS = "votenums";
	/**
	 * This column is the only one that getUpgradeTableSql adds to an existing table. Databases
	 * older than version 52, but at least version 7, receive it through ALTER TABLE.
	 */
	public static final String COLUMN_isshowrestart="isshowrestart";
	
	/**
	 * 表创建语句
	 * @return
	 */
	public static String getCreateTableSql() {
		// The statement is built one column per step. The first column has no leading comma and
		// every later one starts with a comma. A new column must keep that pattern and must be
		// added before the closing parenthesis is appended.
		String CREATE_VOTE_TABLE = String.format("CREATE TABLE %s (",
				ForumVoteInfoImpl.TABLE_NAME);
		CREATE_VOTE_TABLE += String.format("%s INTEGER PRIMARY KEY",
				ForumVoteInfoImpl.COLUMN_VOTE_ID);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_THREAD_ID);
		CREATE_VOTE_TABLE += String.format(",%s varchar(500)",
				ForumVoteInfoImpl.COLUMN_VOTE_TITLE);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_VOTETYPE);
		CREATE_VOTE_TABLE += String
				.format(",%s INTEGER", ForumVoteInfoImpl.COLUMN_ISOVER);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_ISVOTED);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_VOTENUMS);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_CREATE_USER);
		CREATE_VOTE_TABLE += String.format(",%s VARCHAR(30)",
				ForumVoteInfoImpl.COLUMN_CREATE_TIME);
		CREATE_VOTE_TABLE += String.format(",%s VARCHAR(30)",
				ForumVoteInfoImpl.COLUMN_UPDATETIME);
		CREATE_VOTE_TABLE += String.format(",%s VARCHAR(30)",
				ForumVoteInfoImpl.COLUMN_STARTDATE);
		CREATE_VOTE_TABLE += String.format(",%s VARCHAR(30)",
				ForumVoteInfoImpl.COLUMN_ENDDATE);
		CREATE_VOTE_TABLE += String.format(",%s INTEGER",
				ForumVoteInfoImpl.COLUMN_isshowrestart);
		CREATE_VOTE_TABLE += ")";
		return CREATE_VOTE_TABLE;
	}
	
	/**
	 * 表升级语句
	 * 
	 * @param oldversion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldversion, int newVersion) {
		// The statement is chosen from oldversion alone; newVersion is never read. For example,
		// oldversion 5 gives the full CREATE TABLE, which already includes isshowrestart.
		// Oldversion 30 gives the single ALTER TABLE that adds isshowrestart. Oldversion 52 or
		// higher gives null.
		if (oldversion < 7) {
			return getCreateTableSql();
		}else if(oldversion < 52){
			return  "ALTER TABLE "+ TABLE_NAME + " ADD "+COLUMN_isshowrestart+" INTEGER;";
		}
		return null;
	}

	private int voteid;
	private int threadid;
	private String votetitle;
	private int votetype;
	private int createuser;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	/**
	 * isOver and isVoted are int flags that map to the INTEGER columns isover and isvoted. Both
	 * default to 0 in a new object.
	 */
	private int isOver;
	private int isVoted;
	/**
	 * 投票数
	 */
	private int votenums;
	/**
	 * This field is stored in the isshowrestart column. Unlike the other fields it is public and
	 * has no getter or setter, so code reads and writes it directly.
	 */
	public int isshowrestart;
	
	/**
	 * 选项集合
	 */
	private ArrayList<ForumVoteItemInfoImpl> voteItem;

	public int getVoteid() {
		return voteid;
	}

	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}

	public int getThreadid() {
		return threadid;
	}

	public void setThreadid(int threadid) {
		this.threadid = threadid;
	}

	public String getVotetitle() {
		return votetitle;
	}

	public void setVotetitle(String votetitle) {
		this.votetitle = votetitle;
	}

	public int getVotetype() {
		return votetype;
	}

	public void setVotetype(int votetype) {
		this.votetype = votetype;
	}

	public int getCreateuser() {
		return createuser;
	}

	public void setCreateuser(int createuser) {
		this.createuser = createuser;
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

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	/**
	 * The stored list is returned as is, not copied. It stays null until setVoteItem is called.
	 */
	public ArrayList<ForumVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<ForumVoteItemInfoImpl> voteItem) {
		this.voteItem = voteItem;
	}

	public int getIsOver() {
		return isOver;
	}

	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}

	public int getIsVoted() {
		return isVoted;
	}

	public void setIsVoted(int isVoted) {
		this.isVoted = isVoted;
	}

	public int getVotenums() {
		return votenums;
	}

	public void setVotenums(int votenums) {
		this.votenums = votenums;
	}

	
	
}
