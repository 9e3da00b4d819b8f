/*
 * Models one vote attached to a thread and supplies the SQL that creates or upgrades its table.
 * getCreateTableSql builds the full thirteen-column table from the column constants, and
 * getUpgradeTableSql picks between that statement and a single ALTER TABLE by the old schema
 * version. The instance fields hold a row's values, while voteItem holds the choices as
 * CorpBaoXiuVoteItemInfoImpl objects, which have their own table.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CorpBaoXiuVoteInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * TABLE NAME
	 */
	public static final String TABLE_NAME = "corpbaoxiu_vote";
	/**
	 * COLUMNS
	 */
	public static final String COLUMN_VOTE_ID = "voteid",
			COLUMN_THREAD_ID = "threadid",
			COLUMN_VOTE_TITLE = "votetitle",
			COLUMN_VOTETYPE = "votetype",
			COLUMN_ISOVER = "isover",
		    COLUMN_ISVOTED = "isvoted",
		    COLUMN_VOTENUMS = "votenums",
			COLUMN_CREATE_USER = "createuser",
			COLUMN_CREATE_TIME = "createtime",
			COLUMN_UPDATETIME = "updatetime",
			COLUMN_STARTDATE = "startdate",
			COLUMN_ENDDATE = "enddate",
			COLUMN_isshowrestart = "isshowrestart";
	/**
	 * Builds the statement with String.format, one fragment per column; voteid is the INTEGER
	 * primary key, times and dates are stored as VARCHAR(30) text, and isshowrestart is already
	 * included, so a table created here needs no upgrade step.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_VOTE_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_THREAD_ID));
		sb.append(String.format(",%s varchar(500)", COLUMN_VOTE_TITLE));
		sb.append(String.format(",%s INTEGER", COLUMN_VOTETYPE));
		sb.append(String.format(",%s INTEGER", COLUMN_ISOVER));
		sb.append(String.format(",%s INTEGER", COLUMN_ISVOTED));
		sb.append(String.format(",%s INTEGER", COLUMN_VOTENUMS));
		sb.append(String.format(",%s INTEGER", COLUMN_CREATE_USER));
		sb.append(String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME));
		sb.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		sb.append(String.format(",%s VARCHAR(30)", COLUMN_STARTDATE));
		sb.append(String.format(",%s VARCHAR(30)", COLUMN_ENDDATE));
		sb.append(String.format(",%s INTEGER", COLUMN_isshowrestart));
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Only oldVersion decides the result; newVersion is not read. Below 7 the whole create
	 * statement is returned, so the table is built from scratch; from 7 through 51 only the
	 * isshowrestart column is added; from 52 up the result is null. Example: oldVersion 30 fails
	 * the first test and passes the second, giving ALTER TABLE corpbaoxiu_vote ADD isshowrestart
	 * INTEGER;.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String returnValue = null;
		if (oldVersion < 7) {
			returnValue=CorpBaoXiuVoteInfoImpl.getCreateTableSql();
		}
		else if (oldVersion < 52){
			// The column name is written literally here and must stay equal to the value of
			// COLUMN_isshowrestart.
			returnValue= "ALTER TABLE " + TABLE_NAME + " ADD isshowrestart INTEGER;";						
		}

		return returnValue;
	}
	
	private int voteid;
	private int threadid;
	private String votetitle;
	/**
	 * 投票类型 0单选 1多选
	 */
	private int votetype;
	/**
	 * 是否结束 0未结束 1结束
	 */
	private int isOver;
	/**
	 * 是否已投票
	 */
	private int isVoted;
	
	/**
	 * Count held in the votenums column; this class does not compute it from the items' nums.
	 */
	private int votenums;
	private int createuser;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	/**
	 * Public and without a getter or setter, so callers use the field itself; it maps to the
	 * isshowrestart column.
	 */
	public int isshowrestart;
	/**
	 * Stays null until setVoteItem is called; nothing here creates the list, so callers must check
	 * for null before iterating.
	 */
	private ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItem;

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

	public ArrayList<CorpBaoXiuVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItem) {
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
