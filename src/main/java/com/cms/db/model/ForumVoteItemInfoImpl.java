/*
 * Holds one option of a vote, linked to its vote by voteid, with its title and vote count, and
 * supplies the SQL for its table. equals and hashCode depend on itemid alone, so hash-based
 * collections keep only one option per itemid.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 投票内容
 * 
 * 
 */
public class ForumVoteItemInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "forumvoteitem";
	public static final String COLUMN_ITEM_ID = "itemid";
	public static final String COLUMN_VOTE_ID = "voteid";
	public static final String COLUMN_ITEM_TITLE = "itemtitle";
	public static final String COLUMN_NUMS = "nums";

	/**
	 * 表创建语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		String CREATE_VOTEITEM_TABLE = String.format("CREATE TABLE %s (",
				ForumVoteItemInfoImpl.TABLE_NAME);
		// itemid is the primary key. voteid is a plain INTEGER, and no constraint ties it to the
		// forumvote table.
		CREATE_VOTEITEM_TABLE += String.format("%s INTEGER PRIMARY KEY",
				ForumVoteItemInfoImpl.COLUMN_ITEM_ID);
		CREATE_VOTEITEM_TABLE += String.format(",%s INTEGER",
				ForumVoteItemInfoImpl.COLUMN_VOTE_ID);
		// Item titles are stored as TEXT with no declared length, unlike the VARCHAR(500) vote
		// title.
		CREATE_VOTEITEM_TABLE += String.format(",%s TEXT",
				ForumVoteItemInfoImpl.COLUMN_ITEM_TITLE);
		CREATE_VOTEITEM_TABLE += String.format(",%s INTEGER",
				ForumVoteItemInfoImpl.COLUMN_NUMS);
		CREATE_VOTEITEM_TABLE += ")";
		return CREATE_VOTEITEM_TABLE;
	}

	/**
	 * 表升级语句
	 * 
	 * @param oldversion
	 * @param newVersion
	 * @return
	 */
	public static String getUpgradeTableSql(int oldversion, int newVersion) {
		// Only databases older than version 7 get a statement, the full CREATE TABLE; version 7 or
		// later gives null. newVersion is not read.
		if (oldversion < 7) {
			return getCreateTableSql();
		}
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
	public boolean equals(Object o) {
		// Two items are equal whenever itemid matches; voteid, title and count are ignored. Null
		// or any other type is never equal.
		if (o instanceof ForumVoteItemInfoImpl && itemid == ((ForumVoteItemInfoImpl) o).itemid) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Returning itemid keeps hashCode consistent with equals: items that share an itemid get
		// the same hash, e.g. itemid 42 hashes to 42.
		return itemid;
	}

}
