/*
 * Models one role with its id, name, level, disabled flag, update time and deletion mark, and
 * builds the SQL that creates its roles table. The upgrade method returns null for every version
 * pair.
 */
package com.cms.db.model;

import java.io.Serializable;

public class RoleInfoImpl implements Serializable {
	public static final String TABLE_NAME="roles";
	public static final String COLUMN_ROLE_ID="roleId";
	public static final String COLUMN_ROLE_NAME="roleName";
	public static final String COLUMN_LEVEL="level";
	public static final String COLUMN_DISABLED="disabled";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_IS_DEL = "isdel";
	private static final long serialVersionUID = 1L;

	/**
	 * Appends each column to a StringBuilder, with roleId as INTEGER PRIMARY KEY and updatetime
	 * and isdel declared nullable. The disabled column is INTEGER, while the field holding it is a
	 * boolean.
	 */
	public static String getCreateTableSql() {
		StringBuilder createTableSql = new StringBuilder();
		createTableSql.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append(" (");
		createTableSql
			.append(" ").append(COLUMN_ROLE_ID).append(" INTEGER PRIMARY KEY")
			.append(",").append(COLUMN_ROLE_NAME).append(" VARCHAR(50)")
			.append(",").append(COLUMN_LEVEL).append(" INTEGER")
			.append(",").append(COLUMN_DISABLED).append(" INTEGER")
			.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(20) NULL")
			.append(",").append(COLUMN_IS_DEL).append(" INTEGER NULL")
		;
		createTableSql.append(")");
		return createTableSql.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}	
	
	private int roleId;
	/**
	 * roleName starts as an empty string, so getRoleName returns "" rather than null for a role
	 * whose name was never set.
	 */
	private String roleName = "";
	private int level;
	private boolean disabled;
	private String updatetime;
	private int isdel;
	/**
	 * userId has no column in the roles table.
	 */
	private int userId;
	
	public int getRoleId() {
		return roleId;
	}
	 
	public void setRoleId(int roleid) {
		this.roleId = roleid;
	}
	 
	public String getRoleName() {
		return roleName;
	}
	 
	public void setRoleName(String rolename) {
		this.roleName = rolename;
	}
	 
	public int getLevel() {
		return level;
	}
	 
	public void setLevel(int level) {
		this.level = level;
	}
	 
	public boolean isDisabled() {
		return disabled;
	}
	 
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
