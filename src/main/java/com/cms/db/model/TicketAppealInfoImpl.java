/*
 * Describes the ticketappeals table and carries one appeal in memory. It also holds fields about
 * the appealing user and a time range, which have no column of their own. getCreateTableSql builds
 * the schema with id as the primary key, and getUpgradeTableSql returns null for any versions. The
 * getters and setters only store and return values, without checking them.
 */
package com.cms.db.model;

public class TicketAppealInfoImpl {

	public static final String TABLE_NAME = "ticketappeals";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TICKET_ID = "ticketid";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_APPEAL_ID = "appealid";
	public static final String COLUMN_APPEAL_STATE = "appealstate";
	public static final String COLUMN_PERCENTS = "percents";
	public static final String COLUMN_REPLYUSERID = "replyuserid";
	public static final String COLUMN_REPLYTYPEID = "replytypeid";
	public static final String COLUMN_TICKET_STATE = "ticketstate";
	public static final String COLUMN_CLIENT = "client";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// Only id is unique; ticketid is not, so one ticket can have many appeal rows.
		sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
		sb.append(String.format(", %s INTEGER", COLUMN_TICKET_ID));
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_DATE));
		sb.append(String.format(", %s VARCHAR(500)", COLUMN_CONTENT));

		// client may be null.
		sb.append(String.format(", %s INTEGER NULL", COLUMN_CLIENT));
		// appealid, percents, replyuserid, replytypeid and ticketstate are all declared as
		// VARCHAR(20) text columns.
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_APPEAL_ID));
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_PERCENTS));
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_REPLYUSERID));
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_REPLYTYPEID));
		sb.append(String.format(", %s VARCHAR(20)", COLUMN_TICKET_STATE));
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
		// Returns null for any pair of versions; no upgrade step exists for ticketappeals.
		String sql = null;

		return sql;
	}

	/**
	 * Field names differ from column names in places: appealId goes with appealid, and createDate
	 * goes with the date column.
	 */
	private int appealId;
	private int ticketId;
	private String createDate;
	private String content;
	private int ticketState;
	private int appealState;
	private int client;
	/**
	 * maxTime, minTime, userHeadPath, userName, userId and sex have no column in ticketappeals, so
	 * getCreateTableSql stores none of them.
	 */
	private String maxTime;
	private String minTime;
	private String userHeadPath;
	private String userName;
	private int userId;
	/**
	 * sex starts at 0 here, unlike TaskUserInfoImpl where it starts at -1, so 0 cannot mark an
	 * unset value in this class.
	 */
	private int sex;
	/**
	 * percents, replyuserid and replytypeid are kept as strings, matching their VARCHAR columns.
	 */
	private String percents;
	private String replyuserid;
	private String replytypeid;

	public String getPercents() {
		return percents;
	}

	public void setPercents(String percents) {
		this.percents = percents;
	}

	public String getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplytypeid() {
		return replytypeid;
	}

	public void setReplytypeid(String replytypeid) {
		this.replytypeid = replytypeid;
	}

	public int getAppealId() {
		return appealId;
	}

	public void setAppealId(int appealid) {
		this.appealId = appealid;
	}

	public int getTicketId() {
		return ticketId;
	}

	public void setTicketId(int ticketid) {
		this.ticketId = ticketid;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String date) {
		this.createDate = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTicketState() {
		return ticketState;
	}

	public void setTicketState(int ticketstate) {
		this.ticketState = ticketstate;
	}

	public int getAppealState() {
		return appealState;
	}

	public void setAppealState(int appealstate) {
		this.appealState = appealstate;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public String getUserHeadPath() {
		return userHeadPath;
	}

	public void setUserHeadPath(String userHeadId) {
		this.userHeadPath = userHeadId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
