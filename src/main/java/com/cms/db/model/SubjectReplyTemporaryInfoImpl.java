/*
 * Describes a second table, community_temporary_subjectreply, whose rows have the same shape as
 * the main reply table, reusing every field, accessor, equals, hashCode and column constant from
 * SubjectReplyInfoImpl. Its own TABLE_NAME and static SQL builders hide the parent's, so which
 * table a call touches depends on the class named in the call.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * 
 * @Description: 信息回复子表临时数据表
 */
public class SubjectReplyTemporaryInfoImpl extends SubjectReplyInfoImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "community_temporary_subjectreply";
	
	/**
	 * Same columns as the parent's statement except that departname, rolename and isenshrined are
	 * not declared.
	 */
	public static String getCreateTableSql()
	{
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME) +
				String.format("%s INTEGER PRIMARY KEY", COLUMN_ID) + 
				String.format(",%s INTEGER", COLUMN_subjectid) +
				String.format(",%s INTEGER", COLUMN_USER_ID) +
				String.format(",%s VARCHAR(50)", COLUMN_systemmsg) +
				String.format(",%s VARCHAR(20)", COLUMN_createdate) +
				String.format(",%s TEXT", COLUMN_ATTIDS) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO) +
				String.format(",%s TEXT", COLUMN_REF_IDS) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_TO_USER) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID) + 
				String.format(",%s INTEGER", COLUMN_topformid) +
				String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME) + 
				String.format(",%s INTEGER NULL", COLUMN_CLIENT) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP) +
				String.format(",%s INTEGER DEFAULT 0", COLUMN_isnew) + 
				String.format(",%s INTEGER", COLUMN_rootid) + 
				String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DEL) + 
				String.format(",%s TEXT", COLUMN_FIELD_CONTENT) + 
				String.format(",%s INTEGER", COLUMN_STATE)+
				String.format(",%s INTEGER", COLUMN_gratuitymoney) +	//赏金金额
				String.format(",%s INTEGER", COLUMN_gratuitynumber) + 	//赏金券数量
				String.format(",%s INTEGER", COLUMN_agreement) + 	//点赞数
				String.format(",%s INTEGER", COLUMN_roleid) + 	//roleID
				")";
		return sql;
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		String sql;
		// Below 43, four columns are added in one string of ';'-terminated statements. From 43 to
		// 58 only roleid is added. At 59 and above the result is null.
		if (oldVersion < 43) 
		{
			// The branches do not accumulate: each returns its own string, which is why this one
			// lists roleid again instead of relying on the next branch.
			sql = String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_gratuitymoney)
					+String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_gratuitynumber)
					+String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_agreement)
					+String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_roleid);
			return sql;
		}
		else if (oldVersion < 59) 
		{
			sql = String.format("ALTER TABLE %s ADD %s INTEGER;", TABLE_NAME,COLUMN_roleid);
			return sql;
		}
		// newVersion is never read; only oldVersion decides the result.
		return null;
	}
}
