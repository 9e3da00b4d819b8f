/*
 * Describes one department row. Constants name the departs table and its columns,
 * getCreateTableSql lays out the table, getUpgradeTableSql extends a table made at an older
 * version, and each instance carries a row's values. The columns for the four constants declared
 * at the end of the class are the last four in the create statement, and they are the same four
 * that an upgrade from below 31 adds. Most fields go through getters and setters, but datatype,
 * enterpriseid, industrytext and logo are public fields that callers read and write directly.
 */
package com.cms.db.model;

import java.io.Serializable;

public class DepartmentInfoImpl implements Serializable{

	
	/**
	 * 部门表
	 */
	public static final String TABLE_NAME = "departs";
	
	
	public static final String COLUMN_DEPART_ID ="departid";
	public static final String COLUMN_PARENT_ID ="parentid";
	public static final String COLUMN_DEPART_NAME ="departname";
	public static final String COLUMN_TOTAL_USER ="totaluser";
	public static final String COLUMN_TOTAL_CHILD ="totalchild";
	public static final String COLUMN_SORT  ="sort";
	public static final String COLUMN_LEFT_VALUE ="leftvalue";
	public static final String COLUMN_RIGHT_VALUE ="rightvalue";
	public static final String COLUMN_DISABLED ="disabled";
	public static final String COLUMN_ICON_ID = "iconid";
	public static final String COLUMN_ICON_PATH = "iconpath";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_IS_DEL = "isdel";
	
	
	
	/**
	 * 部门ID
	 */
	private int departId;
	
	/**
	 * 上级部门ID
	 */
	private int parentId;
	
	/**
	 * 部门名称
	 */
	private String departName = "";
	
	/**
	 * 本部门下用户数
	 */
	private int totalUser;
	
	/**
	 * 下级部门数
	 */
	private int totalChild;
	
	/**
	 * 排序
	 */
	private int sort;
	
	private int leftValue;
	
	private int rightValue;
	
	/**
	 * Held as a boolean while its column is declared INTEGER, so code that reads or writes rows
	 * has to convert between the two.
	 */
	private boolean disabled;
	
	private int iconId;
	
	private String iconPath;
	
	/**
	 * Backs getUpdateTime and setUpdateTime, whose names differ in case from the field; its
	 * column, like isdel's, is declared NULL.
	 */
	private String updatetime;
	
	private int isdel;
	
	/**
	 * 部门是否可增删改的状态，默认为0
	 */
	public int datatype;


	/**
	 * 创建部门表的sql语句
	 * 
	 * @return
	 */
	public static String getCreateTableSql() {
		// Columns are appended in one fixed order, ending with datatype, enterpriseid,
		// industrytext and logo; datatype and enterpriseid default to 0 when an insert leaves them
		// out.
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(" ").append(COLUMN_DEPART_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_PARENT_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_DEPART_NAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TOTAL_USER).append(" INTEGER");
		sb.append(",").append(COLUMN_TOTAL_CHILD).append(" INTEGER");
		sb.append(",").append(COLUMN_SORT).append(" INTEGER");
		sb.append(",").append(COLUMN_LEFT_VALUE).append(" INTEGER");
		sb.append(",").append(COLUMN_RIGHT_VALUE).append(" INTEGER");
		sb.append(",").append(COLUMN_DISABLED).append(" INTEGER");
		sb.append(",").append(COLUMN_ICON_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_ICON_PATH).append(" VARCHAR(255)");
		sb.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(20) NULL");
		sb.append(",").append(COLUMN_IS_DEL).append(" INTEGER NULL");
		sb.append(",").append(COLUMN_DATATYPE).append(" INTEGER DEFAULT 0");
		sb.append(",").append(COLUMN_enterpriseid).append(" INTEGER DEFAULT 0");
		sb.append(",").append(COLUMN_industrytext).append(" VARCHAR(255)");
		sb.append(",").append(COLUMN_logo).append(" VARCHAR(255)");
		sb.append(")");

		return sb.toString();
	}
	
	
	
	
	
	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public int getTotalUser() {
		return totalUser;
	}

	public void setTotalUser(int totalUser) {
		this.totalUser = totalUser;
	}

	public int getTotalChild() {
		return totalChild;
	}

	public void setTotalChild(int totalChild) {
		this.totalChild = totalChild;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(int leftValue) {
		this.leftValue = leftValue;
	}

	public int getRightValue() {
		return rightValue;
	}

	public void setRightValue(int rightValue) {
		this.rightValue = rightValue;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	

	public String getUpdateTime() {
		return updatetime;
	}
	

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}
	
	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}
	
	
	/**
	 * Only the first matching branch runs. Below 31 the result adds datatype, enterpriseid, industrytext
	 * and logo. At 31 or 32 it
	 * adds enterpriseid, industrytext and logo. From 33 up it returns null. newVersion is not
	 * read.
	 */
	public static String getUpgradeTableSql(int oldVersion,int newVersion)
	{
		// Tested before the under-33 check, so oldVersion 30 takes this branch and gets four ALTER
		// statements, while 32 skips it and gets three from the next branch.
		if (oldVersion<31)
		{
			String sql = "";
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",TABLE_NAME,COLUMN_DATATYPE)
					+String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",TABLE_NAME,COLUMN_enterpriseid)
					+String.format("ALTER TABLE %s ADD %s VARCHAR(255);",TABLE_NAME,COLUMN_industrytext)
					+String.format("ALTER TABLE %s ADD %s VARCHAR(255)",TABLE_NAME,COLUMN_logo)
					;
			return sql;
		}
		
		
		// Reached only for 31 and 32, since anything lower has already returned; datatype is not
		// among the columns added here.
		if (oldVersion<33)
		{
			String sql = "";
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",TABLE_NAME,COLUMN_enterpriseid)
					+String.format("ALTER TABLE %s ADD %s VARCHAR(255);",TABLE_NAME,COLUMN_industrytext)
					+String.format("ALTER TABLE %s ADD %s VARCHAR(255)",TABLE_NAME,COLUMN_logo)
					;
			return sql;
		}
		// Null tells the caller there is nothing to run for this table.
		return null;
	}
	/**
	 * Read by both SQL builders above; Java allows a method to use a static constant declared
	 * later in the class.
	 */
	public static final String COLUMN_enterpriseid = "enterpriseid";// 企业ID
	public static final String COLUMN_industrytext = "industrytext";// 行业
	public static final String COLUMN_logo = "logo";// 公司logo
	public static final String COLUMN_DATATYPE = "datatype";//部门是否可增删改的状态
	/**
	 * Public with no getter or setter; its column defaults to 0 when an insert leaves it out.
	 */
	public int enterpriseid;// 企业ID
	public String industrytext;// 行业
	public String logo;// 公司logo
}
