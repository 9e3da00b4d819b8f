/*
 * Adds the table name and SQL builders for the community_subjectuser table to SubjectUserInfo; the
 * COLUMNS array supplies every column name, read by index.
 */
package com.cms.db.model;

import com.cms.xmpp.packet.model.SubjectUserInfo;

/**
 * 
 * @Description: 主题用户关系表
 */
public class SubjectUserInfoImpl extends SubjectUserInfo
{

	public static final String TABLE_NAME = "community_subjectuser";
	
	public static final String[] COLUMNS = {"subjectid", "userid", "userroleid", "isread"/*是否已读*/, "sort", "client", "looktime", "state"};
	
	public static String getCreateTableSql()
	{
		// Columns are created in index order except that state (index 7) comes before looktime
		// (index 6); the composite key allows one row per subjectid, userid and userroleid triple.
		String sql = String.format("CREATE TABLE %s(", TABLE_NAME)
				+ String.format("%s INTEGER", COLUMNS[0]/*主题ID*/)
				+ String.format(",%s INTEGER", COLUMNS[1]/*用户ID*/)
				+ String.format(",%s INTEGER", COLUMNS[2]/*用户角色*/)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMNS[3])
				+ String.format(",%s INTEGER DEFAULT 0", COLUMNS[4])
				+ String.format(",%s INTEGER DEFAULT 0", COLUMNS[5])
				+ String.format(",%s INTEGER DEFAULT 0", COLUMNS[7])
				+ String.format(",%s VARCHAR(20)", COLUMNS[6])
				+ String.format(",PRIMARY KEY (%s,%s,%s)", COLUMNS[0], COLUMNS[1], COLUMNS[2]) //设置联合主键
				+ ")";
		return sql;
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		return null;
	}


}
