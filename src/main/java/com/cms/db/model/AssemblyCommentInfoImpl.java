/*
 * Maps a comment on a request reply, stored in the assemblycomment table, to a Serializable
 * object. The object also carries the commenter's name and avatar and the comment's attachments.
 * getCreateTableSql builds the table with id as the primary key, and getUpgradeTableSql leaves the
 * table unchanged. Attachments appear twice: as the attids text stored in the table, and as the
 * attachments list of Attachment objects held only in memory. This class does not derive one from
 * the other.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

// Proposition of the reply
public class AssemblyCommentInfoImpl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "assemblycomment";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_REPLY_ID = "replyid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_COMMENT_TIME = "commenttime";
    public static final String COLUMN_COMMENT_CONTENT = "commentcontent";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_IS_DEL = "isdel";
    public static final String COLUMN_ATT_IDS = "attids";
    public static final String COLUMN_CLIENT = "client";

    /**
     * updatetime, isdel and client are declared NULL, so a row may leave them unset.
     * commentcontent and attids are TEXT with no declared length.
     */
    public static String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CREATE TABLE %s (", TABLE_NAME));
        sb.append(String.format("%s INTEGER PRIMARY KEY", COLUMN_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_REPLY_ID));
        sb.append(String.format(",%s INTEGER", COLUMN_USER_ID));
        sb.append(String.format(",%s VARCHAR(20)", COLUMN_COMMENT_TIME));
        sb.append(String.format(",%s TEXT", COLUMN_COMMENT_CONTENT));
        sb.append(String.format(",%s VARCHAR(20) NULL", COLUMN_UPDATE_TIME));
        sb.append(String.format(",%s INTEGER NULL", COLUMN_IS_DEL));
        sb.append(String.format(",%s TEXT", COLUMN_ATT_IDS));
        sb.append(String.format(",%s INTEGER NULL", COLUMN_CLIENT));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns null for every pair of versions, so the table is never altered.
     */
    public static String getUpgradeTableSql(int from, int to) {
        return null;
    }
  
    /**
     * Reviews of the id 
     */
    private int id;
    /**
     * Toast  review of the id 
     */
    private int replyid;
    /**
     * The id of the user
     */
    private int userid;
    /**
     * Time of review
     */
    private String commenttime;
    /**
     * Content commentary
     */
    private String commentcontent;
    /**
     *The id attachment release 
     */
    private String attids;
    /**
     * Updating time 
     */
    private String updatetime;
    /**
     *  Deleted or not  0，1
     */
    private int isdel;
    /**
     * client
     */
    private int client;

    /**
     * user name
     */
    private String userName;

    /**
     *  Head shot
     */
    private String avatar;

    /**
     * Has no initializer, so getAttachments returns null until setAttachments is called. The field
     * has no column in the table.
     */
    private List<Attachment> attachments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * replyid is an int, unlike the long request ids in AssemblyAlertUserInfoImpl and
     * AssemblyAttachmentInfoImpl.
     */
    public int getReplyId() {
		return replyid;
	}

	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}

	public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getCommentContent() {
        return commentcontent;
    }

    public void setCommentContent(String commentcontent) {
        this.commentcontent = commentcontent;
    }

    public String getCommentTime() {
        return commenttime;
    }

    public void setCommentTime(String commenttime) {
        this.commenttime = commenttime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * The field note gives isdel as 0 or 1, but the setter accepts any int without a check.
	 */
	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * attids is kept as the single string stored in the column; this class does not parse it.
	 */
	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
