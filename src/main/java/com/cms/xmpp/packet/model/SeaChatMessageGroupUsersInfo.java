/*
 * Represents the member list of one group. Flags and counters are attributes on the outer
 * messagegroupusers element, and each member's XML is nested inside it. toXML writes the outer
 * attributes first, then either closes the tag at once or wraps the member elements.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员基本信息对象
 * 
 */
public class SeaChatMessageGroupUsersInfo extends BaseModel {

	public static final String ELEMENT_NAME = "messagegroupusers";

	public static final String ATTRIBUTE_isdel = "isdel";
	public static final String ATTRIBUTE_isadd = "isadd";
	/**
	 * The rowid field is written under the attribute name "rownum".
	 */
	public static final String ATTRIBUTE_rowid = "rownum";
	public static final String ATTRIBUTE_messagegroupid = "messagegroupid";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_userids = "userids";
	public static final String ATTRIBUTE_nums = "nums";
	public static final String ATTRIBUTE_maxid = "maxid";
	/**
	 * The constructor replaces this with a fresh list, so toXML can call size() without a null
	 * check on any instance built through it.
	 */
	public List<SeaChatMessageGroupUserInfo> chatMsggus = null;

	public SeaChatMessageGroupUsersInfo() {
		super();
		chatMsggus = new ArrayList<SeaChatMessageGroupUserInfo>();
	}
	/**
	 * 群人id
	 */
	public String userids;
	/**
	 * 群人id
	 */
	public int userid = 0;

	/*****
	 * 成员数量
	 */
	public int nums = -1;

	public int isdel;

	public int isadd;

	/*****
	 * 群成员表中最大id
	 */
	public int maxid = -1;

	/*****
	 * 行号
	 */
	public int rowid = -1;

	public int messagegroupid;

	public List<SeaChatMessageGroupUserInfo> getChatMsgGroupUsers() {
		return chatMsggus;
	}

	public void addChatMsgGroupUser(SeaChatMessageGroupUserInfo msggu) {
		this.chatMsggus.add(msggu);
	}

	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));

		if (isdel > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isdel, isdel);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isadd, isadd);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_userid, userid);
		}
		if (userids != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_userids, userids);
		}
		// nums, maxid and rowid start at -1 and are tested with >= 0, so an explicit 0 is written.
		// The fields above, by contrast, vanish at 0. Example: nums=0 emits nums with the value 0,
		// while userid=0 emits nothing.
		if (nums >= 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_nums, nums);
		}
		if (maxid >= 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_maxid, maxid);
		}
		if (rowid >= 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_rowid, rowid);
		}
		if (messagegroupid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupid,
					messagegroupid);
		}

		// Member elements appear in list order. An empty list makes the element self-closing after
		// its attributes.
		if (chatMsggus.size() > 0) {
			xmlBuilder.append(">");
			for (SeaChatMessageGroupUserInfo entry : chatMsggus) {
				xmlBuilder.append(entry.toXML());
			}
			xmlBuilder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xmlBuilder.append("/>");
		}
		return xmlBuilder.toString();
	}
}
