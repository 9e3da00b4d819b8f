/*
 * Stores the same reply shape as AssemblyReplyInfoImpl in a separate table named
 * "assemblyotherreply". It inherits every field, accessor and the id-based equals.
 */
package com.cms.db.model;

public class AssemblyOtherReplyInfoImpl extends AssemblyReplyInfoImpl {

	public static final String TABLE_NAME = "assemblyotherreply";

	/**
	 * This static method hides, not overrides, the parent's, so the table a caller gets depends on
	 * the class named at the call. The column list is copied and must be kept in step with the
	 * parent by hand. getUpgradeTableSql is inherited and returns null.
	 */
	public static String getCreateTableSql() {
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s INTEGER", COLUMN_REQUEST_ID)
				+ String.format(",%s TEXT", COLUMN_CONTENT)
				+ String.format(",%s TEXT", COLUMN_REF_CONTENT)
				+ String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)
				+ String.format(",%s TEXT", COLUMN_ATTIDS)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)
				+ String.format(",%s TEXT", COLUMN_REF_IDS)
				+ String.format(",%s INTEGER", COLUMN_MEDIA_ID)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID)
				+ String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	private static final long serialVersionUID = 1L;

}
