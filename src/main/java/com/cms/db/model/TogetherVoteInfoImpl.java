/*
 * Holds one vote tied to a thread, with its options as a list of TogetherVoteItemInfoImpl, and
 * builds the SQL for the corptogether_vote table. getCreateTableSql concatenates formatted column
 * fragments into one CREATE TABLE keyed by voteid. Based on the old schema version,
 * getUpgradeTableSql either recreates the table in full or adds only the isshowrestart column. The
 * option list and isshowrestart have no accessors that touch the table. The list starts as null.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TogetherVoteInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "corptogether_vote";

	public static final String COLUMN_VOTE_ID = "voteid";

	public static final String COLUMN_THREAD_ID = "threadid";

	public static final String COLUMN_VOTE_TITLE = "votetitle";

	public static final String COLUMN_VOTETYPE = "votetype";

	public static final String COLUMN_CREATE_USER = "createuser";

	public static final String COLUMN_CREATE_TIME = "createtime";

	public static final String COLUMN_UPDATETIME = "updatetime";

	public static final String COLUMN_STARTDATE = "startdate";

	public static final String COLUMN_ENDDATE = "enddate";
	// 投票是否过期(0:没过期;1:过期)
	public static final String COLUMN_ISOVER = "isover";
	// 是否已经投过票(0:没投过;1:投过)
	public static final String COLUMN_ISVOTED = "isvoted";
	// 投票总人数
	public static final String COLUMN_VOTENUMS = "votenums";
	// 增加重新投票设置 0不可用，1可用
	public static final String COLUMN_isshowrestart = "isshowrestart";

	/**
	 * Row fields. The setters take any int, so the 0/1 meanings in the comments are not enforced
	 * here.
	 */
	private int voteid;
	private int threadid;
	private String votetitle;
	// 投票方式 0单选 1多选
	private int votetype;
	private int createuser;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	/**
	 * Camel-cased fields for the isover and isvoted columns, reached through getIsOver and
	 * getIsVoted.
	 */
	private int isOver;
	private int isVoted;
	private int votenums;

	// 增加重新投票设置 0不可用，1可用
	public int isshowrestart;

	// 投票选项list
	private ArrayList<TogetherVoteItemInfoImpl> voteItem;

	public static String getCreateTableSql() {
		// Produces "CREATE TABLE corptogether_vote (voteid INTEGER PRIMARY KEY,threadid
		// INTEGER,votetitle varchar(500),votetype INTEGER,isover INTEGER,...,isshowrestart
		// INTEGER)". isshowrestart comes last, where ALTER TABLE ADD puts it on upgraded tables.
		return String.format("CREATE TABLE %s (", TABLE_NAME) + String.format("%s INTEGER PRIMARY KEY", COLUMN_VOTE_ID)
				+ String.format(",%s INTEGER", COLUMN_THREAD_ID) + String.format(",%s varchar(500)", COLUMN_VOTE_TITLE)
				+ String.format(",%s INTEGER", COLUMN_VOTETYPE) + String.format(",%s INTEGER", COLUMN_ISOVER)
				+ String.format(",%s INTEGER", COLUMN_ISVOTED) + String.format(",%s INTEGER", COLUMN_VOTENUMS)
				+ String.format(",%s INTEGER", COLUMN_CREATE_USER) + String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME)
				+ String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME) + String.format(",%s VARCHAR(30)", COLUMN_STARTDATE)
				+ String.format(",%s VARCHAR(30)", COLUMN_ENDDATE) + String.format(",%s INTEGER", COLUMN_isshowrestart)
				+ ")";
	}

	/**
	 * Chooses on oldVersion alone: 5 gets the full CREATE TABLE, which already contains
	 * isshowrestart; 30 gets only the ADD of isshowrestart; 52 or higher gets null. newVersion is
	 * not read.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;

		if (oldVersion < 7) {
			result = getCreateTableSql();
		} else if (oldVersion < 52) {
			// 增加是否显示重新投票选项 0不显示，1显示
			result = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_isshowrestart + " INTEGER;";
		}
		return result;
	}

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
	 * Returns null until setVoteItem is called, because the field has no initializer; otherwise it
	 * returns the stored list itself.
	 */
	public ArrayList<TogetherVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<TogetherVoteItemInfoImpl> voteItem) {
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
