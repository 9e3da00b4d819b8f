/*
 * Models one reply to a responsive record and builds the SQL that creates and upgrades its
 * resreply table. Only fields with a COLUMN_ constant are in that table. The user name, avatar,
 * attachments, comment list, base reply and several other fields have no column there. Replies
 * compare equal by replyId, and hashCode returns that same id, so sets and map keys treat replies
 * with one id as the same object.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponsiveReplyInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "resreply";
	public static final String COLUMN_REPLY_ID = "replyid";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_RESPONSIVE_ID = "responsiveid";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_SYSTEMCONTENTS = "systemcontents";
	public static final String COLUMN_ATT_IDS = "attids";
	public static final String COLUMN_GLOBAL_NO = "globalno";
	public static final String COLUMN_CREATE_TIME = "createtime";
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_IS_DEL = "deleted";
	public static final String COLUMN_rolename = "rolename";
	public static final String COLUMN_departname = "departname";
	public static final String COLUMN_CLIENT = "client";
	
	/**
	 * Concatenates one clause per column. globalno and deleted default to 0 when an insert omits
	 * them, and client is declared nullable.
	 */
	public static String getCreateTableSql() {
		String createTableSql = String.format("CREATE TABLE %s (", TABLE_NAME)
				+String.format("%s INTEGER PRIMARY KEY", COLUMN_REPLY_ID)
				+String.format(",%s INTEGER", COLUMN_USER_ID)
				+String.format(",%s INTEGER", COLUMN_RESPONSIVE_ID)
				+String.format(",%s TEXT", COLUMN_CONTENT)
				+String.format(",%s TEXT", COLUMN_SYSTEMCONTENTS)
				+String.format(",%s TEXT", COLUMN_ATT_IDS)
				+String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)
				+String.format(",%s VARCHAR(20)", COLUMN_CREATE_TIME)
				+String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
				+String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_DEL)
				+String.format(",%s TEXT", COLUMN_rolename)
				+String.format(",%s TEXT", COLUMN_departname)
				+String.format(",%s INTEGER NULL", COLUMN_CLIENT)
				+")";
		return createTableSql;
	}
	/**
	 * Below version 61 it returns two ALTER statements, joined by ';', that add rolename and
	 * departname. For example, 60 yields both statements, while 61 or higher yields null.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		if (oldVersion < 61) {
			return "ALTER TABLE " + TABLE_NAME
					+ " ADD "+ COLUMN_rolename+" text"
					+ ";"+"ALTER TABLE " + TABLE_NAME
					+ " ADD "+ COLUMN_departname+" text"
					+ ";";
		}else{
			return null;
		}
	}
	
	/**
	 * replyId is the table's INTEGER PRIMARY KEY and the only input to equals and hashCode.
	 */
	private int replyId;
	private int userid;
	private String userStateName;
	private long responsiveid;
	private String avator;
	private String content;
	private String systemcontents;
	private int istop;//置顶标识
	private String tousers;
	private String attids;
	/**
	 * attachments and comments start as empty lists, so their getters return an empty list until a
	 * setter replaces it. The setters store whatever list they are given.
	 */
	private List<Attachment> attachments=new ArrayList<Attachment>();	 
	private int globalno;
	private String refids;
	private int baseid;
	private String createtime;
	private String updatetime;
	private int isDelete;
	private String username;
	private ResponsiveReplyInfoImpl baseReply;
	private int commentCount;	
	private int client;
	private boolean isEmpty;
	private String roleName;
	private String departName;
	private int sex;
	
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
	public long getResponsiveid() {
		return responsiveid;
	}
	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSystemcontents() {
		return systemcontents;
	}
	public void setSystemcontents(String systemcontents) {
		this.systemcontents = systemcontents;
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
	/**
	 * Falls back to updatetime when createtime is null, so a reply loaded without a creation time
	 * still reports a time.
	 */
	public String getCreatetime() {
		if(createtime!=null){
		    return this.createtime;
		}else{
			return this.updatetime;
		}
	}
	public void setCreatetime(String createTime) {
		this.createtime = createTime;
	}
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}
	
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String userName) {
		this.username = userName;
	}
	 
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
 
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public ResponsiveReplyInfoImpl getBaseReply() {
		return baseReply;
	}
	public void setBaseReply(ResponsiveReplyInfoImpl baseReply) {
		this.baseReply = baseReply;
	}
	public List<Attachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	 
	public List<ResponsiveCommentInfoImpl> getComments() {
		return comments;
	}
	public void setComments(List<ResponsiveCommentInfoImpl> comments) {
		this.comments = comments;
	}
	
	
	private List<ResponsiveCommentInfoImpl> comments=new ArrayList<ResponsiveCommentInfoImpl>();
	
	 
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two replies with the same replyId are equal whatever their other fields hold. Any other
		// kind of object falls back to Object identity.
		if(o instanceof ResponsiveReplyInfoImpl){
			return ((ResponsiveReplyInfoImpl)o).getReplyId()==this.getReplyId();
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		// Returns replyId, so replies that are equal share a hash code and equals and hashCode
		// stay consistent.
		return replyId;
	}
	public boolean isEmpty() {
		return isEmpty;
	}
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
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
	public void setUserStateName(String userState) {
		this.userStateName = userState;
	}

	 
}
