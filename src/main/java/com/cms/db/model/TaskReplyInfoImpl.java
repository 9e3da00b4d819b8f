/*
 * Models one reply row of the taskreply table. String constants name the table and its columns,
 * getCreateTableSql assembles the CREATE statement from them, and getUpgradeTableSql gives ALTER
 * statements that add the columns older schema versions lack. Each instance also carries display
 * data with no column in that statement, such as the author's name and avatar, loaded attachments,
 * comments, referenced replies and a base reply. Equality and hashing rest only on replyId, so
 * instances match in sets and lists by id alone.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TaskReplyInfoImpl implements Serializable {
	
	/**
	 * Fixed at 1, so a serialized stream is still read when fields have been added or dropped;
	 * fields absent from the stream are left at their Java defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These constants feed both getCreateTableSql and getUpgradeTableSql, so changing a value
	 * alters the SQL both methods produce, but not any table that already exists.
	 */
	public static final String TABLE_NAME = "taskreply";
	public static final String COLUMN_REPLY_ID = "replyid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_TASK_ID = "taskid";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_REF_CONTENT = "refcontent";
	public static final String COLUMN_REPLY_TIME = "replytime";
	public static final String COLUMN_IS_TOP = "istop";
	public static final String COLUMN_ATT_IDS = "attids";
	public static final String COLUMN_TO_USER = "touser";
	public static final String COLUMN_GLOBAL_NO = "globalno";
	public static final String COLUMN_REF_IDS = "refids";
	@Deprecated
	public static final String COLUMN_MEDIA_ID = "mediaid";
	public static final String COLUMN_BASE_ID = "baseid";
	@Deprecated
	public static final String COLUMN_DIRECT_NO = "directno";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	/**
	 * The column is named deleted, while the field that holds its value is isDelete.
	 */
	public static final String COLUMN_IS_DEL = "deleted";
	public static final String COLUMN_CLIENT = "client";
	/**
	 * These four keep their mixed-case spelling, and the string values go verbatim into both the
	 * CREATE and the ALTER statements.
	 */
	public static final String COLUMN_roleName = "roleName";
	public static final String COLUMN_departName = "departName";
	public static final String COLUMN_gratuitymoney = "gratuitymoney";
	public static final String COLUMN_gratuitynumber = "gratuitynumber";
	public static final String COLUMN_agreement = "agreement";
	public static final String COLUMN_isenshrined = "isenshrined";

	private int replyId;
	private int userid;
	/**
	 * Held as a long, though the taskid column is declared INTEGER.
	 */
	private long taskid;
	private String content;
	private String refcontent;
	/**
	 * Kept as text to match the VARCHAR(20) replytime column.
	 */
	private String replytime;
	private int istop;
	private String attids;
	private int client;
	private int commentCount;
	private int shouldTopDisplay;
	private int shouldTopTitleDisplay;
	private String avator;
	private String username;
	private String tousers;
	private String refids;
	private int baseid;
	private String updatetime;
	private int globalno;
	private int isDelete;
	private int isShowRedDot;
	/**
	 * Starts as an empty list, so getAttachments returns a non-null list unless setAttachments is
	 * given null; comments and refReplies below work the same way.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * A second reply object of this same type, kept apart from the int baseid column value.
	 */
	private TaskReplyInfoImpl baseReply;
	private List<TaskCommentInfoImpl> comments = new ArrayList<TaskCommentInfoImpl>();
	private List<TaskReplyInfoImpl> refReplies = new ArrayList<TaskReplyInfoImpl>();
	private boolean isEmpty;
	private int sex;
	private String roleName; //角色
	private String departName; //部门
	private String userStateName; //用户在线状态
	/**
	 * The public fields from here on are read and written directly, without accessors; among them
	 * only gratuitymoney, gratuitynumber and agreement have a column in the CREATE statement.
	 */
	public int taskCreateUserId;
	public int gratuitymoney;
	public int gratuitynumber;
	public int isComment;
	public String toUserAvator;
	public int headerId;
	public String toUserName;
	public int agreement;
	private int isenshrined;
	public TaskCommentInfoImpl commentInfoImpl;

	/**
	 * Appends one fragment per column, every fragment after the first led by a comma, giving text
	 * that starts "CREATE TABLE taskreply (replyid INTEGER PRIMARY KEY,userid INTEGER,taskid
	 * INTEGER,..." and closes with a single parenthesis. The last six columns listed here are the
	 * ones getUpgradeTableSql adds to older tables.
	 */
	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		// replyid is the INTEGER PRIMARY KEY, so each row needs a distinct value.
		builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_REPLY_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_TASK_ID));
		builder.append(String.format(",%s TEXT", COLUMN_CONTENT));
		builder.append(String.format(",%s TEXT", COLUMN_REF_CONTENT));
		builder.append(String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME));
		// istop and several columns below default to 0 when an insert leaves them out.
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP));
		builder.append(String.format(",%s TEXT", COLUMN_ATT_IDS));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_TO_USER));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO));
		// The deprecated directno constant here, like mediaid two lines down, still produces a
		// column, although no field of this class stores either value.
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_DIRECT_NO));
		builder.append(String.format(",%s text", COLUMN_REF_IDS));
		builder.append(String.format(",%s INTEGER", COLUMN_MEDIA_ID));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID));
		builder.append(String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DEL));
		// client is declared NULL explicitly, while most other columns carry no constraint.
		builder.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
		builder.append(String.format(",%s TEXT", COLUMN_roleName));
		builder.append(String.format(",%s TEXT", COLUMN_departName));
		builder.append(String.format(",%s INTEGER", COLUMN_gratuitymoney));
		builder.append(String.format(",%s INTEGER", COLUMN_gratuitynumber));
		builder.append(String.format(",%s INTEGER", COLUMN_agreement));
		builder.append(String.format(",%s INTEGER", COLUMN_isenshrined));
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * Returns ALTER statements for upgrading from oldVersion, or null when none apply. newVersion
	 * is not consulted. Each call returns the text of every branch that applies, and a branch may
	 * hold several statements separated by semicolons.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		// Text builds up through independent if blocks rather than an else-if chain, so a low
		// oldVersion collects several branches in this fixed order. Example: oldVersion 40 gives
		// isenshrined, roleName, departName, gratuitymoney, gratuitynumber, agreement, six ALTERs
		// in all; oldVersion 50 gives isenshrined plus the three ALTERs of the below-54 branch;
		// oldVersion 60 gives isenshrined alone.
		String sql = "";
		if (oldVersion < 62) {
			sql += "ALTER TABLE " + TABLE_NAME + " "
					+ "ADD " + COLUMN_isenshrined + " INTEGER;";
		}
		// This branch is tested after the below-62 one, so its ALTERs follow the isenshrined one
		// in the output even though its threshold is lower.
		if (oldVersion < 48) {
			sql += "ALTER TABLE " + TABLE_NAME + " "
					+ "ADD " + COLUMN_roleName + " TEXT;"
					+ "ALTER TABLE " + TABLE_NAME + " "
					+ "ADD " + COLUMN_departName + " TEXT;";
		}
		// gratuitymoney, gratuitynumber and agreement are added together under one threshold, so a
		// table below version 54 receives all three at once.
		if (oldVersion <  54) {
			sql += "ALTER TABLE " + TABLE_NAME + " "
					+ "ADD " + COLUMN_gratuitymoney + " INTEGER;"
					+"ALTER TABLE "+ TABLE_NAME + " "
					+ "ADD " + COLUMN_gratuitynumber + " INTEGER;"
					+"ALTER TABLE "+ TABLE_NAME + " "
					+ "ADD " + COLUMN_agreement + " INTEGER;";
		}
		// Null only when oldVersion is 62 or higher.
		return sql.length() == 0 ? null : sql;
	}

	public int getIsenshrined() {
		return isenshrined;
	}

	public void setIsenshrined(int isenshrined) {
		this.isenshrined = isenshrined;
	}
	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int id) {
		this.replyId = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}
	
	public long getTaskId() {
		return taskid;
	}
	
	public void setTaskId(long taskid) {
		this.taskid = taskid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRefContent() {
		return refcontent;
	}

	public void setRefContent(String refcontent) {
		this.refcontent = refcontent;
	}

	public String getReplyTime() {
		return replytime;
	}

	public void setReplyTime(String replytime) {
		this.replytime = replytime;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int istop) {
		this.istop = istop;
	}
	
	public String getAttIds() {
		return attids;
	}
	
	public void setAttIds(String attids) {
		this.attids = attids;
	}
	
	public String getToUsers() {
		return tousers;
	}
	
	public void setToUsers(String tousers) {
		this.tousers = tousers;
	}
	
	public int getGlobalNo() {
		return globalno;
	}
	
	public void setGlobalNo(int globalno) {
		this.globalno = globalno;
	}
	
	public String getRefIds() {
		return refids;
	}
	
	public void setRefIds(String refid) {
		this.refids = refid;
	}
	
	public int getBaseId() {
		return baseid;
	}
	
	public void setBaseId(int baseid) {
		this.baseid = baseid;
	}
	
	public String getUpdateTime() {
		return updatetime;
	}
	
	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public int getIsDelete() {
		return isDelete;
	}
	
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	
	public String getUserName() {
		return this.username;
	}
	
	public void setUserName(String username) {
		this.username = username;
	}
	
	public String getAvator() {
		return this.avator;
	}
	
	public void setAvator(String avator) {
		this.avator = avator;
	}
	
	public int getCommentCount() {
		return this.commentCount;
	}
	
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	public TaskReplyInfoImpl getBaseReply() {
		return this.baseReply;
	}
	
	public void setBaseReply(TaskReplyInfoImpl baseReply) {
		this.baseReply = baseReply;
	}
	
	public List<Attachment> getAttachments() {
		return this.attachments;
	}
	
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	
	public int getClient() {
		return this.client;
	}
	
	public void setClient(int client) {
		this.client = client;
	}
	public List<TaskCommentInfoImpl> getComments() {
		return this.comments;
	}
	
	public void setComments(List<TaskCommentInfoImpl> comments) {
		this.comments = comments;
	}
	
	public List<TaskReplyInfoImpl> getRefReplies() {
		return this.refReplies;
	}
	
	public void setRefReplies(List<TaskReplyInfoImpl> refReplies) {
		this.refReplies = refReplies;
	}

	public int getShouldTopDisplay() {
		return shouldTopDisplay;
	}

	public void setShouldTopDisplay(int shouldTopDisplay) {
		this.shouldTopDisplay = shouldTopDisplay;
	}

	public int getShouldTopTitleDisplay() {
		return shouldTopTitleDisplay;
	}

	public void setShouldTopTitleDisplay(int shouldTopTitleDisplay) {
		this.shouldTopTitleDisplay = shouldTopTitleDisplay;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIsShowRedDot() {
		return isShowRedDot;
	}

	public void setIsShowRedDot(int isShowRedDot) {
		this.isShowRedDot = isShowRedDot;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getUserStateName() {
		return userStateName;
	}

	public void setUserStateName(String userStateName) {
		this.userStateName = userStateName;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * Any other TaskReplyInfoImpl, including a subclass instance, counts as equal when replyId
	 * matches, whatever its content, so instances whose replyId is still the default 0 all compare
	 * equal. Any other object falls through to Object.equals, which tests identity and so returns
	 * false here.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TaskReplyInfoImpl) {
			TaskReplyInfoImpl temp = (TaskReplyInfoImpl) o;
			return temp.getReplyId() == getReplyId();
		}
		return super.equals(o);
	}

	/**
	 * Returns replyId itself, so objects that equals treats as equal share a hash code.
	 */
	@Override
	public int hashCode() {
		return getReplyId();
	}
}
