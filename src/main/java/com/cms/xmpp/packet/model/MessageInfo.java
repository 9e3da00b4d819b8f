/*
 * Carries one chat message and writes it as a self-closing msg element with an attribute for each
 * field that is set. The message text itself is also an attribute named msg rather than element
 * content.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One chat message of a message history.
 */
public class MessageInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "msg";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_FROM = "from";
	public static final String ATTRIBUTE_TO = "to";
	public static final String ATTRIBUTE_SENDTIME = "sendtime";
	public static final String ATTRIBUTE_MSG = "msg";
	public static final String ATTRIBUTE_GROUPID = "groupid";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	/**
	 * toXML writes the username field under this realname attribute. The class has no separate
	 * username attribute.
	 */
	public static final String ATTRIBUTE_REALNAME = "realname";
	public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * The message id is a long, while the sender, receiver and group ids are ints.
	 */
	private long id;
	private int from;
	private int to;
	private String sendTime;
	private String msg;
	private int groupid;
	private String avatar;
	private String username;
	private int sex;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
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
	 * Numbers are written only above zero and strings only when non-null. For example, from 3, to
	 * 0 and groupid 9 give from and groupid attributes with no to attribute, and sex 0 is left out
	 * in the same way.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (from > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FROM, from);
		if (to > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TO, to);
		if (sendTime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SENDTIME, sendTime);
		if (msg != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MSG, msg);
		if (groupid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPID, groupid);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		// The field name and the attribute name differ here: the value of username goes out as
		// realname.
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REALNAME, username);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		sb.append("/>");
		return sb.toString();
	}
}
