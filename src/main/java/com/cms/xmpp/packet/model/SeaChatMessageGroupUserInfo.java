/*
 * Holds one group member's record and renders it as a self-closing messagegroupuser element.
 * SeaChatMessageGroupUsersInfo collects these and nests their XML inside its own element. Fields
 * at zero or null are left out, so a reader cannot tell an unset value from an explicit zero.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 
 * 群成员基本信息对象属性
 * 
 */
public class SeaChatMessageGroupUserInfo extends BaseModel {

	public static final String ELEMENT_NAME = "messagegroupuser";

	public static final String ATTRIBUTE_messagegroupid = "messagegroupid"; // 群ID
	public static final String ATTRIBUTE_createtime = "createtime"; // 创建时间
	public static final String ATTRIBUTE_updatetime = "updatetime"; // 更新时间
	public static final String ATTRIBUTE_isdelete = "isdelete"; // 是否删除
	public static final String ATTRIBUTE_lastmessageid = "lastmessageid";
	public static final String ATTRIBUTE_minmessageid = "minmessageid";
	/**
	 * XML attribute names are case-sensitive, so this one is emitted with the capitals shown,
	 * unlike the all-lowercase names around it.
	 */
	public static final String ATTRIBUTE_MaxId = "MaxId";
	public static final String ATTRIBUTE_userid = "userid"; // 成员id
	public static final String ATTRIBUTE_username = "username"; // 成员姓名
	public static final String ATTRIBUTE_avatar = "avatar"; // 成员头像
	public static final String ATTRIBUTE_identity = "identity"; // 身份（是否是群主）
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_sex = "sex";
	public static final String ATTRIBUTE_remarkname = "remarkname"; // 备注
	/**
	 * 群ID
	 */
	public int messagegroupid;
	/**
	 * 成员id
	 */
	public int userid;
	/**
	 * 成员姓名
	 */
	public String username;
	public String realname;
	/**
	 * 头像
	 */
	public String avatar;
	/**
	 * 身份（是否为群主）
	 */
	public int identity;
	/**
	 * 是否删除
	 */
	public int isdelete;
	/**
	 * 创建时间
	 */
	public String createtime;
	/**
	 * 更新时间
	 */
	public String updatetime;

	public int lastmessageid;
	public int minmessageid;
	public int MaxId;

	public int sex;
	/**
	 * 备注名
	 */
	public String remarkname;

	/**
	 * Attributes follow the check order below, which does not match the constant or field
	 * declaration order; identity and MaxId come last. Example: messagegroupid=7, userid=42,
	 * username="li" and identity=1 write messagegroupid, userid, username, then identity. With
	 * identity=0 the attribute is omitted, so only a positive identity is visible in the XML.
	 */
	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (messagegroupid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupid,
					messagegroupid);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_avatar, avatar);
		}
		if (isdelete > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_isdelete, isdelete);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_createtime, createtime);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_updatetime, updatetime);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_userid, userid);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_username, username);
		}
		if (realname != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_realname, realname);
		}
		if (lastmessageid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_lastmessageid,
					lastmessageid);
		}
		if (minmessageid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_minmessageid,
					minmessageid);
		}
		// sex is numeric, so a value of 0 is dropped just as an unset one is.
		if (sex > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_sex, sex);
		}

		// Like the other String fields, remarkname is checked only for null, so an empty string is
		// still passed on.
		if (remarkname != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_remarkname, remarkname);
		}
		if (identity > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_identity, identity);
		}
		if (MaxId > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_MaxId, MaxId);
		}

		xmlBuilder.append("/>");
		return xmlBuilder.toString();
	}
}
