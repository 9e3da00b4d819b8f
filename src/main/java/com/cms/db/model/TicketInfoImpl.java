/*
 * Describes the tickets table and carries one ticket in memory. It also holds a linked exchange
 * record and other values that the table does not store. getCreateTableSql builds the full current
 * schema with id as the primary key. getUpgradeTableSql returns the ALTER statements that add the
 * later columns to an older table. Most fields mirror a column through getters and setters, while
 * loadingState, loadingText and itemType are public fields with no column.
 */
package com.cms.db.model;

/**
 * 任务<br>
 * 
 */
public class TicketInfoImpl {

	public static final String TABLE_NAME = "tickets";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TICKET_NO = "ticketno";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CREATE_DATE = "createdate";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_PENALTY = "penalty";
	public static final String COLUMN_TICKET_STATE = "ticketstate";
	public static final String COLUMN_APPEAL_STATE = "appealstate";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_EXECREASON = "execreason";
	public static final String COLUMN_ISOVER = "isover";
	public static final String COLUMN_FROM_ID = "fromid";
	public static final String COLUMN_EXCECPERCENT = "execpercent";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		// id is the primary key, so there is one row per ticket id.
		sb.append(" ").append(COLUMN_ID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_TICKET_NO).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_TYPE).append(" INTEGER");
		sb.append(",").append(COLUMN_CREATE_DATE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_REASON).append(" TEXT");
		sb.append(",").append(COLUMN_VALUE).append(" INTEGER");
		sb.append(",").append(COLUMN_PENALTY).append(" INTEGER");
		sb.append(",").append(COLUMN_TICKET_STATE).append(" INTEGER");
		sb.append(",").append(COLUMN_APPEAL_STATE).append(" INTEGER");
		sb.append(",").append(COLUMN_USER_ID).append(" INTEGER");
		// updatetime is declared nullable.
		sb.append(",").append(COLUMN_UPDATE_TIME).append(" VARCHAR(20) NULL");
		sb.append(",").append(COLUMN_EXECREASON).append(" TEXT");
		sb.append(",").append(COLUMN_ISOVER).append(" INTEGER");
		sb.append(",").append(COLUMN_FROM_ID).append(" INTEGER");
		sb.append(",").append(COLUMN_EXCECPERCENT).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Every column added to getCreateTableSql after the first schema needs a matching ALTER branch
	 * here, or upgraded databases will lack it. The types here match the ones in the CREATE
	 * statement, INTEGER for all three.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = "";

		// Returns one statement for each branch oldVersion is below, joined by ';'. Examples:
		// oldVersion 2 gives isover, fromid and execpercent, 5 gives fromid and execpercent, and
		// 9 or more gives null.
		if (oldVersion < 3) {
			sql += "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ISOVER + " INTEGER;";
		}
		if (oldVersion < 9) {
			sql += "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FROM_ID + " INTEGER;"
					+ "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXCECPERCENT + " INTEGER;";
		}

		return sql.length() == 0 ? null : sql;
	}

	/**
	 * ticketId goes with the id column and ticketType with the type column.
	 */
	private int ticketId;
	private String ticketNo;
	private int ticketType;
	private String createDate;
	private String reason;
	private double value;
	private int penalty;
	private int ticketState;
	private int appealState;
	private int userid;
	private String updatetime;
	private String execreason;
	private int isover; // 是否完成
	/**
	 * newTipCount, minTime, maxTime, startDate, endDate and exchangeInfo have no column in
	 * tickets, so getCreateTableSql stores none of them.
	 */
	private int newTipCount;
	private String minTime;
	private String maxTime;
	private String startDate;
	private String endDate;
	private int fromId;
	// 任务执行进度
	private int execpercent;
	/** 兑换信息 */
	private TicketExchangeInfoImpl exchangeInfo;

	/**
	 * loadingState, loadingText and itemType are public and have no accessors or columns; callers
	 * set and read them directly.
	 */
	public int loadingState;

	public String loadingText;

	public int itemType;

	public int getTicketId() {
		return ticketId;
	}

	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getPenalty() {
		return penalty;
	}

	public void setPenalty(int penalty) {
		this.penalty = penalty;
	}

	public int getTicketState() {
		return ticketState;
	}

	public void setTicketState(int ticketState) {
		this.ticketState = ticketState;
	}

	public int getAppealState() {
		return appealState;
	}

	public void setAppealState(int appealState) {
		this.appealState = appealState;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}

	public String getExecReason() {
		return execreason;
	}

	public void setExecReason(String execReason) {
		this.execreason = execReason;
	}

	public String getMaxTime() {
		return maxTime;
	}

	/**
	 * Stores its argument in maxTime; the startDate field is not touched.
	 */
	public void setMaxTime(String startDate) {
		this.maxTime = startDate;
	}

	public String getMinTime() {
		return minTime;
	}

	/**
	 * Stores its argument in minTime; the endDate field is not touched.
	 */
	public void setMinTime(String endDate) {
		this.minTime = endDate;
	}

	public int getNewTipCount() {
		return newTipCount;
	}

	public void setNewTipCount(int newTipCount) {
		this.newTipCount = newTipCount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * isover comes from the column added by the upgrade for databases older than version 3.
	 */
	public int getIsover() {
		return isover;
	}

	public void setIsover(int isover) {
		this.isover = isover;
	}

	/**
	 * Returns the linked exchange record exactly as it was set, or null if none was set. A caller
	 * must check for null before calling showDialog on it.
	 */
	public TicketExchangeInfoImpl getExchangeInfo() {
		return exchangeInfo;
	}

	public void setExchangeInfo(TicketExchangeInfoImpl exchangeInfo) {
		this.exchangeInfo = exchangeInfo;
	}

	/**
	 * fromId and execpercent come from the columns added by the upgrade for databases older than
	 * version 9.
	 */
	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getExecpercent() {
		return execpercent;
	}

	public void setExecpercent(int execpercent) {
		this.execpercent = execpercent;
	}
}
