/*
 * Models one vote attached to a thread, for the corporateservice_vote table, with its DDL and a
 * version-based upgrade statement. Thirteen columns are built by getCreateTableSql. voteItem holds
 * the vote's options only in memory. isshowrestart is a public field that has a column constant
 * but no accessors. getUpgradeTableSql relies on getCreateTableSql: for the oldest versions it
 * returns the full create statement instead of a column addition.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CorporateServiceVoteInfoImpl implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "corporateservice_vote";

	/**
	 * 帖子ID
	 */
	public static final String COLUMN_THREAD_ID = "threadid";
	
	/**
	 * 投票ID
	 */
	public static final String COLUMN_VOTE_ID = "voteid";
	
	/**
	 * 投票标题
	 */
	public static final String COLUMN_VOTE_TITLE = "votetitle";
	
	/**
	 * 投票类型 0: 单选 1：多选
	 */
	public static final String COLUMN_VOTETYPE = "votetype";
	
	/**
	 * 是否结束 0：否 1：是
	 */
	public static final String COLUMN_ISOVER = "isover";
	
	/**
	 * 是否投票 0：否 1：是
	 */
	public static final String COLUMN_ISVOTED = "isvoted";
	
	/**
	 * 投票人数
	 */
	public static final String COLUMN_VOTENUMS = "votenums";
	
	/**
	 * 创建人
	 */
	public static final String COLUMN_CREATE_USER = "createuser";
	
	/**
	 * 创建时间
	 */
	public static final String COLUMN_CREATE_TIME = "createtime";
	
	/**
	 * 更新时间
	 */
	public static final String COLUMN_UPDATETIME = "updatetime";
	
	/**
	 * 投票开始时间
	 */
	public static final String COLUMN_STARTDATE = "startdate";
	
	/**
	 * 投票结束时间
	 */
	public static final String COLUMN_ENDDATE = "enddate";
	
	/**
	 * Column for the public isshowrestart field. getCreateTableSql includes it, and
	 * getUpgradeTableSql adds it when oldVer is from 7 through 51.
	 */
	public static final String COLUMN_isshowrestart = "isshowrestart";

	/**
	 * 投票ID
	 */
	private int voteid;
	
	/**
	 * 帖子ID
	 */
	private int threadid;
	
	/**
	 * 投票标题
	 */
	private String votetitle;
	
	/**
	 * 投票类型 0: 单选 1：多选
	 */
	private int votetype;
	
	/**
	 * 是否结束 0：否 1：是
	 */
	private int isOver;
	
	/**
	 * 是否投票 0：否 1：是
	 */
	private int isVoted;
	
	
	/**
	 * 投票人数
	 */
	private int votenums;
	
	/**
	 * 创建人
	 */
	private int createuser;
	
	/**
	 * 创建时间
	 */
	private String createtime;
	
	/**
	 * 更新时间
	 */
	private String updatetime;
	
	/**
	 * 投票开始时间
	 */
	private String startdate;
	
	/**
	 * 投票结束时间
	 */
	private String enddate;

	/**
	 * 投票项列表
	 */
	private ArrayList<CorporateServiceVoteItemInfoImpl> voteItem;
	
	/**
	 * No getter or setter, so callers reach the value directly; it defaults to 0.
	 */
	public int isshowrestart;

	
	/**
	 * Builds "CREATE TABLE corporateservice_vote (voteid INTEGER PRIMARY KEY,threadid
	 * INTEGER,votetitle varchar(500),...,isshowrestart INTEGER)". voteid is the key. threadid
	 * carries no unique constraint, so the table accepts several votes with the same thread id.
	 */
	public static String getCreateTableSql(){
		StringBuilder table = new StringBuilder();
		
		table.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		table.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_VOTE_ID));
		table.append(String.format(",%s INTEGER", COLUMN_THREAD_ID));
		table.append(String.format(",%s varchar(500)", COLUMN_VOTE_TITLE));
		table.append(String.format(",%s INTEGER", COLUMN_VOTETYPE));
		table.append(String.format(",%s INTEGER", COLUMN_ISOVER));
		table.append(String.format(",%s INTEGER", COLUMN_ISVOTED));
		table.append(String.format(",%s INTEGER", COLUMN_VOTENUMS));
		table.append(String.format(",%s INTEGER", COLUMN_CREATE_USER));
		table.append(String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME));
		table.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		table.append(String.format(",%s VARCHAR(30)", COLUMN_STARTDATE));
		table.append(String.format(",%s VARCHAR(30)", COLUMN_ENDDATE));
		table.append(String.format(",%s INTEGER", COLUMN_isshowrestart));
		table.append(")");
		return table.toString();
	}
	
	/**
	 * The checks run lowest first, and newVer is never read. For oldVer 5, the first check matches
	 * and the full CREATE is returned, which already contains isshowrestart. For oldVer 30, the
	 * first check is skipped and "ALTER TABLE corporateservice_vote ADD isshowrestart INTEGER;" is
	 * returned. For 52 or more, the result is null. Swapping the two checks would give versions
	 * below 7 the ALTER instead of the CREATE.
	 */
	public static String getUpgradeTableSql(int oldVer, int newVer){
		if (oldVer < 7) {
			return getCreateTableSql();
		}
		if (oldVer < 52) {
			return "ALTER TABLE " + TABLE_NAME + " ADD "
					+ COLUMN_isshowrestart + " INTEGER" + ";";
		}
		return null;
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
	 * Returns null until setVoteItem is called, because the field has no initializer; this differs
	 * from the post model, whose lists start empty.
	 */
	public ArrayList<CorporateServiceVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<CorporateServiceVoteItemInfoImpl> voteItem) {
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
