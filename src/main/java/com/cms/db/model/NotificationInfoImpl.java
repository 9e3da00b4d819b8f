/*
 * Describes one row of the notifications table and builds the SQL that creates it or brings an
 * older table up to date. It also defines two nested holder types. getCreateTableSql lists all
 * nine columns, while getUpgradeTableSql adds typeid, tagid and message to tables from before
 * version 5. The outer object also carries a JsonMessage and a checked flag that have no column.
 * JsonMessage keeps string key constants next to plain fields, and CatalogInfo holds a module's
 * id, type, name, icon and event count.
 */
package com.cms.db.model;

import java.io.Serializable;

public class NotificationInfoImpl implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "notifications";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_MODULEID = "moduleid";
	public static final String COLUMN_DATAID = "dataid";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_SENDTIME = "sendtime";
	public static final String COLUMN_TYPEID = "typeid";
	public static final String COLUMN_TAGID= "tagid";
	public static final String COLUMN_MESSAGE= "message";
	
	/**
	 * Status codes 0 through 4 for the status column. Each value is distinct, so a new code needs
	 * a value not already used.
	 */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;
	public static final int STATUS_ALL = 2;
	public static final int STATUS_ATWO = 3;
	public static final int STATUS_GUANZHUWO = 4;
	
	/**
	 * id and dataId are long while the other ids are int, but the table declares all of them as
	 * INTEGER.
	 */
	private long id;
	private int userId;
	private int moduleId;
	private long dataId;
	private int status;
	private String sendTime;
	private int typeid;
	private int tagid;
	private String message;
	/**
	 * isChecked and jsonMessage have no column and start as false and null on a new instance.
	 */
	private boolean isChecked;
	/**
	 * Public flags that are read and written directly; none of them has a column in this table.
	 */
	public int isfollow;// 是否关注
	public int isat;// @我的
	public int isfine; // 是否精华
	
	private JsonMessage jsonMessage;
	
	/**
	 * id is the INTEGER PRIMARY KEY. The space after "(" and the comma before each later column
	 * keep the list valid when columns are appended.
	 */
	public static String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append(" ").append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_MODULEID).append(" INTEGER");
		sb.append(",").append(COLUMN_DATAID).append(" INTEGER");
		sb.append(",").append(COLUMN_STATUS).append(" INTEGER");
		// sendtime is stored as text of up to 20 characters, not as a number.
		sb.append(",").append(COLUMN_SENDTIME).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_TYPEID).append(" INTEGER");
		sb.append(",").append(COLUMN_TAGID).append(" INTEGER");
		sb.append(",").append(COLUMN_MESSAGE).append(" text");
		sb.append(")");
		
		return sb.toString();
	}
	
	/**
	 * Only oldVersion matters; newVersion is not read. Example: oldVersion 3 returns three ALTER
	 * TABLE ... ADD COLUMN statements in one string, and oldVersion 5 or more returns null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		String upgradeSql = null;
		if (oldVersion < 5)
		{
			StringBuffer sql = new StringBuffer();
			// Each statement ends with a semicolon, so the returned string holds three statements
			// back to back.
			sql.append(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", TABLE_NAME, COLUMN_TYPEID));
			sql.append(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER;", TABLE_NAME, COLUMN_TAGID));
			sql.append(String.format("ALTER TABLE %s ADD COLUMN %s text;", TABLE_NAME, COLUMN_MESSAGE));
			upgradeSql = sql.toString();
		}
		
		return upgradeSql;
	}
	
	public JsonMessage getJsonMessage() {
		return jsonMessage;
	}

	public void setJsonMessage(JsonMessage jsonMessage) {
		this.jsonMessage = jsonMessage;
	}

	public boolean isChecked() {
		return isChecked;
	}
	
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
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
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public int getTagid() {
		return tagid;
	}
	public void setTagid(int tagid) {
		this.tagid = tagid;
	}
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The key constants such as DATA and ToUserId are plain strings. Fields without a modifier,
	 * such as replayId, operate and rootId, are visible only inside this package, while the public
	 * fields can be set directly from anywhere.
	 */
	public static class JsonMessage implements Serializable {
		public static final String DATA = "Data";
		public static final String Id = "Id";
		public static final String ToUserId = "ToUserId";
		public static final String CommentId = "CommentId";
		public static final String SocietyId = "SocietyId";
		public static final String Message = "Message";
		public static final String UserId = "UserId";
		public static final String REPLYID = "ReplyId";
		public static final String RootId = "RootId";
		public static final String OPERATE = "Operate";
		public static final String TYPE = "Type";
		public static final String MODULENAME = "ModuleName";
		/**
		 * societyId and moduleName have no accessors and are reached only through the public
		 * fields themselves.
		 */
		private static final long serialVersionUID = 1L;
		public int societyId;
		int replayId;
		String message;
		int userId;
		public int id;
		public int commentId;
		public String moduleName;
		String operate;
		int rootId;
		public int toUserId;

		public int getReplayId() {
			return replayId;
		}

		public void setReplayId(int replayId) {
			this.replayId = replayId;
		}

		public String getOperate() {
			return operate;
		}

		public void setOperate(String operate) {
			this.operate = operate;
		}

		public int getRootId() {
			return rootId;
		}

		public void setRootId(int rootId) {
			this.rootId = rootId;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getToUserId() {
			return toUserId;
		}

		public void setToUserId(int toUserId) {
			this.toUserId = toUserId;
		}

		public int getCommentId() {
			return commentId;
		}

		public void setCommentId(int commentId) {
			this.commentId = commentId;
		}
		
		
	}
	
	/**
	 * 目录项目类
	 *
	 */
	public static class CatalogInfo implements Serializable {

		/**
		 * catalogType starts at 0. The event count is reached through getEventsCount and
		 * setEventsCount, whose names differ from the field eventCount.
		 */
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
}
