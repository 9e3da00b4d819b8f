/*
 * Carries a comment on a seek-help reply, with an attachment id string and an attachment list. It
 * builds a SeekHelpCommentInfoImpl model from itself, and the caller supplies the model's reply
 * id.
 */
package com.cms.bean;

import com.cms.db.model.SeekHelpCommentInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is set through plain setters with no validation, and the only non-zero default is
 * the client code.
 */
public class SeekHelpCommentInfoBean implements Serializable {
	/** 标识 */
	private int id;
	/** 回复主键 */
	private int replyid;
	/** 评论者id */
	private int userid;
	/** 评论内容 */
	private String commentcontent;
	/** 发表时间 */
	private String commenttime;
	/** 是否删除，0：未删除；1：已删除 */
	private int isdel;
	/** 修改时间 */
	private String updatetime;
	/** 【IOS用传】终端类型：0:other; 1:pc; 2:android; 3:ios; 4:wp  */
	private int client = 3;
	/** 评论附件id，可为空,至多四个，用逗号分隔，例如（“163，164，165，166”） */
	private String attachmentids;
	/** 评论附件列表，可为空 */
	private List<AttBean> atts = new ArrayList<AttBean>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Returns 3 for a bean whose setClient was never called, because of the field initializer.
	 */
	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Any string is stored and returned unchanged, including null.
	 */
	public String getAttachmentids() {
		return attachmentids;
	}

	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}

	/**
	 * Returns the live list, which starts empty, so changes a caller makes to it affect this bean.
	 */
	public List<AttBean> getAtts() {
		return atts;
	}

	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
	}

	/**
	 * Copies every scalar field except the reply id, which is taken from the argument. The atts list is not copied; only the attachmentids string
	 * reaches the model.
	 */
	public SeekHelpCommentInfoImpl convertTo(int replyId) {
		SeekHelpCommentInfoImpl to = new SeekHelpCommentInfoImpl();
		to.setCommentContent(getCommentContent());
		to.setCommentTime(getCommentTime());
		to.setId(getId());
		// The argument wins over the stored replyid: a bean holding 4 converted with convertTo(12)
		// gives a model with reply id 12.
		to.setReplyId(replyId);
		to.setUserId(getUserId());
		to.setUpdateTime(getUpdateTime());
		to.setIsDel(getIsDel());
		// A bean that never had setClient called passes 3 to the model.
		to.setClient(getClient());
		to.setAttachmentIds(getAttachmentids());
		return to;
	}

}
