/*
 * Defines the societytype table and holds one type row. The constants name the four columns,
 * getCreateTableSql turns them into the CREATE TABLE statement, and the fields with their
 * accessors carry a row's values.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the societytype table.
 */
public class SocietyTypeInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "societytype";
	public static final String COLUMN_ISDEL = "isdel";
	public static final String COLUMN_TYPEID = "typeid";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_TYPENAME = "typename";

	/**
	 * Yields "CREATE TABLE societytype (isdel INTEGER,typeid INTEGER PRIMARY KEY,updatetime
	 * VARCHAR(30),typename VARCHAR(50))"; the column order follows the appends.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_ISDEL).append(" INTEGER");
		// typeid is the key, so each type id has at most one row.
		sb.append(",").append(COLUMN_TYPEID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(30)");
		sb.append(",").append(COLUMN_TYPENAME).append(" VARCHAR(50)");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Both version numbers are ignored and null is returned.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	private int isdel;
	private int typeid;
	private String updatetime;
	private String typename;

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
