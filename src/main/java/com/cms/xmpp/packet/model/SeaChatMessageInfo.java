/*
 * Holds one chat message, group or ordinary, and renders it as a self-closing message element
 * whose attributes are the fields that are set. Numeric fields appear only above zero, and Strings
 * only when non-null, in the order toXML checks them. The class is Serializable with
 * serialVersionUID 1.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 群消息基本信息对象属性
 * 
 */
public class SeaChatMessageInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "message";
	public static final String ATTRIBUTE_messageid = "messageid"; // 消息ID
	public static final String ATTRIBUTE_senduserid = "senduserid"; // 发出群消息的群成员ID
	public static final String ATTRIBUTE_receiveuserid = "receiveuserid"; // 接收群消息的群成员ID
	public static final String ATTRIBUTE_messagetext = "messagetext"; // 群发消息内容
	public static final String ATTRIBUTE_sendtime = "sendtime"; // 群消息发送时间
	/**
	 * 0 marks an ordinary message and only positive values are written, so an ordinary message
	 * carries no isgroupmsg attribute at all.
	 */
	public static final String ATTRIBUTE_isgroupmsg = "isgroupmsg"; // 1群消息 ，0普通消息
	public static final String ATTRIBUTE_messagetype = "messagetype"; // 消息类型（文本消息，语音消息，视频，图片，）
	public static final String ATTRIBUTE_originid = "originid"; // 语音时长
	public static final String ATTRIBUTE_isrecall = "isrecall"; // 是否撤回
	public static final String ATTRIBUTE_isread = "isread"; // 是否已读
	public static final String ATTRIBUTE_identifyingid = "identifyingid"; // 业务id
	public static final String ATTRIBUTE_avatar = "avatar"; // 头像
	/**
	 * The constant's name speaks of a group name, but its attribute text is "messagename"; toXML
	 * uses it to write the messagename field.
	 */
	public static final String ATTRIBUTE_messagegroupname = "messagename"; // 消息名称
	public static final String ATTRIBUTE_msgcount = "msgcount"; // 未读消息数量
	public static final String ATTRIBUTE_maxmessageid = "maxmessageid";
	public static final String ATTRIBUTE_MsgUserId = "msguserid";
	public static final String ATTRIBUTE_sex = "sex";
	public static final String ATTRIBUTE_remarkname = "remarkname"; // 备注
	public static final String ATTRIBUTE_username = "username"; // 成员姓名
	public static final String ATTRIBUTE_realname = "realname";
	public int msgcount;
	public int maxmessageid;
	/**
	 * 群发消息ID
	 */
	public int messageid;
	/**
	 * 发出群消息的群成员ID
	 */
	public int senduserid;
	/**
	 * 接收群消息的群成员ID
	 */
	public int receiveuserid;
	public int msguserid;

	public int isgroupmsg;
	/**
	 * 群发消息内容
	 */
	public String messagetext;
	/**
	 * 群消息发送时间
	 */
	public String sendtime;
	public int sex;

	/**
	 * 消息类型（文本消息，语音消息，视频，图片，）
	 */
	public int messagetype;

	/**
	 * originid 消息原文 附件id，语音时长
	 */
	public int originid;

	/**
	 * 是否撤回
	 */
	public int isrecall;

	/**
	 * 是否已读 当前成员id=自己id代展示来已未读
	 */
	public int isread;

	/**
	 * 业务id
	 */
	public int identifyingid;
	public String remarkname;
	public String username;
	public String realname;

	public String avatar;

	public String messagename;

	/**
	 * viewType and isRefresh have no branch in toXML, so they stay on the Java object and never
	 * reach the message element.
	 */
	public int viewType;

	public boolean isRefresh;

	/**
	 * Example: messageid=100, senduserid=3, isgroupmsg=1, messagetype=1, messagetext="hi" and
	 * isread=0 give the messageid, senduserid, isgroupmsg, messagetype and messagetext attributes,
	 * in that order. isread is left out because 0 is treated as unset, so an unread message and an
	 * unset one look the same in the XML.
	 */
	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (messageid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messageid, messageid);
		}

		if (senduserid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_senduserid, senduserid);
		}
		if (receiveuserid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_receiveuserid,
					receiveuserid);
		}
		if (isgroupmsg > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isgroupmsg, isgroupmsg);
		}
		// sendtime is kept as a String and passed through as it is; no date formatting happens
		// here.
		if (sendtime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_sendtime, sendtime);
		}
		if (messagetype > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagetype, messagetype);
		}
		if (messagetext != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagetext, messagetext);
		}
		if (originid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_originid, originid);
		}
		if (isrecall > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isrecall, isrecall);
		}
		if (isread > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isread, isread);
		}
		if (identifyingid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_identifyingid,
					identifyingid);
		}
		if (messagename != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupname, messagename);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_avatar, avatar);
		}
		if (msguserid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_MsgUserId, msguserid);
		}
		// msgcount and maxmessageid are written only when positive, so a message with no unread
		// count sends no msgcount attribute.
		if (msgcount > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_msgcount, msgcount);
		}
		if (maxmessageid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_maxmessageid,
					maxmessageid);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_sex, sex);
		}
		xmlBuilder.append("/>");
		return xmlBuilder.toString();
	}
}
