/*
 * Describes the taskuserstatus table, where each row is keyed by id, names a status and holds
 * integer flags for it, and carries one row in memory. getCreateTableSql builds the schema from
 * the column constants, and getUpgradeTableSql returns null for any versions. Each instance field
 * mirrors one column through a getter and a setter.
 */
package com.cms.db.model;

public class TaskUserStatusInfoImpl {

	public static final String TABLE_NAME = "taskuserstatus";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IS_MAIN_USER = "ismainuser";
	public static final String COLUMN_IS_MUST_REPLY = "ismustreply";
	public static final String COLUMN_IS_MUST_FINISH = "ismustfinish";
	public static final String COLUMN_IS_CAN_EDIT_TASK = "iscanedittask";
	public static final String COLUMN_IS_CAN_EDIT_USER = "iscanedituser";
	public static final String COLUMN_IS_LOOK_ALL = "islookall";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// id is the primary key, so each status id occurs only once.
		sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
		sb.append(String.format(", %s VARCHAR(255)", COLUMN_NAME));
		// The columns are created in a different order from the constants above. Any code that
		// reads columns by index must follow the order in this statement.
		sb.append(String.format(", %s INTEGER", COLUMN_IS_CAN_EDIT_TASK));
		sb.append(String.format(", %s INTEGER", COLUMN_IS_CAN_EDIT_USER));
		sb.append(String.format(", %s INTEGER", COLUMN_IS_LOOK_ALL));
		sb.append(String.format(", %s INTEGER", COLUMN_IS_MAIN_USER));
		sb.append(String.format(", %s INTEGER", COLUMN_IS_MUST_FINISH));
		sb.append(String.format(", %s INTEGER", COLUMN_IS_MUST_REPLY));
		sb.append(")");

		return sb.toString();
	}

	/**
	 * 数据库升级
	 * 
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 * @return
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;

		return sql;
	}

	/**
	 * All fields stay at 0 or null until they are set.
	 */
	public TaskUserStatusInfoImpl() {

	}

	private int id;
	private String name;
	/**
	 * The flags are ints, matching the INTEGER flag columns, not booleans.
	 */
	private int isMainUser;
	private int isMustReply;
	private int isMustFinish;

	private int isCanEditTask;
	private int isCanEditUser;
	private int isLookall;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsMainUser() {
		return isMainUser;
	}

	public void setIsMainUser(int isMainUser) {
		this.isMainUser = isMainUser;
	}

	public int getIsMustReply() {
		return isMustReply;
	}

	public void setIsMustReply(int isMustReply) {
		this.isMustReply = isMustReply;
	}

	public int getIsMustFinish() {
		return isMustFinish;
	}

	public void setIsMustFinish(int isMustFinish) {
		this.isMustFinish = isMustFinish;
	}

	public int getIsCanEditTask() {
		return isCanEditTask;
	}

	public void setIsCanEditTask(int isCanEditTask) {
		this.isCanEditTask = isCanEditTask;
	}

	public int getIsCanEditUser() {
		return isCanEditUser;
	}

	public void setIsCanEditUser(int isCanEditUser) {
		this.isCanEditUser = isCanEditUser;
	}

	public int getIsLookall() {
		return isLookall;
	}

	public void setIsLookall(int isLookall) {
		this.isLookall = isLookall;
	}
}
