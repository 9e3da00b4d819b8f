/*
 * Models one option of a vote for the corporateservice_voteitem table: its DDL, an upgrade that
 * returns the create statement for versions below 7, plain accessors, and identity by itemid.
 * voteid holds the same kind of value as the voteid key of the vote table. equals and hashCode
 * make hash-based collections treat two instances with the same itemid as one option.
 */
package com.cms.db.model;

import java.io.Serializable;

public class CorporateServiceVoteItemInfoImpl implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "corporateservice_voteitem";

	/**
	 * 投票ID
	 */
	public static final String COLUMN_VOTE_ID = "voteid";
	
	/**
	 * 选项ID
	 */
	public static final String COLUMN_ITEM_ID = "itemid";
	
	/**
	 * 选项内容
	 */
	public static final String COLUMN_ITEM_TITLE = "itemtitle";
	
	/**
	 * 选择人数
	 */
	public static final String COLUMN_NUMS = "nums";
	

	/**
	 * 投票ID
	 */
	private int voteid;
	
	/**
	 * 选项ID
	 */
	private int itemid;
	
	/**
	 * 选项内容
	 */
	private String itemtitle;
	
	/**
	 * 选择人数
	 */
	private int nums;

	/**
	 * Builds "CREATE TABLE corporateservice_voteitem (itemid INTEGER PRIMARY KEY,voteid
	 * INTEGER,itemtitle TEXT,nums INTEGER)". Because itemid, not voteid, is the key, item ids have
	 * to be unique across all votes.
	 */
	public static String getCreateTableSql(){
		StringBuilder table = new StringBuilder();
		
		table.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		table.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ITEM_ID));
		table.append(String.format(",%s INTEGER", COLUMN_VOTE_ID));
		table.append(String.format(",%s TEXT", COLUMN_ITEM_TITLE));
		table.append(String.format(",%s INTEGER", COLUMN_NUMS));
		table.append(")");
		return table.toString();
	}
	
	/**
	 * An oldVer below 7, such as 6, returns the full create statement; 7 and above return null.
	 * newVer is never read.
	 */
	public static String getUpgradeTableSql(int oldVer, int newVer){
		if (oldVer < 7) {
			return getCreateTableSql();
		}
		return null;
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
	 * Equality uses itemid alone, ignoring title, vote and count. Null or any other type is never
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so null needs no separate check; instances of subclasses
		// pass this test.
		if (!(o instanceof CorporateServiceVoteItemInfoImpl)) {
			return false;
		}
		CorporateServiceVoteItemInfoImpl t = (CorporateServiceVoteItemInfoImpl)o;
		return this.itemid == t.itemid;
	}

	/**
	 * Uses itemid directly as the hash, which agrees with equals: equal items share an itemid and
	 * so share a hash.
	 */
	@Override
	public int hashCode() {
		return itemid;
	}

}
