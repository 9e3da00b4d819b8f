/*
 * Carries a comment on a request reply, with its attachment id string, an attachment list and
 * copied user display fields. convertTo builds a RequestCommentInfoImpl model from it and takes
 * the reply id from its argument.
 */
package com.cms.bean;

import com.cms.db.model.RequestCommentInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestCommentInfoBean implements Serializable {
	/**
	 * These constants equal the names of the public fields username, avatar and sex; nothing in
	 * this class reads them.
	 */
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	private int id;
	private int replyid;
	private int userid;
	private String commentcontent;
	private String commenttime;
	private int isdel;
	private String updatetime;
	private int client;
	private String attIds;
	/**
	 * Starts as an empty list, so getAtts returns a usable list unless setAtts is given null.
	 */
	private List<AttBean> atts = new ArrayList<AttBean>();
	/**
	 * These three display fields are public, so they can be assigned directly as well as through
	 * their setters.
	 */
	public String username;//冗余字段
	public String avatar;//冗余字段
	public int sex;//冗余字段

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

	/**
	 * The accessors named Attachmentids read and write the attIds field.
	 */
	public String getAttachmentids() {
		return attIds;
	}

	public void setAttachmentids(String attIds) {
		this.attIds = attIds;
	}

	public List<AttBean> getAtts() {
		return this.atts;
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
	 * Copies every scalar field except replyid, which comes from the argument: a bean holding
	 * reply id 5 converted with convertTo(9) yields a model with reply id 9. The atts list and the
	 * username, avatar and sex fields are not carried over to the model.
	 */
	public RequestCommentInfoImpl convertTo(int replyId) {
		RequestCommentInfoImpl to = new RequestCommentInfoImpl();
		to.setCommentContent(getCommentContent());
		to.setCommentTime(getCommentTime());
		to.setId(getId());
		to.setReplyId(replyId);
		to.setUserId(getUserId());
		to.setUpdateTime(getUpdateTime());
		to.setIsDel(getIsDel());
		to.setClient(getClient());
		to.setAttids(getAttachmentids());
		return to;
	}

}
