/*
 * Defines the "assemblyreply" table and holds one reply. Besides the stored columns it has display
 * data with no column, such as user name, avatar, role, department, state and red-dot flags. It
 * also links to a base reply, referenced replies, comments and attachments, which are set from
 * outside. equals and hashCode use only id, so two instances with the same id act as one in
 * collections.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

public class AssemblyReplyInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "assemblyreply";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "userid";
	/**
	 * The request link column is named "procedureid" in both reply tables, matching the
	 * procedureid field, unlike the "requestid" naming of the media and tag tables.
	 */
	public static final String COLUMN_REQUEST_ID = "procedureid";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_REF_CONTENT = "refcontent";
	public static final String COLUMN_REPLY_TIME = "replytime";
	public static final String COLUMN_IS_TOP = "istop";
	public static final String COLUMN_ATTIDS = "attids";
	public static final String COLUMN_GLOBAL_NO = "globalno";
	public static final String COLUMN_REF_IDS = "refids";
	/**
	 * @Deprecated
	 */
	@Deprecated
	public static final String COLUMN_MEDIA_ID = "mediaid";
	public static final String COLUMN_BASE_ID = "baseid";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_CLIENT = "client";

	public static String getCreateTableSql() {
		// The deprecated mediaid column is still created, though this class has no field for it.
		// istop, globalno and baseid default to 0 when an insert omits them.
		String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+ String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
				+ String.format(",%s INTEGER", COLUMN_USER_ID)
				+ String.format(",%s INTEGER", COLUMN_REQUEST_ID)
				+ String.format(",%s TEXT", COLUMN_CONTENT)
				+ String.format(",%s TEXT", COLUMN_REF_CONTENT)
				+ String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)
				+ String.format(",%s TEXT", COLUMN_ATTIDS)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)
				+ String.format(",%s TEXT", COLUMN_REF_IDS)
				+ String.format(",%s INTEGER", COLUMN_MEDIA_ID)
				+ String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID)
				+ String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
				+ String.format(",%s INTEGER NULL", COLUMN_CLIENT) + ")";
		return sql;
	}

	/**
	 * Returns null for every version pair. The subclass inherits this, so neither reply table has
	 * a migration.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		return sql;
	}

	private int id;
	/**
	 * 回复人的id
	 */
	private int userid;
	/**
	 * A long, so it can hold the long request ids of AssemblyInfoImpl.
	 */
	private long procedureid;
	private String replytime;
	private String content;
	private int istop;
	/**
	 * attids and refids are stored as plain strings. Nothing in this class turns them into the
	 * attachments or refReplies lists; those are set separately.
	 */
	private String attids;
	private int globalno;
	private String refids;
	private int baseid;
	private String updatetime;
	private int client;

	private String username;
	public String avatar;

	/**
	 * The base reply, commentCount, avatar and headerId are public, so they can change without
	 * going through a setter.
	 */
	public AssemblyReplyInfoImpl baseReplyInfoImpl;
	public int commentCount;
	private String refcontent;
	private List<Attachment> attachments;
	private List<AssemblyCommentInfoImpl> comments;
	private List<AssemblyReplyInfoImpl> refReplies;
	private int shouldTopDisplay;//是否应该显示图钉
	private int shouldTopTitleDisplay;//是否显示置顶标题
	public int headerId;
	private int sex;
	private int isShowRedDot;
	private String roleName;
	private String departName;
	private String userStateName;
	/**
	 * Defaults to false until setEmpty is called.
	 */
	private boolean isEmpty;

	public List<AssemblyCommentInfoImpl> getComments() {
		return comments;
	}

	public void setComments(List<AssemblyCommentInfoImpl> comments) {
		this.comments = comments;
	}

	public List<AssemblyReplyInfoImpl> getRefReplies() {
		return refReplies;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setRefReplies(List<AssemblyReplyInfoImpl> refReplies) {
		this.refReplies = refReplies;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getProcedureid() {
		return procedureid;
	}

	public void setProcedureid(long procedureid) {
		this.procedureid = procedureid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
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

	public void setRefContent(String refContent) {
		this.refcontent = refContent;
	}

	public String getReplyTime() {
		return replytime;
	}

	public void setReplyTime(String replyTime) {
		this.replytime = replyTime;
	}

	public int getIsTop() {
		return istop;
	}

	public void setIsTop(int isTop) {
		this.istop = isTop;
	}

	public String getAttIds() {
		return attids;
	}

	public void setAttIds(String attIds) {
		this.attids = attIds;
	}

	public int getGlobalNo() {
		return globalno;
	}

	public void setGlobalNo(int globalNo) {
		this.globalno = globalNo;
	}

	public String getRefIds() {
		return refids;
	}

	public void setRefIds(String refIds) {
		this.refids = refIds;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public AssemblyReplyInfoImpl getBaseReplyInfoImpl() {
		return baseReplyInfoImpl;
	}

	public void setBaseReplyInfoImpl(AssemblyReplyInfoImpl baseReplyInfoImpl) {
		this.baseReplyInfoImpl = baseReplyInfoImpl;
	}

	public int getClient() {
		return client;
	}

	/**
	 * @return the attachments
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setClient(int client) {
		this.client = client;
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
	 * Any AssemblyReplyInfoImpl, subclasses included, equals this one when the ids match; content
	 * is ignored. For example, two replies with id 5 but different text are equal, as is an
	 * AssemblyOtherReplyInfoImpl with id 5. Other objects go to Object.equals and compare unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AssemblyReplyInfoImpl) {
			return ((AssemblyReplyInfoImpl) o).getId() == this.getId();
		}
		return super.equals(o);
	}

	/**
	 * Matches equals by returning the id. Changing the id of an instance already in a HashSet or
	 * HashMap key leaves it unreachable there.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
