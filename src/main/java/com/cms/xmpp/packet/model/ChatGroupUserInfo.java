/*
 * Holds one group member and turns it into a self-closing groupuser element through toXML. Numbers
 * are written only when greater than zero and strings only when not null. The public maxid field
 * is set directly and goes through the same rule.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One member of a chat group.
 */
public class ChatGroupUserInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "groupuser";
	public static final String ATTRIBUTE_GROUPID = "groupid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_REALNAME = "realname";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_GROUPUSERIDS = "groupuserids";
	public static final String ATTRIBUTE_MAXID = "maxid";

	private int groupid;
	private int userId;
	/**
	 * The field is named username, but toXML writes it under the "realname" attribute, matching
	 * ATTRIBUTE_REALNAME. The getter and setter keep the field's name.
	 */
	private String username;
	private String avatar;
	private int sex;
	/**
	 * This has only a setter here. It reaches the output only through toXML, as the groupuserids
	 * attribute.
	 */
	private String groupuserids;
	/**
	 * maxid is public with no accessors and is assigned directly. A value of 0 or less is left out
	 * of the XML.
	 */
	public int maxid;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public void setGroupuserids(String groupuserids) {
		this.groupuserids = groupuserids;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (groupid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPID, groupid);
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userId);
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REALNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		if (groupuserids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPUSERIDS, groupuserids);
		if (maxid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXID, maxid);
		sb.append("/>");
		return sb.toString();
	}
}
