/*
 * Describes one option of a poll: the corpEveryDayJoin_voteitem table, its four columns, and a
 * bean whose identity is its itemid alone. Lists and sets therefore treat two options with the
 * same itemid as the same option.
 */
package com.cms.db.model;

import java.io.Serializable;

public class EveryDayJoinVoteItemInfoImpl implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "corpEveryDayJoin_voteitem";
	public static final String COLUMN_ITEM_ID= "itemid";//投票项id
	public static final String COLUMN_VOTE_ID= "voteid";//投票id
	public static final String COLUMN_ITEM_TITLE= "itemtitle";//项标题
	public static final String COLUMN_NUMS="nums";//票数

	public static String getCreateTableSql() {
		return String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ITEM_ID)
				+ String.format(",%s INTEGER", COLUMN_VOTE_ID)
				+ String.format(",%s TEXT", COLUMN_ITEM_TITLE)//项标题
				+ String.format(",%s INTEGER", COLUMN_NUMS)//票数
            	+ ")";
	}

	/**
	 * For oldVersion below 7 it returns the full CREATE; for any later version it returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (oldVersion < 7)//创建对象表
			return getCreateTableSql();
		else
			return null;
	}
	private int voteid;
	private int itemid;
	private String itemtitle;
	private int nums;
	
	
	public int getVoteid() {
		return voteid;
	}
	public void setVoteid(int voteid) {
		this.voteid = voteid;
	}
	public int getItemid() {
		return itemid;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public String getItemtitle() {
		return itemtitle;
	}
	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null. Only itemid is compared, so options with the same itemid
		// but different titles or counts are equal, for example in List.contains or List.remove.
		if (!(obj instanceof EveryDayJoinVoteItemInfoImpl))
			return false;
		EveryDayJoinVoteItemInfoImpl o = (EveryDayJoinVoteItemInfoImpl)obj;
		return o.itemid==this.itemid;
	}
	@Override
	public int hashCode() {
		// Returns itemid itself, which stays consistent with equals: itemid 3 hashes to 3.
		return itemid;
	}
}
