/*
 * Holds the last message of one conversation together with the sender's and receiver's names,
 * avatars and sex, and turns it into a self-closing history element through toXML. Numeric values
 * are written only when greater than zero and strings only when not null. The display fields are
 * public and assigned directly, and they are written after the message fields.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The last message of one conversation.
 */
public class ChatLastHistoryInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "history";
	/**
	 * ELEMENT_NAMES is not used by toXML in this class, which always writes the single element
	 * name.
	 */
	public static final String ELEMENT_NAMES = "histories";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_FROM = "from";
	public static final String ATTRIBUTE_TO = "to";
	public static final String ATTRIBUTE_GROUPID = "groupid";
	public static final String ATTRIBUTE_MSG = "msg";
	public static final String ATTRIBUTE_SENDTIME = "sendtime";
	public static final String ATTRIBUTE_RECEIVE = "receive";
	public static final String ATTRIBUTE_REALNAME = "realname";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_TOREALNAME = "torealname";
	public static final String ATTRIBUTE_TOAVATAR = "toavatar";
	public static final String ATTRIBUTE_TOSEX = "tosex";

	/**
	 * The message id is a long, so the "> 0" test is made on a long value.
	 */
	private long id;
	private int from;
	private int to;
	private int groupid;
	private String msg;
	private String sendTime;
	/**
	 * The field isReaded is written under the "receive" attribute, and only when it is greater
	 * than zero. A value of 0 therefore sends no receive attribute at all.
	 */
	private int isReaded;
	/**
	 * These public display fields have no accessors. realname, avatar and sex describe the from
	 * side, and the to-prefixed fields describe the to side, judging by which attribute each one
	 * is written under.
	 */
	public String realname;
	public String avatar;
	public int sex;
	public String torealname;
	public String toavatar;
	public int tosex;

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

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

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
		if (groupid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPID, groupid);
		if (msg != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MSG, msg);
		if (sendTime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SENDTIME, sendTime);
		if (isReaded > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RECEIVE, isReaded);
		if (realname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REALNAME, realname);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		if (torealname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOREALNAME, torealname);
		if (toavatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOAVATAR, toavatar);
		if (tosex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOSEX, tosex);
		sb.append("/>");
		return sb.toString();
	}
}
