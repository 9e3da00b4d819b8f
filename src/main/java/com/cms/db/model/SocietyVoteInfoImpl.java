/*
 * Maps one row of the societyvote table to a Java object and builds its CREATE TABLE text, with
 * voteid as the primary key. The row holds the vote title, type, flags, vote count, creator and
 * start, end and update times as text. The voteItem list of SocietyVoteItemInfoImpl has no column.
 * No constructor sets that list, so it is null until setVoteItem is called. getUpgradeTableSql
 * returns null for every version pair.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SocietyVoteInfoImpl  implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME					= "societyvote";

	public static final String COLUMN_VOTE_ID				= "voteid";
	public static final String COLUMN_THREAD_ID				= "threadid";
	public static final String COLUMN_VOTE_TITLE			= "votetitle";
	public static final String COLUMN_VOTETYPE				= "votetype";
	/**
	 * The columns are named isover and isvoted, while the fields and accessors use isOver and
	 * isVoted.
	 */
	public static final String COLUMN_ISOVER				= "isover";
	public static final String COLUMN_ISVOTED				= "isvoted";
	public static final String COLUMN_STARTDATE				= "startdate";
	public static final String COLUMN_ENDDATE				= "enddate";
	public static final String COLUMN_VOTENUMS				= "votenums";
	public static final String COLUMN_CREATE_USER			= "createuser";
	public static final String COLUMN_CREATE_TIME			= "createtime";
	public static final String COLUMN_UPDATETIME			= "updatetime";
	

	private int voteid;
	private int threadid;
	private String votetitle;
	private int votetype;
	private int createuser;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	private int isOver;
	private int isVoted;
	private int votenums;
	
	/**
	 * voteItem is typed as ArrayList, not List, so any list passed to setVoteItem must be an
	 * ArrayList.
	 */
	private ArrayList <SocietyVoteItemInfoImpl> voteItem;
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		sqlBuilder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_VOTE_ID));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_THREAD_ID));
		// The vote title column allows up to 500 characters. The date and time columns allow 30
		// characters of text each.
		sqlBuilder.append(String.format(",%s varchar(500)", COLUMN_VOTE_TITLE));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_VOTETYPE));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISOVER));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_ISVOTED));
		// votenums is placed before createuser here, so the table's column order differs from the
		// order of the constants above.
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_VOTENUMS));
		sqlBuilder.append(String.format(",%s INTEGER", COLUMN_CREATE_USER));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_STARTDATE));
		sqlBuilder.append(String.format(",%s VARCHAR(30)", COLUMN_ENDDATE));
		
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}

	/**
	 * Both arguments are ignored, and null is returned for every version pair.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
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

	public ArrayList<SocietyVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<SocietyVoteItemInfoImpl> voteItem) {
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
