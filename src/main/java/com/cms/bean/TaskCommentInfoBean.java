/*
 * Holds one comment on a task reply, with the commenter's avatar, name and sex and its attachments
 * both as an id string and as a bean list. convertTo copies the content, times, ids, delete flag,
 * client and attachment id string into a new TaskCommentInfoImpl. It always takes the reply id
 * from its argument.
 */
package com.cms.bean;

import com.cms.db.model.TaskCommentInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复的实体类
 */
public class TaskCommentInfoBean implements Serializable{
	/** id */
	private int id;
	private int userid;
	private String commentcontent;
	private String commenttime;
	private int isdel;
	private String updatetime;

	/**
	 * Starts at 3 unless setClient is called, and convertTo passes this value on, so a bean whose
	 * client is never set converts with client 3.
	 */
	private int client = 3;
	private String attachmentids;
	/**
	 * Starts as an empty list, so getAtts returns a list, not null, until setAtts replaces it.
	 */
	private List<AttBean> atts = new ArrayList<AttBean>();
	private int replyid;
	private String avatar;
	private String username;
	private int sex;
	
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
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	public String getAttachmentids() {
		return attachmentids;
	}
	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
	}
	
	public List<AttBean> getAtts() {
		return atts;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	/**
	 * The bean's own replyid field is ignored: with replyid 5 and argument 9 the impl gets 9.
	 * Avatar, name, sex and the atts list are not carried over.
	 */
	public TaskCommentInfoImpl convertTo(int replyId) {
		TaskCommentInfoImpl to = new TaskCommentInfoImpl();
		to.setCommentContent(this.getCommentContent());
		to.setCommentTime(this.getCommentTime());
		to.setId(this.getId());
		to.setReplyId(replyId);
		to.setUserId(this.getUserId());
		to.setUpdateTime(this.getUpdateTime());
		to.setIsDel(this.getIsDel());
		to.setClient(this.getClient());
		to.setAttachmentids(this.getAttachmentids());
		return to;
	}
}
