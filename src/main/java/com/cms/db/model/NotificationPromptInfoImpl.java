/*
 * Describes one row of the notificationprompts table and builds its SQL. Unlike the notifications
 * table, this table's upgrade path creates the whole table instead of altering it. eventCount and
 * itemType have no column and exist only in memory. A nested CatalogInfo holds a module's id,
 * type, name, icon and event count.
 */
package com.cms.db.model;

import java.io.Serializable;

public class NotificationPromptInfoImpl implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "notificationprompts";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_MODULEID = "moduleid";
	public static final String COLUMN_DATAID = "dataid";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_PROMPTTIME = "prompttime";
	public static final String COLUMN_MESSAGE = "message";
	
	/**
	 * The columns are id, userId, moduleId, dataId, status, prompttime and message; prompttime is
	 * text of up to 20 characters.
	 */
	private long id;
	private int userId;
	private int moduleId;
	private long dataId;
	private int status;
	private String prompttime;	
	private String message;
	private int eventCount;//事件条数
	private int itemType;
	
	public static String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(" ").append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_MODULEID).append(" INTEGER");
		sb.append(",").append(COLUMN_DATAID).append(" INTEGER");
		sb.append(",").append(COLUMN_STATUS).append(" INTEGER");
		sb.append(",").append(COLUMN_PROMPTTIME).append(" VARCHAR(20)");		
		sb.append(",").append(COLUMN_MESSAGE).append(" text");
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * For oldVersion below 4 the upgrade is the full CREATE TABLE statement, so this path only
	 * works where the table does not yet exist; newVersion is not read. Example: oldVersion 3
	 * returns the same string as getCreateTableSql, and oldVersion 4 returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		String upgradeSql = null;
		if (oldVersion < 4)
		{
			upgradeSql= getCreateTableSql();
		}
		
		return upgradeSql;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userid) {
		this.userId = userid;
	}
	public int getModuleId() {
		return moduleId;
	}
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public long getDataId() {
		return dataId;
	}
	public void setDataId(long dataId) {
		this.dataId = dataId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPrompttime() {
		return prompttime;
	}
	public void setPrompttime(String prompttime) {
		this.prompttime = prompttime;
	}
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	/**
	 * Has the same shape as the CatalogInfo inside NotificationInfoImpl but is a separate type, so
	 * the two cannot be used in place of each other. catalogType starts at 0, and the count is
	 * reached through getEventsCount and setEventsCount.
	 */
	public static class CatalogInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		private int catalogType = 0;
		private int catalogModuleId;
		private int eventCount;
		private String moduleName;
		private String moduleIcon;
	
		
		public int getCatalogModuleId() {
			return catalogModuleId;
		}
		public void setCatalogModuleId(int catalogModuleId) {
			this.catalogModuleId = catalogModuleId;
		}
		public int getEventsCount() {
			return eventCount;
		}
		public void setEventsCount(int eventsCount) {
			this.eventCount = eventsCount;
		}
		public int getCatalogType() {
			return catalogType;
		}
		public void setCatalogType(int catalogType) {
			this.catalogType = catalogType;
		}
		public String getModuleName() {
			return moduleName;
		}
		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}
		public String getModuleIcon() {
			return moduleIcon;
		}
		public void setModuleIcon(String moduleIcon) {
			this.moduleIcon = moduleIcon;
		}
	
	}

	/**
	 * eventCount has no column, so it holds 0 until set.
	 */
	public int getEventCount() {
		return eventCount;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}
}
