/*
 * Describes one daily report type row: constants name the dailytype table and its columns,
 * getCreateTableSql turns them into a create statement with dailytypeid as the primary key, and
 * each instance carries one row's values.
 */
package com.cms.db.model;

public class DailyTypeImpl {
	public static final String TABLE_NAME = "dailytype";
	
	public static final String COLUMN_TYPE_ID = "dailytypeid";
	public static final String COLUMN_TYPE_NAME = "dailytypename";
	public static final String COLUMN_DISABLED = "disabled";
	public static final String COLUMN_PUBLIC = "ispublic";
	public static final String COLUMN_NEEDED = "isneeded";
	
	
	/**
	 * 日报种类id
	 */
	private int dailytypeid;
	
	/**
	 * 日报种类名称
	 */
	private String dailytypename;
	
	/**
	 * 是否禁用
	 */
	private int disabled;
	
	/**
	 * 是否公开
	 */
	private int ispublic;
	
	/**
	 * Like the flags above, it is a plain int in its own INTEGER column.
	 */
	private int isneeded;
	
	public static String getCreateTableSql()
	{
		String sql = "";
		
		sql = String.format("CREATE TABLE %s (", TABLE_NAME);
		sql += String.format("%s INTEGER PRIMARY KEY", COLUMN_TYPE_ID)
				 + String.format(", %s VARCHAR(100)", COLUMN_TYPE_NAME) 
				 + String.format(", %s INTEGER",COLUMN_DISABLED) 
				 + String.format(", %s INTEGER",COLUMN_PUBLIC) 
				 + String.format(", %s INTEGER",COLUMN_NEEDED)
				 ;
		sql += ")";
		return sql;
	}
	
	/**
	 * Returns null for every version pair, so callers get no upgrade step for this table.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		return null;
	}

	public int getDailytypeid() {
		return dailytypeid;
	}

	public void setDailytypeid(int dailytypeid) {
		this.dailytypeid = dailytypeid;
	}

	public String getDailytypename() {
		return dailytypename;
	}

	public void setDailytypename(String dailytypename) {
		this.dailytypename = dailytypename;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public int getIspublic() {
		return ispublic;
	}

	public void setIspublic(int ispublic) {
		this.ispublic = ispublic;
	}

	public int getIsneeded() {
		return isneeded;
	}

	public void setIsneeded(int isneeded) {
		this.isneeded = isneeded;
	}
}
