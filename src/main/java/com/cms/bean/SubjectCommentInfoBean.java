/*
 * Holds one comment made under a subject reply, together with the commenter's display name, avatar
 * and sex, the attachment ids as text and a list of attachment beans. convertTo builds a new
 * SubjectCommentInfoImpl from these values and uses its argument as the reply id when this bean
 * has none.
 */
package com.cms.bean;

import com.cms.db.model.SubjectCommentInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectCommentInfoBean implements Serializable{

	private int commentid;
	private int replyid;
	private int userid;
	private String commentcontent;
	private String createdate;
	private int isdel;
	private String updatetime;
	private int client;
	/**
	 * Attachment ids kept as a single string, separate from atts; convertTo passes on only this
	 * string, not the bean list.
	 */
	private String attIds;
	/**
	 * Starts as an empty list, so getAtts returns a usable list until setAtts replaces it.
	 */
	private List<AttBean> atts = new ArrayList<AttBean>();
	private int isnew;
	private int rootid;
	private String username;
	private String avatar;
	private int sex;
	
	public int getCommentid() {
		return commentid;
	}
	public void setCommentid(int commentid) {
		this.commentid = commentid;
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
	/**
	 * The comment time is stored in the createdate field, so getCommentTime and setCommentTime
	 * read and write the creation date.
	 */
	public String getCommentTime() {
		return createdate;
	}
	public void setCommentTime(String commenttime) {
		this.createdate = commenttime;
	}
	public int getIsdelete() {
		return isdel;
	}
	public void setIsdelete(int isdel) {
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
		return attIds;
	}
	public void setAttachmentids(String attIds) {
		this.attIds = attIds;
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
	public List<AttBean> getAtts() {
		return atts;
	}
	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	 /**
	  * Each call returns a new object, copying the id, user, content, dates, delete flag, client,
	  * attachment ids, new flag, root id, name and avatar.
	  */
	 public SubjectCommentInfoImpl convertTo(int replyId) {
		SubjectCommentInfoImpl to = new SubjectCommentInfoImpl();
		to.setId(this.getCommentid());
		// A zero reply id counts as unset, so the caller's value fills it in: with replyid 0 and
		// replyId 57 the result gets 57, and with replyid 12 it keeps 12.
		to.setReplyid(this.getReplyId() != 0 ? this.getReplyId() : replyId);
		to.setUserid(this.getUserId());
		to.setCommentcontent(this.getCommentContent());
		to.setCreatedate(this.getCommentTime());
		to.setIsdel(this.getIsdelete());
		to.setUpdatetime(this.getUpdateTime());
		to.setClient(this.getClient());
		to.setAttids(this.getAttachmentids());
		to.setIsnew(this.getIsnew());
		to.setRootid(this.getRootid());
		to.setUserName(this.getUsername());
		to.setAvatar(this.getAvatar());
		return to;
	}
	
	
}
