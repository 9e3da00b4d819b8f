/*
 * Describes one contact of a request and renders it as a self-closing requestuser element. Request
 * id, user id, status, the must-reply and read flags, sort and client are written as attributes
 * only when above zero. They are followed by username and avatar when not null, and by sex when
 * above zero.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 请示联系人对象
 */
public class RequestUserInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestuser";
	public static final String ELEMENT_head_NAME = "requestdepartheaduser";

	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_USER_STATUS = "userstatus";
	public static final String ATTRIBUTE_IS_MUST_REPLY = "ismustreply";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	private long requestid;
	private int userid;
	private int userstatus;
	private int ismustreply;
	private int sort;
	private int isread;
	/**
	 * Defaults to 3, so the client attribute is present unless set to zero or below.
	 */
	private int client = 3;

	/**
	 * Public fields are written by callers and read directly by toXML.
	 */
	public String username;
	public String avatar;
	public int sex;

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


	public int getUserStatus() {
		return userstatus;
	}

	public void setUserStatus(int userstatus) {
		this.userstatus = userstatus;
	}

	public int getIsMustReply() {
		return ismustreply;
	}

	public void setIsMustReply(int ismustreply) {
		this.ismustreply = ismustreply;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUEST_ID, requestid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		// A status or flag of 0 is dropped, so a receiver sees the same output for 0 and for never
		// set; for example, userstatus 0 with isread 1 yields only the isread attribute of the
		// two.
		if (userstatus > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_STATUS, userstatus);
		if (ismustreply > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_MUST_REPLY, ismustreply);
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if (sort > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);

		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);

		// The element has no children, and its attributes follow the order of the checks above.
		sb.append("/>");
		return sb.toString();
	}
}
