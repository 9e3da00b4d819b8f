/*
 * Gives the inherited reply model its own table, "taskotherreply". Its create statement writes the
 * column names as string literals rather than constants.
 */
package com.cms.db.model;

public class TaskOtherReplyInfoImpl extends TaskReplyInfoImpl {
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "taskotherreply";
	/**
	 * Builds the columns in order, starting with replyid INTEGER PRIMARY KEY. No constants tie
	 * these names to the inherited fields, so a renamed or added column must be written here by
	 * hand.
	 */
	public static String getCreateTableSql() {
		String createSql = String.format("CREATE TABLE %s (", TABLE_NAME);
		createSql += String.format("%s INTEGER PRIMARY KEY", "replyid");
		createSql += String.format(",%s INTEGER", "userid");
		createSql += String.format(",%s INTEGER", "taskid");
		createSql += String.format(",%s TEXT", "content");
		createSql += String.format(",%s TEXT", "refcontent");
		createSql += String.format(",%s VARCHAR(20)", "replytime");
		createSql += String.format(",%s INTEGER DEFAULT 0", "istop");
		createSql += String.format(",%s TEXT", "attids");
		createSql += String.format(",%s INTEGER DEFAULT 0", "touser");
		createSql += String.format(",%s INTEGER DEFAULT 0", "globalno");
		createSql += String.format(",%s INTEGER DEFAULT 0", "directno");
		createSql += String.format(",%s text", "refids");
		createSql += String.format(",%s INTEGER", "mediaid");
		createSql += String.format(",%s INTEGER DEFAULT 0", "baseid");
		createSql += String.format(",%s VARCHAR(20)", "updatetime");
		createSql += String.format(",%s INTEGER DEFAULT 0", "deleted");
		createSql += String.format(",%s INTEGER NULL", "client");
		createSql += ")";
		return createSql;
	}
	
}
