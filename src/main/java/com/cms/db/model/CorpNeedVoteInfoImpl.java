/*
 * Models a vote attached to a thread, together with its option list, and supplies both the create
 * SQL and the upgrade SQL for the corpneed_vote table. getCreateTableSql writes the column names
 * as literals that equal the COLUMN_ constants. getUpgradeTableSql picks a statement from the old
 * database version alone. The voteItem list has no column here and is filled separately through
 * setVoteItem.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CorpNeedVoteInfoImpl implements Serializable {
	public static final String TABLE_NAME = "corpneed_vote";
	public static final String COLUMN_VOTE_ID = "voteid";
	public static final String COLUMN_isshowrestart = "isshowrestart";
	public static final String COLUMN_VOTE_TITLE = "votetitle";
	public static final String COLUMN_VOTETYPE = "votetype";
	public static final String COLUMN_CREATE_USER = "createuser";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_THREAD_ID = "threadid";
	public static final String COLUMN_STARTDATE = "startdate";
	public static final String COLUMN_ENDDATE = "enddate";
	public static final String COLUMN_ISOVER = "isover";
	public static final String COLUMN_ISVOTED = "isvoted";
	public static final String COLUMN_VOTENUMS = "votenums";

	public static String getCreateTableSql() {
		// Column names are literals, not the constants, so changing a constant alone does not
		// change this SQL. Example result: "CREATE TABLE corpneed_vote (voteid INTEGER PRIMARY
		// KEY,threadid INTEGER,votetitle varchar(500),...,enddate VARCHAR(30),isshowrestart
		// INTEGER)".
		String sql = String.format("CREATE TABLE %s (", new Object[] { "corpneed_vote" })
				+ String.format("%s INTEGER PRIMARY KEY", new Object[] { "voteid" })
				+ String.format(",%s INTEGER", new Object[] { "threadid" })
				+ String.format(",%s varchar(500)", new Object[] { "votetitle" })
				+ String.format(",%s INTEGER", new Object[] { "votetype" })
				+ String.format(",%s INTEGER", new Object[] { "isover" })
				+ String.format(",%s INTEGER", new Object[] { "isvoted" })
				+ String.format(",%s INTEGER", new Object[] { "votenums" })
				+ String.format(",%s INTEGER", new Object[] { "createuser" })
				+ String.format(",%s VARCHAR(30)", new Object[] { "createtime" })
				+ String.format(",%s VARCHAR(30)", new Object[] { "updatetime" })
				+ String.format(",%s VARCHAR(30)", new Object[] { "startdate" })
				+ String.format(",%s VARCHAR(30)", new Object[] { "enddate" })
				+ String.format(",%s INTEGER", new Object[] { "isshowrestart" })
				+ ")";

		return sql;
	}

	/**
	 * Only oldVersion is read. Traced: oldVersion 5 gives the full create SQL, oldVersion 30 gives
	 * the ALTER that adds isshowrestart, and oldVersion 52 or higher gives null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		// The create SQL already contains isshowrestart. Taking this branch first means the ALTER
		// is not also run, which would try to add a column that already exists.
		if (oldVersion < 7) {
			return getCreateTableSql();
		} else if (oldVersion < 52) {
			// Adds only the isshowrestart column, and unlike the create SQL it ends with a
			// semicolon.
			String sql = "ALTER TABLE corpneed_vote ADD " + COLUMN_isshowrestart + " INTEGER;";
			return sql;
		}
		return null;
	}

	private static final long serialVersionUID = 1L;

	private int voteid;
	/**
	 * isshowrestart is public and has no getter or setter.
	 */
	public int isshowrestart;
	private int threadid;
	private int votetype;
	private int createuser;
	/**
	 * The field names isOver and isVoted differ in case from the columns "isover" and "isvoted".
	 */
	private int isOver;
	private int votenums;
	private int isVoted;
	private String votetitle;
	private String createtime;
	private String updatetime;
	private String startdate;
	private String enddate;
	/**
	 * voteItem is null until setVoteItem is called and is not stored in corpneed_vote.
	 */
	private ArrayList<CorpNeedVoteItemInfoImpl> voteItem;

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

	public ArrayList<CorpNeedVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}

	public void setVoteItem(ArrayList<CorpNeedVoteItemInfoImpl> voteItem) {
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
