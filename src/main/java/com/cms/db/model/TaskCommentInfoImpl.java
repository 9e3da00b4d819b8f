/*
 * Maps the taskcomment table, one comment per row tied to a reply id and a user, with time,
 * content, update time, delete flag, attachment ids and client. The class is marked @Deprecated,
 * so the compiler warns wherever it is used. getCreateTableSql builds the schema from the column
 * constants, getUpgradeTableSql reports no changes for any version, and the other members are
 * accessors, including display-only fields for the user name, avatar and loaded attachments.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 任务评论
 */
@Deprecated
public class TaskCommentInfoImpl implements Serializable
{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "taskcomment";

	// 回复Id
	public static final String COLUMN_REPLY_ID = "replyid";

	/**
	 * The primary key column; replyid links each comment to a reply.
	 */
	public static final String COLUMN_ID = "id";
	// 用户Id
	public static final String COLUMN_USER_ID = "userid";
	// 任务回复或评论日期
	public static final String COLUMN_COMMENT_TIME = "commenttime";
	// 评论内容
	public static final String COLUMN_COMMENT_CONTENT = "commentcontent";
	// 更新日期
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	// 是否已删除
	public static final String COLUMN_IS_DEL = "isdel";
	/**
	 * Column holding the attachment ids as text, separate from the attachments list of loaded
	 * objects.
	 */
	public static final String COLUMN_ATT_IDS = "attachmentids";
	public static final String COLUMN_CLIENT = "client";

	public static String getCreateTableSql()
	{
		String sql = null;
		// id is the INTEGER PRIMARY KEY; updatetime, isdel and client are marked NULL, and no
		// column has a default.
		sql = String.format("CREATE TABLE %s (", TABLE_NAME) +
				String.format("%s INTEGER PRIMARY KEY", COLUMN_ID) +
				String.format(",%s INTEGER", COLUMN_REPLY_ID) + 
				String.format(",%s INTEGER", COLUMN_USER_ID) + 
				String.format(",%s VARCHAR(20)", COLUMN_COMMENT_TIME) +
				String.format(",%s TEXT", COLUMN_COMMENT_CONTENT) + 
				String.format(",%s VARCHAR(20) NULL", COLUMN_UPDATE_TIME) + 
				String.format(",%s INTEGER NULL", COLUMN_IS_DEL) +
				String.format(",%s text", COLUMN_ATT_IDS) +
				String.format(",%s INTEGER NULL", COLUMN_CLIENT) +
				")";

		return sql;
	}


	public static String getUpgradeTableSql(int oldVersion, int newVersion)
	{
		// Null for every version pair, so existing tables keep the layout from getCreateTableSql.
		return null;
	}


	/** id */
	private int id;
	
	/** 回复Id */
	private int replyid;

	/** 用户Id */
	private int userid;

	/** 任务回复或评论日期 */
	private String commenttime;

	/** 评论内容 */
	private String commentcontent;

	/** 更新日期 */
	private String updatetime;

	/** 是否已删除 */
	private int isdel;

	/** 来源 */
	private int client;
	
	/** 附件id */
	private String attachmentids;

	// ///////////////////O.R.M///////////////////
	/** 用户名 */
	private String userName;
	/** 用户头像 */
	private String avatar;
	/** 附件资源集合 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	/* ID */
	public int getId()
	{
		return id;
	}

	/* ID */
	public void setId(int id)
	{
		this.id = id;
	}

	/* 回复Id */
	public int getReplyId()
	{
		return replyid;
	}

	/* 回复Id */
	public void setReplyId(int replyId)
	{
		this.replyid = replyId;
	}

	/* 用户Id */
	public int getUserId()
	{
		return userid;
	}

	/* 用户Id */
	public void setUserId(int userId)
	{
		this.userid = userId;
	}

	/* 评论内容 */
	public String getCommentContent()
	{
		return commentcontent;
	}

	/* 评论内容 */
	public void setCommentContent(String commentContent)
	{
		this.commentcontent = commentContent;
	}

	/* 任务回复或评论日期 */
	public String getCommentTime()
	{
		return commenttime;
	}

	/* 任务回复或评论日期 */
	public void setCommentTime(String commentTime)
	{
		this.commenttime = commentTime;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public String getUpdateTime()
	{
		return updatetime;
	}

	public void setUpdateTime(String updateTime)
	{
		this.updatetime = updateTime;
	}

	public int getIsDel()
	{
		return isdel;
	}

	public void setIsDel(int isDel)
	{
		this.isdel = isDel;
	}

	/* 来源 */
	public int getClient()
	{
		return client;
	}

	/* 来源 */
	public void setClient(int client)
	{
		this.client = client;
	}

	public String getAttachmentids()
	{
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids)
	{
		this.attachmentids = attachmentids;
	}

	/**
	 * Returns the list created at construction, an empty ArrayList, unless setAttachments replaced
	 * it, possibly with null.
	 */
	public List<Attachment> getAttachments()
	{
		return attachments;
	}


	/**
	 * Replaces the list reference rather than copying into it, so the caller's list is shared with
	 * this object afterwards.
	 */
	public void setAttachments(List<Attachment> attachments)
	{
		this.attachments = attachments;
	}
}
