/*
 * Holds one poll attached to a thread. The static part gives the table and column names and the
 * statements that create or upgrade the table. The bean holds the poll's title, type, dates,
 * counts and flags. Its item list lives only in memory and holds EveryDayJoinVoteItemInfoImpl
 * objects, which are stored in their own table with a voteid column. The upgrade path can return
 * either the full CREATE or an ALTER that adds a column the CREATE already contains.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EveryDayJoinVoteInfoImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "corpEveryDayJoin_vote";
	public static final String COLUMN_VOTE_ID= "voteid";//投票id
	public static final String COLUMN_THREAD_ID= "threadid";//日志id
	public static final String COLUMN_VOTE_TITLE= "votetitle";//投票标题
	public static final String COLUMN_VOTETYPE="votetype";//1：单选  2：多选
	public static final String COLUMN_ISOVER="isover";//是否结束;0否 1是
	public static final String COLUMN_ISVOTED="isvoted";//本人是否投过 0否  1是
	public static final String COLUMN_VOTENUMS="votenums";//投票总数
	public static final String COLUMN_CREATE_USER= "createuser";//创建人
	public static final String COLUMN_CREATE_TIME= "createtime";//创建时间
	public static final String COLUMN_UPDATETIME= "updatetime";//更新时间
	public static final String COLUMN_STARTDATE= "startdate";//开始时间
	public static final String COLUMN_ENDDATE= "enddate";//结束时间
	public static final String COLUMN_isshowrestart="isshowrestart";//是否显示重新开始标志，0 不显示 1显示
	

	public static String getCreateTableSql() {
		// Joins the formatted pieces into one statement, with voteid as INTEGER PRIMARY KEY and
		// the four time values as VARCHAR(30) text. For example, the result begins "CREATE TABLE
		// corpEveryDayJoin_vote (voteid INTEGER PRIMARY KEY,threadid INTEGER,...".
		return String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_VOTE_ID)
				+ String.format(",%s INTEGER", COLUMN_THREAD_ID)
				+ String.format(",%s varchar(500)", COLUMN_VOTE_TITLE)//投票标题
				+ String.format(",%s INTEGER", COLUMN_VOTETYPE)//1：单选  2：多选
				+ String.format(",%s INTEGER", COLUMN_ISOVER)//是否结束;0否 1是
				+ String.format(",%s INTEGER", COLUMN_ISVOTED)//本人是否投过 0否  1是
				+ String.format(",%s INTEGER", COLUMN_VOTENUMS)//投票总数
				+ String.format(",%s INTEGER", COLUMN_CREATE_USER)//创建人
				+ String.format(",%s VARCHAR(30)", COLUMN_CREATE_TIME)//创建时间
				+ String.format(",%s VARCHAR(30)", COLUMN_UPDATETIME)//更新时间
				+ String.format(",%s VARCHAR(30)", COLUMN_STARTDATE)//开始时间
				+ String.format(",%s VARCHAR(30)", COLUMN_ENDDATE)//结束时间
				+ String.format(",%s INTEGER", COLUMN_isshowrestart)//是否显示重新开始标志
            	+ ")";
	}

	/**
	 * Chooses a statement by oldVersion, checking the cases in order. Below 7 it returns the full
	 * CREATE, which already includes isshowrestart. From 7 to 51 it returns only the ALTER that
	 * adds isshowrestart. At 52 or more it returns null. For example, oldVersion 5 gives the
	 * CREATE, 30 gives the ALTER and 60 gives null. Swapping the two tests would send versions
	 * under 7 an ALTER in place of the CREATE.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (oldVersion < 7)//创建对象表
			return getCreateTableSql();
		
		if (oldVersion < 52) {
			return "ALTER TABLE "+ TABLE_NAME +" ADD "+COLUMN_isshowrestart+" INTEGER;";
		}
		
		else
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
	 * isOver and isVoted use camel case while their columns are isover and isvoted, so row mapping
	 * must pair them explicitly.
	 */
	private int isOver;
	private int isVoted;
	private int votenums;
	/**
	 * Not initialised, so getVoteItem returns null until setVoteItem is called. No column stores
	 * it.
	 */
	private ArrayList<EveryDayJoinVoteItemInfoImpl> voteItem;
	
	
	/**
	 * A public field with no accessors, unlike the other values. For old versions, its column is
	 * added by the upgrade path.
	 */
	public int isshowrestart;//是否显示重新开始标志，0 不显示 1显示
	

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
	public ArrayList<EveryDayJoinVoteItemInfoImpl> getVoteItem() {
		return voteItem;
	}
	public void setVoteItem(ArrayList<EveryDayJoinVoteItemInfoImpl> voteItem) {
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
