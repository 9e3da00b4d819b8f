/*
 * Models one choice of a vote, linked to its vote by voteid, and supplies the SQL for its
 * four-column table. Items compare and hash by itemid alone, so lists and hash-based collections
 * find them by id regardless of title or count.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpBaoXiuVoteItemInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * TABLE NAME
	 */
	public static final String TABLE_NAME = "corpbaoxiu_voteitem";
	/**
	 * COLUMNS
	 */
	public static final String COLUMN_VOTE_ID = "voteid",
			COLUMN_ITEM_ID = "itemid",
			COLUMN_NUMS = "nums",
			COLUMN_ITEM_TITLE = "itemtitle";

	/**
	 * itemid, not voteid, is the primary key, so many rows can share one voteid; the title is TEXT
	 * and nums an INTEGER count.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ITEM_ID));
		sb.append(String.format(",%s INTEGER", COLUMN_VOTE_ID));
		sb.append(String.format(",%s TEXT", COLUMN_ITEM_TITLE));
		sb.append(String.format(",%s INTEGER", COLUMN_NUMS));
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Below oldVersion 7 returns the whole create statement; for 7 and above returns null, meaning
	 * no statement. newVersion is not read.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {

		String returnValue = null;
		if (oldVersion < 7) {
			returnValue = CorpBaoXiuVoteItemInfoImpl.getCreateTableSql();
		}	

		return returnValue;
	}

	private int 
			voteid,
			itemid,
	 		nums;
	private String itemtitle;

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
	
	/**
	 * Items are equal when itemid matches; title, count and vote id are ignored. Null or any other
	 * type is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CorpBaoXiuVoteItemInfoImpl && itemid == ((CorpBaoXiuVoteItemInfoImpl)o).itemid;
	}

	/**
	 * Returns itemid so that items equal under equals always share a hash, which hash-based sets
	 * and maps rely on; two items with itemid 5 both hash to 5 whatever their titles.
	 */
	@Override
	public int hashCode() {
		return itemid;
	}

}
