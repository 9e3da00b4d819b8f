/*
 * Models a request row together with its related data. getCreateTableSql builds the request table
 * with 23 columns. getUpgradeTableSql emits ALTER TABLE statements for the nine columns that the
 * create statement declares last, from formatidstr to isclose. Beyond the row values, an instance
 * groups request users by role in a map that addUsers fills. It also keeps alert users, tags,
 * project info and tag info lists. Several values are public fields that are read and written
 * directly instead of through accessors.
 */
package com.cms.db.model;

import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestInfoImpl implements Serializable {

	public final static String TABLE_NAME = "request";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_ADD_TIME = "addtime";
	public final static String COLUMN_FINISH_DATE = "finishdate";
	/**
	 * Still used by getCreateTableSql, so new tables still get a finishtime INTEGER column.
	 */
	@Deprecated
	public final static String COLUMN_FINISH_TIME = "finishtime";
	public final static String COLUMN_REPLY_DATE = "replydate";
	public final static String COLUMN_LAST_TIME = "lasttime";
	public final static String COLUMN_TITLE = "title";
	public final static String COLUMN_CONTENT = "content";
	public final static String COLUMN_STATE = "state";
	public final static String COLUMN_MEDIASTR = "mediastr";
	public final static String COLUMN_CLIENT = "client";
	public final static String COLUMN_FLAG = "flag";
	public final static String COLUMN_ALERT_TEXT = "alerttext";
	public final static String COLUMN_STATE_TEXT = "statetext";
	public final static String COLUMN_formatidstr = "formatidstr";
	public final static String COLUMN_ishavetag = "ishavetag";
	/**
	 * These ATTRIBUTE_ constants name real columns just as the COLUMN_ ones do; both
	 * getCreateTableSql and getUpgradeTableSql use them.
	 */
	public final static String ATTRIBUTE_badge = "badge";
	public final static String ATTRIBUTE_categoryid = "categoryid";
	public final static String ATTRIBUTE_projectid = "projectid";
	public final static String ATTRIBUTE_rank = "rank";
	public final static String COLUMN_IS_CLOSE = "isclose";
	
	public final static String ATTRIBUTE_projecttitle = "projecttitle";
	public final static String ATTRIBUTE_categoryname = "categoryname";

	private static final long serialVersionUID = 1L;

	/**
	 * flag, ishavetag, badge, categoryid, projectid, rank and isclose are declared with DEFAULT 0.
	 * The matching ALTER statements in getUpgradeTableSql declare the same default, so added
	 * columns behave like those in a new table.
	 */
	public static String getCreateTableSql() {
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
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_ishavetag)
				+ String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_badge)
				+ String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_categoryid)
				+ String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_projectid)
				+ String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_rank)
				+ String.format(",%s TEXT", ATTRIBUTE_projecttitle)
				+ String.format(",%s TEXT", ATTRIBUTE_categoryname)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_CLOSE)
				+ ")";
		return sql;
	}

	/**
	 * Every branch that matches runs, its steps joined by ';'. oldVersion 20 yields ishavetag and
	 * every later column, and 74 or higher yields null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		// Starts empty so each branch can append with +=. The order of the branches fixes the
		// order of the statements, oldest threshold first.
		String sql = "";
		if (oldVersion < 18) {
			sql += String.format("ALTER TABLE %s ADD %s VARCHAR(20);", TABLE_NAME,
					COLUMN_formatidstr);
		}
		if (oldVersion < 35) {
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",
					TABLE_NAME, COLUMN_ishavetag);
		}
		if (oldVersion < 39) {
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",
					TABLE_NAME, ATTRIBUTE_badge);
		}
		// With oldVersion 40 the three branches above are skipped and output starts here. That
		// gives six statements: categoryid, projectid, rank, projecttitle, categoryname, then
		// isclose.
		if (oldVersion < 73) {
			// This branch alters the request table. It joins five ALTER
			// statements into one string, each ending in ';'.
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",
					TABLE_NAME, ATTRIBUTE_categoryid);
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",
					TABLE_NAME, ATTRIBUTE_projectid);
			sql += String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;",
					TABLE_NAME, ATTRIBUTE_rank);
			sql += String.format("ALTER TABLE %s ADD %s TEXT;", TABLE_NAME,
					ATTRIBUTE_projecttitle);
			sql += String.format("ALTER TABLE %s ADD %s TEXT;", TABLE_NAME,
					ATTRIBUTE_categoryname);
		}
		// oldVersion 73 reaches only this branch, so the result is the single isclose statement
		// with its trailing ';'.
		if(oldVersion < 74){
			sql+=String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0;", TABLE_NAME,
					COLUMN_IS_CLOSE);
		}
		// When several branches ran, the string holds several ';'-terminated statements, so
		// whatever executes it has to handle more than one statement.
		return sql.length() == 0 ? null : sql;
	}

	private long id;

	private String addtime;

	private String finishdate;

	private String replydate;

	private String lasttime;

	private String title;

	private String content;

	private String mediastr;

	private int state;

	private int client;

	/**
	 * Keyed by RequestUserRole.getValue(). Each list holds that role's users in the order addUsers
	 * received them. Being final, the map object is never replaced; only its contents change,
	 * through addUsers, clearUsers or the map returned by getUsers().
	 */
	private final HashMap<Integer, List<RequestUserInfoImpl>> users = new HashMap<Integer, List<RequestUserInfoImpl>>();

	/**
	 * alertUsers and tags start as empty lists, so their getters return non-null until a setter
	 * stores null.
	 */
	private List<RequestAlertUserInfoImpl> alertUsers = new ArrayList<RequestAlertUserInfoImpl>();

	private List<RequestTagInfoImpl> tags = new ArrayList<RequestTagInfoImpl>();

	private String readUpdateTime;

	private String alerttext;

	private int alertflag;

	private String statetext;

	private String formatidstr;

	private int newTipCount;
	
	/**
	 * Public fields named like the ATTRIBUTE_ columns and ishavetag are read and written directly.
	 * projectInfos and tagInfos have no column in the table.
	 */
	public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<>();
	
	public String categoryname;
	
	public String projectid;
	
	public String projecttitle;
	
	public int categoryid;
	
	public int rank;
	
	public int ishavetag;
	
	public List<TagInfo> tagInfos = new ArrayList<>();

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	public long getId() {
		return id;
	}

	/**
	 * Public field named like the badge column; it has no accessor.
	 */
	public int badge;
	
	public void setId(long id) {
		this.id = id;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addtime) {
		this.addtime = addtime;
	}

	public String getFinishDate() {
		return finishdate;
	}

	public void setFinishDate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}

	public String getLastTime() {
		return lasttime;
	}

	public void setLastTime(String lasttime) {
		this.lasttime = lasttime;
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

	public void setMediaStr(String mediastr) {
		this.mediastr = mediastr;
	}

	/**
	 * Files each non-null user under the role value its status maps to, creating that role's list
	 * on first use. For example, two users whose statuses map to the same role end up in one list
	 * in input order. A user for whom valueOf yields null is dropped. Duplicates are not removed,
	 * so passing the same list twice stores each user twice. The argument must not be null, or the
	 * for-each loop throws NullPointerException.
	 */
	public void addUsers(List<RequestUserInfoImpl> requestUsers) {
		for (RequestUserInfoImpl requestUser : requestUsers) {
			if (requestUser == null) {
				continue;
			}

			RequestUserRole userRole = RequestUserRole.valueOf(requestUser
					.getUserStatus());
			if (userRole == null) {
				continue;
			}

			if (users == null) {
				continue;
			}

			if (!users.containsKey(userRole.getValue())) {
				users.put(userRole.getValue(),
						new ArrayList<RequestUserInfoImpl>());
			}

			users.get(userRole.getValue()).add(requestUser);
		}
	}

	/**
	 * Returns null, not an empty list, for a role with no users added since creation or since the
	 * last clearUsers.
	 */
	public List<RequestUserInfoImpl> getUsers(int userRole) {
		return users.get(userRole);
	}

	public void clearUsers() {
		users.clear();
	}

	/**
	 * Returns the live map itself, so changes made through it affect this object directly.
	 */
	public HashMap<Integer, List<RequestUserInfoImpl>> getUsers() {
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
	
	/**
	 * Public fields with no column in the table, set and read directly.
	 */
	public int projectcount;
	
	public int isclose;
	
	public int maxHighLevelUserId;
	
	public int maxGradeLevelUserId;
}
