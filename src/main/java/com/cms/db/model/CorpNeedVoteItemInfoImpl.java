/*
 * Models one option of a vote (its item id, parent vote id, title and count) and supplies create
 * and upgrade SQL for corpneed_voteitem. Identity for equals and hashCode rests on itemid alone.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorpNeedVoteItemInfoImpl implements Serializable {
	public static final String TABLE_NAME = "corpneed_voteitem";
	public static final String COLUMN_VOTE_ID = "voteid";
	public static final String COLUMN_ITEM_ID = "itemid";
	public static final String COLUMN_ITEM_TITLE = "itemtitle";
	public static final String COLUMN_NUMS = "nums";

	public static String getCreateTableSql() {
		// Example result: "CREATE TABLE corpneed_voteitem (itemid INTEGER PRIMARY KEY,voteid
		// INTEGER,itemtitle TEXT,nums INTEGER)". Because itemid is the primary key, an item id is
		// unique across all votes, not only within one vote.
		String sql = String.format("CREATE TABLE %s (", new Object[] { "corpneed_voteitem" })
				+ String.format("%s INTEGER PRIMARY KEY", new Object[] { "itemid" })
				+ String.format(",%s INTEGER", new Object[] { "voteid" })
				+ String.format(",%s TEXT", new Object[] { "itemtitle" })
				+ String.format(",%s INTEGER", new Object[] { "nums" }) + ")";

		return sql;
	}

	/**
	 * oldVersion below 7 returns the full create SQL. Any other value, for example 10, returns
	 * null. newVersion is not read.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (oldVersion < 7) {
			return getCreateTableSql();
		}
		return null;
	}

	private static final long serialVersionUID = 1L;

	private int voteid;
	private int itemid;
	private int nums;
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

	public void setItemid(int itemId) {
		this.itemid = itemId;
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
	 * Equality uses itemid alone. Title, nums and voteid are ignored, so contains or indexOf on a
	 * list of items matches on item id only. Null or any other type is never equal.
	 */
	public boolean equals(Object object) {
		if (object instanceof CorpNeedVoteItemInfoImpl && this.itemid == ((CorpNeedVoteItemInfoImpl) object).itemid) {
			return true;
		}
		return false;
	}

	/**
	 * Returning itemid keeps hashCode consistent with equals, so HashSet and HashMap treat two
	 * items with the same id as one key.
	 */
	@Override
	public int hashCode() {
		return itemid;
	}

}
