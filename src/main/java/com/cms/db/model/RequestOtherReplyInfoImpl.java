/*
 * Describes the requestotherreply table. getCreateTableSql creates it with twenty columns written
 * as string literals rather than constants. getUpgradeTableSql adds six of those columns to older
 * databases. The class declares no instance fields, so its row data lives in the fields it
 * inherits from RequestReplyInfoImpl.
 */
package com.cms.db.model;

public class RequestOtherReplyInfoImpl extends RequestReplyInfoImpl {

	public final static String TABLE_NAME = "requestotherreply";

	private static final long serialVersionUID = 1L;

	/**
	 * Column names here are literals, so renaming or adding a column means editing this method and
	 * getUpgradeTableSql separately by hand. The result ends "...,client INTEGER NULL,rolename
	 * TEXT,departname TEXT)".
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", "id")
				+ String.format(",%s INTEGER", "userid")
				+ String.format(",%s INTEGER", "requestid")
				+ String.format(",%s TEXT", "content")
				+ String.format(",%s TEXT", "refcontent")
				+ String.format(",%s VARCHAR(20)", "replytime")
				+ String.format(",%s INTEGER DEFAULT 0", "istop")
				+ String.format(",%s TEXT", "attids")
				+ String.format(",%s INTEGER DEFAULT 0", "globalno")
				+ String.format(",%s TEXT", "refids")
				+ String.format(",%s INTEGER", "mediaid")
				+ String.format(",%s INTEGER DEFAULT 0", "baseid")
				+ String.format(",%s VARCHAR(20)", "updatetime")
				+ String.format(",%s INTEGER", "gratuitymoney")
				+ String.format(",%s INTEGER", "gratuitynumber")
				+ String.format(",%s INTEGER", "agreement")
				+ String.format(",%s INTEGER", "isdelete")
				+ String.format(",%s INTEGER NULL", "client")
				+ String.format(",%s TEXT", "rolename")
				+ String.format(",%s TEXT", "departname") + ")";
		return sql;
	}

	/**
	 * Every branch above oldVersion runs: oldVersion 50 gets the four INTEGER columns and rolename
	 * and departname, and 57 gets only rolename and departname. From 58 up it returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = "";
		if (oldVersion < 57) {
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,
					"gratuitymoney");
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,
					"gratuitynumber");
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,
					"agreement");
			sql += String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,
					"isdelete");
		}
		if(oldVersion < 58){
			sql += String.format("ALTER TABLE %s ADD %s TEXT;", TABLE_NAME,
					"rolename");
			sql += String.format("ALTER TABLE %s ADD %s TEXT;", TABLE_NAME,
					"departname");
		}
		// An empty result becomes null, the same value the other models return when there is
		// nothing to alter.
		return sql.length() == 0 ? null : sql;
	}
}
