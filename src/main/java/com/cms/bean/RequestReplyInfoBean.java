/*
 * Carries one reply to a request together with its tip totals, attachments, display fields and two
 * separate comment lists, and maps it onto a RequestReplyInfoImpl model through convertTo. The
 * conversion copies the scalar fields one by one. When Util.isNullOrEmpty judges the reply's own
 * refContent to be empty, it puts the system-generated text in its place. Neither comment list,
 * the atts list nor the username, avatar and sex fields reach the model.
 */
package com.cms.bean;

import com.cms.common.Util;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.xmpp.packet.model.RequestCommentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestReplyInfoBean implements Serializable {
	/**
	 * These constant values match the public field names username, avatar and sex; this class does
	 * not read them.
	 */
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	/**
	 * Public tip totals, which convertTo copies straight into the model's fields.
	 */
	public int gratuitymoney;
	public int gratuitynumber;
	/**
	 * convertTo reads this field directly rather than through getAgreement.
	 */
	private int agreement;
	private int id;
	private long requestid;
	private int userid;
	private String content;
	private String refcontent;
	private String replytime;
	private int istop;
	private String attids;
	private int globalno;
	private String refids;
	private int baseid;
	private String updatetime;
	private int isdel;
	/**
	 * Holds packet-model comments and has no setter. getComments hands out the live list, so
	 * changes a caller makes to it show up in this bean.
	 */
	private List<RequestCommentInfo> comments = new ArrayList<RequestCommentInfo>();
	private String departname;
	private String rolename;
	private int client;
	private String systemcontents;//系统自动生成的文字内容
	/**
	 * A second list of comment beans, separate from comments and not kept in step with it; its
	 * getter and setter names expose it as the requestcomment property.
	 */
	private List<RequestCommentInfoBean> comment = new ArrayList<RequestCommentInfoBean>();//追问答复
	private List<AttBean> atts = new ArrayList<AttBean>();
	/**
	 * Public display fields that can be set directly or through their setters.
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

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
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

	public int getGlobalNo() {
		return globalno;
	}

	public void setGlobalNo(int globalno) {
		this.globalno = globalno;
	}

	public String getRefIds() {
		return refids;
	}

	public void setRefIds(String refids) {
		this.refids = refids;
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

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public List<RequestCommentInfo> getComments() {
		return comments;
	}

	/**
	 * Appends without a null or duplicate check, so the same comment added twice appears twice.
	 */
	public void addComment(RequestCommentInfo comment) {
		this.comments.add(comment);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
	
	public String getSystemcontents() {
		return systemcontents;
	}

	public void setSystemcontents(String systemcontents) {
		this.systemcontents = systemcontents;
	}

	public List<RequestCommentInfoBean> getRequestcomment() {
		return comment;
	}

	public void setRequestcomment(List<RequestCommentInfoBean> comment) {
		this.comment = comment;
	}
	
	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getRolename() {
		return rolename;
	}

	public List<AttBean> getAtts() {
		return this.atts;
	}

	public void setAtts(List<AttBean> atts) {
		this.atts = atts;
	}

	public int getGratuitymoney() {
		return gratuitymoney;
	}

	public void setGratuitymoney(int gratuitymoney) {
		this.gratuitymoney = gratuitymoney;
	}

	public int getGratuitynumber() {
		return gratuitynumber;
	}

	public void setGratuitynumber(int gratuitynumber) {
		this.gratuitynumber = gratuitynumber;
	}

	public int getAgreement() {
		return agreement;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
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

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	/**
	 * Builds a fresh model on each call and leaves the bean unchanged.
	 */
	public RequestReplyInfoImpl convertTo(long taskId) {
		RequestReplyInfoImpl to = new RequestReplyInfoImpl();
		to.setId(getId());
		to.setRequestId(getRequestId());
		to.setUserId(getUserId());
		to.setContent(getContent());
		to.setRefContent(getRefContent());
		// The order of steps matters here. refContent is copied first and is then overwritten with
		// systemcontents when Util.isNullOrEmpty returns true for it, so the model gets the bean's
		// own refContent when present and the system text otherwise.
		if (Util.isNullOrEmpty(getRefContent())) {
			to.setRefContent(getSystemcontents());
		}
		to.setReplyTime(getReplyTime());
		to.setIsTop(getIsTop());
		to.setAttIds(getAttIds());
		to.setGlobalNo(getGlobalNo());
		to.setRefIds(getRefIds());
		to.setBaseId(getBaseId());
		to.setUpdateTime(getUpdateTime());
		to.setClient(getClient());
		to.setDepartName(getDepartname());
		to.setRoleName(getRolename());
		to.setIsDel(getIsDel());
		// The tip and agreement values are assigned to the model's fields directly, not through
		// setters.
		to.gratuitymoney = getGratuitymoney();
        to.gratuitynumber = getGratuitynumber();
        to.agreement = agreement;
		return to;
	}

}
