/*
 * Models a row of the taskTemporaryReply table, whose columns match taskreply minus roleName and
 * departName. Constants name the columns, getCreateTableSql joins them into one CREATE statement,
 * and getUpgradeTableSql returns that statement, a batch of four ALTERs, or null. Further fields
 * hold display data: author name and avatar, comment count, attachments, a base reply, comments
 * and referenced replies. Unlike TaskReplyInfoImpl, equals and hashCode are not overridden, so two
 * instances with the same replyId remain distinct in collections.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskTemporaryReplyInfoImpl implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "taskTemporaryReply";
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
	/**
	 * Like directno below, this deprecated constant still becomes a column in getCreateTableSql,
	 * though no field stores its value.
	 */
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
	public static final String COLUMN_gratuitymoney = "gratuitymoney";
	public static final String COLUMN_gratuitynumber = "gratuitynumber";
	public static final String COLUMN_agreement = "agreement";
	public static final String COLUMN_isenshrined = "isenshrined";

	private int replyId;
	private int userid;
	private long taskid;
	private String content;
	private String refcontent;
	private String replytime;
	private int istop;
	private String attids;
	private int client;
	private int commentCount;
	private String avator;
	private String username;
	private String tousers;
	private String refids;
	private int baseid;
	private String updatetime;
	private int globalno;
	private int isDelete;
	/**
	 * Lists start empty, so their getters return non-null lists unless a setter stores null.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	private TaskTemporaryReplyInfoImpl baseReply;
	/**
	 * Comments use the non-temporary TaskCommentInfoImpl type, while the base and referenced
	 * replies use this temporary type.
	 */
	private List<TaskCommentInfoImpl> comments = new ArrayList<TaskCommentInfoImpl>();
	private List<TaskTemporaryReplyInfoImpl> refReplies = new ArrayList<TaskTemporaryReplyInfoImpl>();

	/**
	 * Emits "CREATE TABLE taskTemporaryReply (replyid INTEGER PRIMARY KEY,userid INTEGER,..." with
	 * the same column types as taskreply, ending with the four columns that getUpgradeTableSql
	 * adds to older tables.
	 */
	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("CREATE TABLE %s (", TABLE_NAME));
		builder.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_REPLY_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_USER_ID));
		builder.append(String.format(",%s INTEGER", COLUMN_TASK_ID));
		builder.append(String.format(",%s TEXT", COLUMN_CONTENT));
		builder.append(String.format(",%s TEXT", COLUMN_REF_CONTENT));
		builder.append(String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP));
		builder.append(String.format(",%s TEXT", COLUMN_ATT_IDS));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_TO_USER));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_DIRECT_NO));
		builder.append(String.format(",%s text", COLUMN_REF_IDS));
		builder.append(String.format(",%s INTEGER", COLUMN_MEDIA_ID));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID));
		builder.append(String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME));
		builder.append(String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DEL));
		builder.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
		builder.append(String.format(",%s INTEGER", COLUMN_gratuitymoney));
		builder.append(String.format(",%s INTEGER", COLUMN_gratuitynumber));
		builder.append(String.format(",%s INTEGER", COLUMN_agreement));
		builder.append(String.format(",%s INTEGER", COLUMN_isenshrined));
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * newVersion is checked first: below 2, the full CREATE statement is returned whatever
	 * oldVersion is. Otherwise an oldVersion below 63 yields four ALTERs, and anything else yields
	 * null. Example: old 1, new 1 gives CREATE; old 60, new 64 gives the four ALTERs; old 63, new
	 * 64 gives null. Each branch returns at once, so at most one contributes.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (newVersion < 2) {
			return getCreateTableSql();
		}
		// One threshold covers all four columns, so an older table gets gratuitymoney,
		// gratuitynumber, agreement and isenshrined together in a single semicolon-separated
		// string.
		if (oldVersion < 63) {
			return "ALTER TABLE " + TABLE_NAME + " "
					+ "ADD " + COLUMN_gratuitymoney + " INTEGER;"
					+"ALTER TABLE "+ TABLE_NAME + " "
					+ "ADD " + COLUMN_gratuitynumber + " INTEGER;"
					+"ALTER TABLE "+ TABLE_NAME + " "
					+ "ADD " + COLUMN_agreement + " INTEGER;"
					+"ALTER TABLE "+ TABLE_NAME + " "
					+ "ADD " + COLUMN_isenshrined + " INTEGER;";
		}
		return null;
	}
	
	public int getReplyId() {
		return replyId;
	}

	/**
	 * The argument named id sets replyId, the primary-key column value.
	 */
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
	
	/**
	 * The argument refid is stored in refids, the text of the refids column.
	 */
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
	
	/**
	 * commentCount, like the author name and avatar, has no column in the CREATE statement.
	 */
	public int getCommentCount() {
		return this.commentCount;
	}
	
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	public TaskTemporaryReplyInfoImpl getBaseReply() {
		return this.baseReply;
	}
	
	public void setBaseReply(TaskTemporaryReplyInfoImpl baseReply) {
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
	
	public List<TaskTemporaryReplyInfoImpl> getRefReplies() {
		return this.refReplies;
	}
	
	public void setRefReplies(List<TaskTemporaryReplyInfoImpl> refReplies) {
		this.refReplies = refReplies;
	}
}
