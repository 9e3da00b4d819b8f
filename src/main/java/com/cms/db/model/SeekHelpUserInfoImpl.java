/*
 * Maps one row of the seek_help_user table to a Java object and builds the SQL text that creates
 * or upgrades that table. getCreateTableSql joins the column-name constants into one CREATE TABLE
 * statement. getUpgradeTableSql returns ALTER TABLE text for five of those columns when the old
 * schema version is below 32, and null otherwise. Row values live in fields that are read and
 * written directly or through plain accessors. The class holds no state beyond each instance's
 * fields.
 */
package com.cms.db.model;

import java.io.Serializable;

public class SeekHelpUserInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME="seek_help_user";
	
	
	public static final String COLUMN_ASK_HELP_ID="askHelpId";
	
	public static final String COLUMN_USER_ID			= "userid";
	public static final String COLUMN_USER_ROLE			= "userrole";
	public static final String COLUMN_IS_MUSTREPLY		= "ismustreply";
	public static final String COLUMN_IS_READ			= "isread";
	public static final String COLUMN_UPDATETIME        = "updatetime";
	public static final String COLUMN_SORT				= "sort";
	public static final String COLUMN_askhelpstate      = "askhelpstate";
	public static final String COLUMN_LOOKTIME          = "looktime";
	public static final String COLUMN_REPLY_DATE        = "replydate";
	public static final String COLUMN_FINISH_DATE       = "finishdate";
	public static final String COLUMN_DELAY_DATE        = "deferdate";
	
	/**
	 * isLeader has no column in the CREATE TABLE text, so it exists only in memory.
	 */
	public boolean isLeader;
	/**
	 * These five public fields have no accessors and are read and written directly; they match the
	 * five columns that getUpgradeTableSql adds.
	 */
	public int  askhelpstate;
	public String looktime;
	public String replydate;
	public String finishdate;
	public String deferdate;

	/**
	 * userName, avator and sex have no column in this table, so they are filled from elsewhere and
	 * are never stored by this schema.
	 */
	private String userName;
	
	private String avator;

	private int askHelpId;
	private int userid;
	private int userrole;
	private int ismustreply;
	private int isread;
	private String updatetime;
	private int sort;
	private int sex;
	
	public static String getCreateTableSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// The empty prefix keeps the first column free of a leading comma; every later column
		// starts with ",".
		sqlBuilder.append("").append(COLUMN_ASK_HELP_ID).append(" INTEGER");
		sqlBuilder.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		sqlBuilder.append(",").append(COLUMN_USER_ROLE).append(" INTEGER");
		sqlBuilder.append(",").append(COLUMN_IS_MUSTREPLY).append(" INTEGER");
		sqlBuilder.append(",").append(COLUMN_IS_READ).append(" INTEGER");
		// Time values are stored as text up to 30 characters, not as a date type.
		sqlBuilder.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sqlBuilder.append(",").append(COLUMN_SORT).append(" INTEGER");
		
		
		// These columns are the same five, in the same order, that getUpgradeTableSql appends, so
		// a freshly created table and an upgraded one end up with the same columns.
		sqlBuilder.append(",").append(COLUMN_askhelpstate).append(" INTEGER");
		sqlBuilder.append(",").append(COLUMN_LOOKTIME).append(" VARCHAR(30)");
		sqlBuilder.append(",").append(COLUMN_REPLY_DATE).append(" VARCHAR(30)");
		sqlBuilder.append(",").append(COLUMN_FINISH_DATE).append(" VARCHAR(30)");
		sqlBuilder.append(",").append(COLUMN_DELAY_DATE).append(" VARCHAR(30)");
		
		
		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}
	/**
	 * Only oldVersion is checked; newVersion is ignored. For example, oldVersion 31 yields five
	 * ALTER TABLE statements in one string, joined by ';' with no trailing semicolon, while
	 * oldVersion 32 or above yields null.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion){
	    if (oldVersion < 32) {
	        StringBuilder sqlBuilder = new StringBuilder();

	            sqlBuilder.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
	            sqlBuilder.append(COLUMN_askhelpstate).append(" INTEGER");
	            sqlBuilder.append(";ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
	            sqlBuilder.append(COLUMN_LOOKTIME).append(" VARCHAR(30)");
	            sqlBuilder.append(";ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
	            sqlBuilder.append(COLUMN_REPLY_DATE).append(" VARCHAR(30)");
	            sqlBuilder.append(";ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
	            sqlBuilder.append(COLUMN_FINISH_DATE).append(" VARCHAR(30)");
	            sqlBuilder.append(";ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
	            sqlBuilder.append(COLUMN_DELAY_DATE).append(" VARCHAR(30)");
	            return sqlBuilder.toString();
	        
	    }
	    return null;
	}

	public int getAskHelpId() {
		return askHelpId;
	}

	public void setAskHelpId(int askHelpId) {
		this.askHelpId = askHelpId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserrole() {
		return userrole;
	}

	public void setUserrole(int userrole) {
		this.userrole = userrole;
	}

	public int getIsmustreply() {
		return ismustreply;
	}

	public void setIsmustreply(int ismustreply) {
		this.ismustreply = ismustreply;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}


	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
}
