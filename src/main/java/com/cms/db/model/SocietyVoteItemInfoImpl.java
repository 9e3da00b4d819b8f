/*
 * Serializable row model for the societyvoteitem table. Static constants name the table and its
 * four columns, and getCreateTableSql builds the table from them. Instances carry one row's values
 * through plain getters and setters, and equality and hashing rest on itemid alone.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SocietyVoteItemInfoImpl implements Serializable {
	public static final String TABLE_NAME="societyvoteitem";
	public static final String COLUMN_ITEM_ID="itemid";
	public static final String COLUMN_VOTE_ID="voteid";
	public static final String COLUMN_ITEM_TITLE="itemtitle";
	public static final String COLUMN_NUMS="nums";
	/**
	 * Yields CREATE TABLE societyvoteitem (itemid INTEGER PRIMARY KEY,voteid INTEGER,itemtitle
	 * TEXT,nums INTEGER). Each later column starts with its comma, so none is left before the
	 * closing bracket.
	 */
	public static String getCreateTableSql(){
		StringBuffer sqlBuffer=new StringBuffer();
		sqlBuffer.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		sqlBuffer.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ITEM_ID));
		sqlBuffer.append(String.format(",%s INTEGER", COLUMN_VOTE_ID));
		sqlBuffer.append(String.format(",%s TEXT", COLUMN_ITEM_TITLE));
		sqlBuffer.append(String.format(",%s INTEGER", COLUMN_NUMS));
		sqlBuffer.append(")");
		return sqlBuffer.toString();
	}

	/**
	 * Returns null for every version pair, so this table has no upgrade statements.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}
	/**
	 * Two items are equal when their itemid matches, whatever their vote, title or count. hashCode
	 * returns that same itemid, so equal items hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SocietyVoteItemInfoImpl)) {
			return false;
		}
		return itemid==((SocietyVoteItemInfoImpl)o).itemid;
	}
	@Override
	public int hashCode() {
		return itemid;
	}
	
	private static final long serialVersionUID = 1L;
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
}
