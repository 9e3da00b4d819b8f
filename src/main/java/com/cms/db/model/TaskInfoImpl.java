/*
 * Holds one task as an in-memory model and describes the "tasks" table that stores it. Scalar
 * fields mirror the table's columns, whose names are the COLUMN_ and ATTRIBUTE_ constants. Lists
 * hold related users, tags, project details, report and restart models, which have no columns in
 * that table. Users are grouped in a map by role, and the removeUser overloads drop a role once
 * its list becomes empty. getCreateTableSql builds the full current schema and getUpgradeTableSql
 * the ALTER steps that bring an older table to the same columns, so the two must change together.
 */
package com.cms.db.model;

import com.cms.activity.WorkTaskAutoRestartActivity;
import com.cms.adapter.ReportModel;
import com.cms.common.Util;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TaskInfoImpl implements Serializable,Cloneable {
	/**
	 * Pins the serialization identity. Without it the JVM derives one from the class shape, and
	 * any field change would stop older serialized tasks from being read.
	 */
	private static final long serialVersionUID = -3131110128054077301L;
	/**
	 * Used by both SQL builders, so renaming it changes both the created and the altered table.
	 */
	public static final String TABLE_NAME = "tasks";
	public static final String COLUMN_TASK_ID = "taskid";
	public final static String COLUMN_ADD_TIME = "addtime";
	public final static String COLUMN_IS_CLOSE = "isclose";
	public final static String COLUMN_IS_DIRECT = "isdirect";
	public final static String COLUMN_LAST_TIME = "lasttime";
	public final static String COLUMN_TITLE = "title";
	public final static String COLUMN_CONTENT = "content";
	public final static String COLUMN_MEDIASTR = "mediastr";
	public final static String COLUMN_STATE = "state";
	public final static String COLUMN_CLIENT = "client";
	public final static String COLUMN_FLAG = "flag";
	public final static String COLUMN_ALERT_TEXT = "alerttext";
	public final static String COLUMN_STATE_TEXT = "statetext";
	public final static String COLUMN_formatidstr = "formatidstr";
	public final static String COLUMN_istop = "istop";
	public final static String COLUMN_ishavetag = "ishavetag";
	public final static String COLUMN_taskdivisiondeemcompleted = "taskdivisiondeemcompleted";
	/**
	 * The ATTRIBUTE_ names are real columns too: both SQL builders add them in the same way as the
	 * COLUMN_ names.
	 */
	public final static String ATTRIBUTE_badge = "badge";
	public final static String ATTRIBUTE_important = "important";
	public final static String ATTRIBUTE_summary = "summary";
	public final static String ATTRIBUTE_categoryid = "categoryid";
	public final static String ATTRIBUTE_projectid = "projectid";
	public final static String ATTRIBUTE_rank = "rank";
	public final static String ATTRIBUTE_projecttitle = "projecttitle";
	public final static String ATTRIBUTE_categoryname = "categoryname";

	/**
	 * Mirrors the rank column, which defaults to 0 in the table.
	 */
	public int rank;
	private long taskId;
	private String formatidstr;
	private String addtime;
	private int isclose;
	private int isdirect;
	public int taskdivisiondeemcompleted;

	private String lasttime;
	private String title;
	private String content;
	private String mediastr;
	private String alerttext;
	private String statetext;
	private int state;
	private int client;
	private int important;
	private String summary;
	private int alertflag;
	public int categoryid;
	/**
	 * Kept as a String even though the projectid column is created as INTEGER DEFAULT 0.
	 */
	public String projectid;
	
	
	public String projecttitle;
	public String categoryname;
	
	/**
	 * No column in the table built here holds this value, nor finishdate, replydate or
	 * newTipCount.
	 */
	private String readUpdateTime;
	/**
	 * Starts as an empty list, but the setter replaces the reference and can store null.
	 */
	private ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	/**
	 * Returns the live list, so a caller's edits change this task directly.
	 */
	public ArrayList<TaskProjectInfo> getProjectInfos() {
		return projectInfos;
	}

	public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
		this.projectInfos = projectInfos;
	}

	private String finishdate;
	private String replydate;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addtime) {
		this.addtime = addtime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getFinishdate() {
		return finishdate;
	}

	public void setFinishdate(String finishdate) {
		this.finishdate = finishdate;
	}

	public String getReplydate() {
		return replydate;
	}

	public void setReplydate(String replydate) {
		this.replydate = replydate;
	}
	/**
	 * Neither of these two counters has a column in the tasks table.
	 */
	public int taskfinishhaveatt;
	public int taskfinishwordnumber;
	public List<TaskTagInfoImpl> getTags() {
		return tags;
	}

	public void setTags(List<TaskTagInfoImpl> tags) {
		this.tags = tags;
	}

	/**
	 * Declared after its accessors; it starts empty and setTags swaps in the caller's list.
	 */
	private List<TaskTagInfoImpl> tags = new ArrayList<TaskTagInfoImpl>();
	public int getIsClose() {
		return isclose;
	}

	public void setIsClose(int isclose) {
		this.isclose = isclose;
	}

	public int getIsDirect() {
		return isdirect;
	}

	public void setIsDirect(int isdirect) {
		this.isdirect = isdirect;
	}

	public String getLastTime() {
		return lasttime;
	}

	public void setLastTime(String lasttime) {
		this.lasttime = lasttime;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Final, so the map itself is never replaced; only its entries change. A role key appears only
	 * once a user with that role is added or a list is put for it.
	 */
	private final Map<TaskUserRole, List<TaskUserInfoImpl>> users = new HashMap<TaskUserRole, List<TaskUserInfoImpl>>();

	public Map<TaskUserRole, List<TaskUserInfoImpl>> getUsers() {
		return users;
	}

	/**
	 * Returns null, not an empty list, for a role with no entry, including a role whose last user
	 * was removed.
	 */
	public List<TaskUserInfoImpl> getUsers(TaskUserRole userRole) {
		return users.get(userRole);
	}

	/**
	 * Adds users one at a time so each lands under the role derived from its own status; the
	 * argument must not be null.
	 */
	public void addUsers(List<TaskUserInfoImpl> users) {
		for (TaskUserInfoImpl user : users) {
			addUser(user);
		}
	}

	public void addUser(final TaskUserInfoImpl user) {
		// The role comes from the user's status through TaskUserRole.valueOf, so two users with
		// different statuses end up in different lists.
		TaskUserRole role = TaskUserRole.valueOf(user.getUserStatus());
		// The list for a role is created lazily, on the first user with that role.
		if (!this.users.containsKey(role)) {
			this.users.put(role, new ArrayList<TaskUserInfoImpl>());
		}
		// There is no duplicate check: adding the same user twice stores it twice, and removeUser
		// later removes every copy with that id.
		this.users.get(role).add(user);
	}

	/**
	 * Looks only in the list for this user's role, matching by user id. A user with the same id
	 * filed under another role stays.
	 */
	public void removeUser(TaskUserInfoImpl user) {
		TaskUserRole role = TaskUserRole.valueOf(user.getUserStatus());

		if (this.users.containsKey(role)) {
			List<TaskUserInfoImpl> list = this.users.get(role);

			// Holds the list's monitor while it scans and deletes, so other code locking the same
			// list cannot interleave.
			synchronized (list) {
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).getUserId() == user.getUserId()) {
						list.remove(i);
						// Stepping back keeps the index on the element that shifted into the freed
						// slot. For example, removing id 5 from [5, 7, 5]: i=0 matches, giving [7,
						// 5] with len 2; i returns to 0 and sees 7; i=1 matches, giving [7] with
						// len 1, and the loop ends.
						i--;
						len--;
					}
				}

				// Dropping the emptied role means getUsers(role) then returns null and getUsers()
				// no longer lists the role.
				if (list.size() == 0) {
					this.users.remove(role);
				}
			}
		}
	}

	/**
	 * Removes the id from every role, unlike the overload above, which searches only one role.
	 */
	public void removeUser(int userId) {
		Iterator<Entry<TaskUserRole, List<TaskUserInfoImpl>>> it = users.entrySet().iterator();
		while (it.hasNext()) {
			Entry<TaskUserRole, List<TaskUserInfoImpl>> entry = it.next();
			List<TaskUserInfoImpl> list = entry.getValue();
			synchronized (list) {
				for (int i = 0, len = list.size(); i < len; i++) {
					if (list.get(i).getUserId() == userId) {
						list.remove(i);
						i--;
						len--;
					}
				}
				if (list.size() == 0) {
					// remove through the iterator to keep the iteration valid
					it.remove();
				}
			}
		}

	}

	/**
	 * Stores the caller's list itself under the role and replaces any existing list. Later edits
	 * to that list show up here, and an empty list stays as an entry.
	 */
	public void addUsers(TaskUserRole userRole, List<TaskUserInfoImpl> users) {
		this.users.put(userRole, users);
	}

	public void clearUser() {
		users.clear();
	}

	/**
	 * Drops the whole list for one role; getUsers(userRole) then returns null.
	 */
	public void clearUser(TaskUserRole userRole) {
		users.remove(userRole);
	}

	private TaskTypeInfoImpl taskType = null;

	public TaskTypeInfoImpl getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskTypeInfoImpl taskType) {
		this.taskType = taskType;
	}

	/**
	 * Starts at 0 for every new instance.
	 */
	private int newTipCount = 0;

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

	/**
	 * Starts empty; the setter replaces the reference rather than copying entries.
	 */
	private List<TaskAlertUserInfoImpl> taskAlertUserInfoImpls = new ArrayList<TaskAlertUserInfoImpl>();

	public List<TaskAlertUserInfoImpl> getTaskAlertUserInfos() {
		return taskAlertUserInfoImpls;
	}

	public void setTaskAlertUserInfos(List<TaskAlertUserInfoImpl> taskAlertUserInfos) {
		this.taskAlertUserInfoImpls = taskAlertUserInfos;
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

	public ArrayList<ReportModel> getReportModels() {
		return reportModels;
	}

	public void setReportModels(ArrayList<ReportModel> reportModels) {
		this.reportModels = reportModels;
	}

	public ArrayList<WorkTaskAutoRestartActivity.RestartModel> getAutoRestartModels() {
		return autoRestartModels;
	}

	public void setAutoRestartModels(ArrayList<WorkTaskAutoRestartActivity.RestartModel> autoRestartModels) {
		this.autoRestartModels = autoRestartModels;
	}

	/**
	 * ishavetag and istop mirror columns that default to 0. mycompletionrate, isscheduleremind and
	 * projectcount have no column in the table built here.
	 */
	public int ishavetag;
	public int istop;
	public int mycompletionrate;
	public int badge;
	public int isscheduleremind;
	public int projectcount;
	/**
	 * Public, and also reachable through getAutoRestartModels and setAutoRestartModels, so both
	 * paths share one list.
	 */
	public ArrayList<WorkTaskAutoRestartActivity.RestartModel> autoRestartModels = new ArrayList<WorkTaskAutoRestartActivity.RestartModel>();
	public ArrayList<ReportModel> reportModels = new ArrayList<ReportModel>();

	/**
	 * A separate list from tags; nothing in this class links the two.
	 */
	public List<TagInfo> tagInfos = new ArrayList<TagInfo>();
	/**
	 * Returns one step for each bound that exceeds oldVerion, joined by ';'. For example, version
	 * 16 yields formatidstr and every later column, and version 40 important, summary and the
	 * five columns of 72. Returns null from version 72 on. newVerion is not read.
	 */
	public static String getUpgradeTableSql(int oldVerion, int newVerion) {
		// Starts empty so the final length check can tell whether any step was added.
		String upgradeSql = "";
		// Each bound uses a strict less-than, so an oldVerion equal to a bound skips that step.
		// For example, 30 skips istop but still adds ishavetag and every later column.
		if (oldVerion < 17) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_formatidstr
					+ " VARCHAR(20);";
		}
		if (oldVerion < 30) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_istop
					+ " INTEGER DEFAULT 0;";
		}
		if (oldVerion < 35) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_ishavetag
					+ " INTEGER DEFAULT 0;";
		}
		if (oldVerion < 38) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_taskdivisiondeemcompleted
					+ " INTEGER DEFAULT 0"+";";
		}
		if (oldVerion < 39) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_badge
					+ " INTEGER DEFAULT 0"+";";
		}
		if (oldVerion < 46) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_important
					+ " INTEGER DEFAULT 0"+";";
		}
		if (oldVerion < 51) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_summary
					+ " TEXT"+";";
		}
		// All five columns for this bound are added together, with the same types that
		// getCreateTableSql gives them.
		if (oldVerion < 72) {
			upgradeSql += "ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_categoryid
					+ " INTEGER DEFAULT 0;";
			upgradeSql +="ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_projectid
					+ " INTEGER DEFAULT 0;";
			upgradeSql +="ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_rank
					+ " INTEGER DEFAULT 0;";
			upgradeSql +="ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_projecttitle
					+ " TEXT"+";";
			upgradeSql +="ALTER TABLE " + TABLE_NAME + " ADD " + ATTRIBUTE_categoryname
					+ " TEXT"+";";
		}
		// Gives null rather than an empty string when oldVerion is past every bound.
		return upgradeSql.length() == 0 ? null : upgradeSql;
	}

	/**
	 * Lists every column, including each one getUpgradeTableSql adds, with the same types, so a
	 * fresh table matches an upgraded one. The result reads "CREATE TABLE tasks (taskid INTEGER
	 * PRIMARY KEY,addtime VARCHAR(20),…)".
	 */
	public static String getCreateTableSql() {
		String createSql = String.format("CREATE TABLE %s (", TABLE_NAME);
		// The first column has no leading comma; every later fragment starts with one, which keeps
		// the list well formed.
		createSql += String.format("%s INTEGER PRIMARY KEY", COLUMN_TASK_ID);
		createSql += String.format(",%s VARCHAR(20)", COLUMN_ADD_TIME);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_CLOSE);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DIRECT);
		createSql += String.format(",%s VARCHAR(20)", COLUMN_LAST_TIME);
		createSql += String.format(",%s TEXT", COLUMN_TITLE);
		createSql += String.format(",%s TEXT", COLUMN_CONTENT);
		createSql += String.format(",%s TEXT", COLUMN_MEDIASTR);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_STATE);
		// client is the only column here declared NULL rather than given a default.
		createSql += String.format(",%s INTEGER NULL", COLUMN_CLIENT);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_FLAG);
		createSql += String.format(",%s TEXT", COLUMN_ALERT_TEXT);
		createSql += String.format(",%s TEXT", COLUMN_STATE_TEXT);
		createSql += String.format(",%s VARCHAR(20)", COLUMN_formatidstr);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_istop);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_ishavetag);
		createSql += String.format(",%s INTEGER DEFAULT 0", COLUMN_taskdivisiondeemcompleted);
		createSql += String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_badge);
		createSql += String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_important);
		createSql += String.format(",%s TEXT", ATTRIBUTE_summary);
		createSql += String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_categoryid);
		createSql += String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_projectid);
		createSql += String.format(",%s INTEGER DEFAULT 0", ATTRIBUTE_rank);
		createSql += String.format(",%s TEXT", ATTRIBUTE_projecttitle);
		createSql += String.format(",%s TEXT", ATTRIBUTE_categoryname);
		createSql += ")";
		return createSql;
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}
	/**
	 * Copies through Util.deepCopy instead of super.clone, so this body itself never throws
	 * CloneNotSupportedException. Any exception from the copy is printed and null is returned, so
	 * callers must check for null.
	 */
	@Override
	public TaskInfoImpl clone() throws CloneNotSupportedException {
		TaskInfoImpl taskInfoImpl = null;
		try {
			taskInfoImpl = Util.deepCopy(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  taskInfoImpl;
	}
}
