/*
 * Holds one option of a vote and builds the SQL for the corptogether_voteitem table, keyed by
 * itemid and linked to a vote through voteid. getUpgradeTableSql returns the full create statement
 * for databases older than version 7 and null otherwise. Equality and hashing depend on itemid
 * alone, so collections treat two options with the same id as one.
 */
package com.cms.db.model;

import java.io.Serializable;

public class TogetherVoteItemInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "corptogether_voteitem";

	public static final String COLUMN_VOTE_ID = "voteid";

	public static final String COLUMN_ITEM_TITLE = "itemtitle";

	public static final String COLUMN_ITEM_ID = "itemid";

	public static final String COLUMN_NUMS = "nums";

	private int voteid;
	private int itemid;
	private String itemtitle;
	private int nums;

	public static String getCreateTableSql() {
		// Produces "CREATE TABLE corptogether_voteitem (itemid INTEGER PRIMARY KEY,voteid
		// INTEGER,itemtitle TEXT,nums INTEGER)".
		return String.format("CREATE TABLE %s (", TABLE_NAME) + String.format("%s INTEGER PRIMARY KEY", COLUMN_ITEM_ID)
				+ String.format(",%s INTEGER", COLUMN_VOTE_ID) + String.format(",%s TEXT", COLUMN_ITEM_TITLE)
				+ String.format(",%s INTEGER", COLUMN_NUMS) + ")";
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String result = null;

		// For example, 6 yields the create statement and 7 or higher yields null; newVersion is
		// unused.
		if (oldVersion < 7) {
			result = getCreateTableSql();
		}
		return result;
	}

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
	 * Two items are equal when their itemid matches. Title, vote and count are ignored, so list
	 * lookups find an item by id alone. Null or any other type is never equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TogetherVoteItemInfoImpl && this.itemid == ((TogetherVoteItemInfoImpl) o).itemid;
	}

	@Override
	public int hashCode() {
		// Returns itemid itself, so itemid 12 hashes to 12, which keeps it consistent with equals.
		// Changing itemid while the item sits in a hash-based set leaves it in the wrong bucket.
		return itemid;
	}

}
