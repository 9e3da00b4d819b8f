/*
 * Defines the "assembly" table and holds one row of it in memory. It also carries data with no
 * column here: participants grouped by role, alert users, tags, a tip count and a read-update
 * time. getCreateTableSql gives the full table DDL. getUpgradeTableSql gives a migration statement
 * or null, depending on the stored schema version. addUsers fills the users map, and getUsers
 * reads it back.
 */
package com.cms.db.model;

import com.cms.db.model.enums.RequestUserRole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssemblyInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These table and column names are the ones the DDL builders below emit, so renaming a
	 * constant changes the schema those methods produce.
	 */
	public static final String TABLE_NAME = "assembly";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ADD_TIME = "addtime";
	public static final String COLUMN_FINISH_DATE = "finishdate";
	/**
	 * @Deprecated finish-time
	 */
	@Deprecated
	public static final String COLUMN_FINISH_TIME = "finishtime";
	public static final String COLUMN_REPLY_DATE = "replydate";
	public static final String COLUMN_LAST_TIME = "lasttime";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_MEDIASTR = "mediastr";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_FLAG = "flag";
	public static final String COLUMN_ALERT_TEXT = "alerttext";
	public static final String COLUMN_STATE_TEXT = "statetext";
	public static final String COLUMN_formatidstr = "formatidstr";

	public static String getCreateTableSql() {
		// The deprecated finishtime column is still created as INTEGER, so fresh tables include
		// it. flag is the only column with a default (0). client is declared NULL-able. The result
		// reads "CREATE TABLE assembly (id INTEGER PRIMARY KEY,addtime VARCHAR(20),...,formatidstr
		// VARCHAR(20))".
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s VARCHAR(20)", COLUMN_ADD_TIME)
				+ String.format(",%s VARCHAR(20)", COLUMN_FINISH_DATE)
				+ String.format(",%s INTEGER", COLUMN_FINISH_TIME)
				+ String.format(",%s VARCHAR(20)", COLUMN_REPLY_DATE)
				+ String.format(",%s VARCHAR(20)", COLUMN_LAST_TIME)
				+ String.format(",%s TEXT", COLUMN_TITLE)
				+ String.format(",%s TEXT", COLUMN_CONTENT)
				+ String.format(",%s INTEGER", COLUMN_STATE)
				+ String.format(",%s TEXT", COLUMN_MEDIASTR)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_FLAG)
				+ String.format(",%s TEXT", COLUMN_ALERT_TEXT)
				+ String.format(",%s TEXT", COLUMN_STATE_TEXT)
				+ String.format(",%s VARCHAR(20)", COLUMN_formatidstr)
				+ ")";
		return sql;
	}

	/**
	 * Only oldVersion decides the result. For example, oldVersion 17 yields the ALTER that adds
	 * formatidstr, while 18 or higher yields null. Callers must therefore treat null as "nothing
	 * to run".
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		if (oldVersion < 18) {
			sql = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_formatidstr + " VARCHAR(20)";
		}
		return sql;
	}

	/**
	 * The id is a long, matching the long request ids held by the media, tag and participant rows.
	 */
	private long id;
	private String addtime;
	private String finishdate;
	private String replydate;
	private String lasttime;
	private String title;
	private String content;
	private String mediastr;

	private String formatidstr;

	private int state;
	private int newTipCount;
	private int client;
	private int alertflag;
	private String alerttext;

	public int maxGradeLevelUserId;
	public int maxHighLevelUserId;

	/**
	 * Keys are RequestUserRole values. The map is final, so getUsers() always hands out this same
	 * live instance, and clearUsers empties it in place.
	 */
	private final HashMap<Integer, List<AssemblyUserInfoImpl>> users = new HashMap<Integer, List<AssemblyUserInfoImpl>>();

	/**
	 * These lists start empty, but their setters accept any list, including null, and store it
	 * without copying.
	 */
	private List<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();

	private List<RequestTagInfoImpl> tags = new ArrayList<RequestTagInfoImpl>();

	private String statetext;
	private String readUpdateTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addTime) {
		this.addtime = addTime;
	}

	public String getFinishDate() {
		return finishdate;
	}

	public void setFinishDate(String finishDate) {
		this.finishdate = finishDate;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replyDate) {
		this.replydate = replyDate;
	}

	public String getLastTime() {
		return lasttime;
	}

	public void setLastTime(String lastTime) {
		this.lasttime = lastTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMediaStr() {
		return mediastr;
	}

	public void setMediaStr(String mediaStr) {
		this.mediastr = mediaStr;
	}

	/**
	 * Each participant's userStatus goes through RequestUserRole.valueOf, and the role's
	 * getValue() becomes the key. The list for a key is created on first use. Entries are only
	 * appended, never deduplicated, so passing the same users twice stores them twice. Example:
	 * three users whose statuses map to roles 1, 1 and 2 give {1:[a,b], 2:[c]}. A null list throws
	 * NullPointerException at the loop.
	 */
	public void addUsers(List<AssemblyUserInfoImpl> requestUsers) {

		for (AssemblyUserInfoImpl requestUser : requestUsers) {
			RequestUserRole userRole = RequestUserRole.valueOf(requestUser
					.getUserStatus());
			if (!users.containsKey(userRole.getValue())) {
				users.put(userRole.getValue(), new ArrayList<AssemblyUserInfoImpl>());
			}
			users.get(userRole.getValue()).add(requestUser);
		}
	}

	/**
	 * Returns null, not an empty list, for a role that was never added. A non-null result is the
	 * stored list, so changes to it change this object.
	 */
	public List<AssemblyUserInfoImpl> getUsers(int userRole) {
		return users.get(userRole);
	}

	public void clearUsers() {
		users.clear();
	}

	/**
	 * Returns the internal map itself, so callers can alter the grouping directly.
	 */
	public HashMap<Integer, List<AssemblyUserInfoImpl>> getUsers() {
		return users;
	}

	public int getNewTipCount() {
		return newTipCount;
	}

	public void setNewTipCount(int newTipCount) {
		this.newTipCount = newTipCount;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public List<RequestAlertUserInfoImpl> getAlertUsers() {
		return alertUsers;
	}

	public void setAlertUsers(List<RequestAlertUserInfoImpl> alertUsers) {
		this.alertUsers = alertUsers;
	}

	public List<RequestTagInfoImpl> getTags() {
		return tags;
	}

	public void setTags(List<RequestTagInfoImpl> tags) {
		this.tags = tags;
	}

	public String getReadUpdateTime() {
		return readUpdateTime;
	}

	public void setReadUpdateTime(String readUpdateTime) {
		this.readUpdateTime = readUpdateTime;
	}

	public String getAlerttext() {
		return alerttext;
	}

	public void setAlerttext(String alerttext) {
		this.alerttext = alerttext;
	}

	public String getStatetext() {
		return statetext;
	}

	public void setStatetext(String statetext) {
		this.statetext = statetext;
	}

	public int getAlertflag() {
		return alertflag;
	}

	public void setAlertflag(int alertflag) {
		this.alertflag = alertflag;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}
}
