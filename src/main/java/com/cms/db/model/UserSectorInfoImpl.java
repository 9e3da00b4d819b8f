/*
 * Models one row of the sectors table, which links a user to a role and a department with a main
 * flag. The column-name constants are used both by getCreateTableSql to build the CREATE TABLE
 * statement and as the names of stored fields. The instance fields hold one row in memory.
 * roleName has no column of its own, and the boolean isMain is kept in an INTEGER column.
 */
package com.cms.db.model;

public class UserSectorInfoImpl {

	public static final String TABLE_NAME = "sectors";

	public static final String COLUMN_ROLE_ID = "roleid";
	public static final String COLUMN_DEPART_ID = "departid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_IS_MAIN = "ismain";

	private String roleName;
	private int userId;
	private int roleId;
	private int departId;
	private boolean isMain;

	public static String getCreateTableSql() {
		StringBuilder sBuilder = new StringBuilder();

		// Only the first column is preceded by a space and the others by commas, giving "CREATE
		// TABLE sectors ( roleid INTEGER,departid INTEGER,userid INTEGER,ismain INTEGER)".
		sBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sBuilder.append(" ").append(COLUMN_ROLE_ID).append(" INTEGER");
		sBuilder.append(",").append(COLUMN_DEPART_ID).append(" INTEGER");
		sBuilder.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		sBuilder.append(",").append(COLUMN_IS_MAIN).append(" INTEGER");
		sBuilder.append(")");

		return sBuilder.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public boolean isMain() {
		return isMain;
	}

	public void setIsMain(boolean ismain) {
		this.isMain = ismain;
	}
}
