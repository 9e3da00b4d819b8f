/*
 * Holds one reply in a meeting discussion, both as a row of the community_meetingreply table and
 * as a display object. getCreateTableSql assembles the table from the COLUMN_ constants, and the
 * matching fields are read and written through plain getters and setters. The remaining fields
 * have no column and are filled in memory: names, avatar, role and department labels, display
 * flags, attachments, nested comments, referenced replies and the base reply. Through
 * baseReplyInfoImpl and refReplies, instances can link to other replies.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * 会议
 */
public class MeetingReplyInfoImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "community_meetingreply";

	/**
	 * Column names for the table. Each is used exactly once in getCreateTableSql, so a new column
	 * needs both a constant here and an append there.
	 */
	public static final String COLUMN_ID = "replyid";
	public static final String COLUMN_createdate = "createdate";
	public static final String COLUMN_BASE_ID = "baseid";
	public static final String COLUMN_conferenceid = "conferenceid";
	public static final String COLUMN_GLOBAL_NO = "globalno";
	public static final String COLUMN_USER_ID = "userid";

	public static final String COLUMN_UPDATE_TIME = "updatetime";
	public static final String COLUMN_REF_IDS = "refids";
	public static final String COLUMN_IS_TOP = "istop";
	public static final String COLUMN_isnew = "isnew";
	public static final String COLUMN_ATTIDS = "attachmentids";
	public static final String COLUMN_FIELD_CONTENT = "content";

	public static final String COLUMN_topformid = "topformid";
	public static final String COLUMN_systemmsg = "systemmsg";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_rootid = "rootid";
	public static final String COLUMN_IS_DEL = "isdel";
	
	/**
	 * Public and also exposed through accessors. Since no field is transient, serializing a reply
	 * also serializes this base reply and anything reachable from it.
	 */
	public MeetingReplyInfoImpl baseReplyInfoImpl;
	private int replyid;
	/**
	 * Held as long, while the conferenceid column is declared INTEGER.
	 */
	private long conferenceid;
	private int userid;
	private String username;
	private String systemmsg;
	private String content;
	private String createdate;
	private String attids;
	public String avatar;
	private String refids;
	private String updatetime;
	private int shouldTopDisplay; // 是否显示置顶 
	private int shouldTopTitleDisplay; //置顶标题是否显示
	private int isShowRedDot; // 是否显示未读
	private String departName; // 部门名称
	private String roleName; // 角色名称
	private String userStateName; // 用户性质
	private List<Attachment> attachments; // 附件
	
	private boolean isEmpty; // 默认未获取到数据
	
	public int headerId;
	

	/**
	 * These fields mirror numeric columns, except sex, which has no column. isnew, istop and isdel
	 * are stored as INTEGER DEFAULT 0 flags, and globalno and baseid also default to 0.
	 */
	private int isnew;
	private int baseid;
	private int globalno;
	private int topformid;
	private int client;
	private int istop;
	private int rootid;
	private int isdel;
	private int sex;
	/**
	 * Has no initializer, so getComments returns null until setComments is called.
	 */
	private List<MeetingCommentInfoImpl>  comments; // 子评论
	public List<MeetingCommentInfoImpl> getComments() {
		return comments;
	}


	public void setComments(List<MeetingCommentInfoImpl> comments) {
		this.comments = comments;
	}

	
	/**
	 * Holds other replies of the same type, so lists can nest. It is null until setRefReplies
	 * runs.
	 */
	private List<MeetingReplyInfoImpl>  refReplies; // 回复
	/**
	 * Public count kept beside comments. Nothing here keeps it equal to the size of the comments
	 * list.
	 */
	public int commentCount;
	
	// 会议相关的表
	public static String getCreateTableSql() {
		   // replyid is the sole primary key. The attachment ids, refids and content are TEXT,
		   // while createdate and updatetime are VARCHAR(20) strings. The statement begins "CREATE
		   // TABLE community_meetingreply (replyid INTEGER PRIMARY KEY,conferenceid INTEGER".
		   StringBuilder sb = new StringBuilder();
	       sb.append(String.format("CREATE TABLE %s (",TABLE_NAME));
	       
	       sb.append(String.format("%s INTEGER PRIMARY KEY",COLUMN_ID));
	       sb.append(String.format(",%s INTEGER",COLUMN_conferenceid));
	       sb.append(String.format(",%s INTEGER",COLUMN_USER_ID));
	       sb.append(String.format(",%s VARCHAR(50)",COLUMN_systemmsg));
	       sb.append(String.format(",%s VARCHAR(20)",COLUMN_createdate));
	       sb.append(String.format(",%s TEXT",COLUMN_ATTIDS));
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMN_GLOBAL_NO));//序号
	       sb.append(String.format(",%s TEXT",COLUMN_REF_IDS)); // 目标ID
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMN_BASE_ID));//根ID
	       sb.append(String.format(",%s INTEGER",COLUMN_topformid));
	       sb.append(String.format(",%s VARCHAR(20)",COLUMN_UPDATE_TIME));//最后修改时间
	       sb.append(String.format(",%s INTEGER NULL",COLUMN_CLIENT));//客户标志
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_TOP));//置顶标志
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMN_isnew));//是否未读
	       sb.append(String.format(",%s INTEGER",COLUMN_rootid));//根id
	       sb.append(String.format(",%s INTEGER DEFAULT 0",COLUMN_IS_DEL));// 是否删除
	       sb.append(String.format(",%s TEXT",COLUMN_FIELD_CONTENT));
	       sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Returns the same object held in the public field, not a copy.
	 */
	public MeetingReplyInfoImpl getBaseReplyInfoImpl() {
		return baseReplyInfoImpl;
	}

	public void setBaseReplyInfoImpl(MeetingReplyInfoImpl baseReplyInfoImpl) {
		this.baseReplyInfoImpl = baseReplyInfoImpl;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public long getConferenceid() {
		return conferenceid;
	}

	public void setConferenceid(long conferenceid) {
		this.conferenceid = conferenceid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getSystemmsg() {
		return systemmsg;
	}

	public void setSystemmsg(String systemmsg) {
		this.systemmsg = systemmsg;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public int getGlobalno() {
		return globalno;
	}

	public void setGlobalno(int globalno) {
		this.globalno = globalno;
	}

	public String getRefids() {
		return refids;
	}

	public void setRefids(String refids) {
		this.refids = refids;
	}

	public int getBaseid() {
		return baseid;
	}

	public void setBaseid(int baseid) {
		this.baseid = baseid;
	}

	public int getTopformid() {
		return topformid;
	}

	public void setTopformid(int topformid) {
		this.topformid = topformid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getRootid() {
		return rootid;
	}

	public void setRootid(int rootid) {
		this.rootid = rootid;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	/**
	 * The isEmpty/setEmpty pair exposes the flag as bean property "empty". Being a boolean field,
	 * it stays false until setEmpty(true) is called.
	 */
	public boolean isEmpty() {
		return isEmpty;
	}


	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}


	public int getHeaderId() {
		return headerId;
	}


	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}


	/**
	 * Returns the stored list itself, which is null until set.
	 */
	public List<MeetingReplyInfoImpl> getRefReplies() {
		return refReplies;
	}


	public void setRefReplies(List<MeetingReplyInfoImpl> refReplies) {
		this.refReplies = refReplies;
	}


	/**
	 * Null until setAttachments runs. It is kept separately from the attids string that goes into
	 * the table.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}


	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
