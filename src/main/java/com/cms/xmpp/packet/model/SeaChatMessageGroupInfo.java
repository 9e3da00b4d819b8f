/*
 * Carries one chat group's basic details and renders them as a self-closing messagegroup element
 * whose attributes are the fields that are set. SeaChatMessageGroupsInfo nests these elements
 * inside its own list output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 
 * 群基本信息对象属性
 * 
 */
public class SeaChatMessageGroupInfo extends BaseModel {

	public static final String ELEMENT_NAME = "messagegroup";

	public static final String ATTRIBUTE_messagegroupid = "messagegroupid"; // 群ID
	public static final String ATTRIBUTE_createuserid = "createuserid"; // 群创建人ID
	public static final String ATTRIBUTE_messagegroupname = "messagegroupname"; // 群名称
	public static final String ATTRIBUTE_avatar = "avatar"; // 群头像
	public static final String ATTRIBUTE_isdelete = "isdelete"; // 是否删除
	public static final String ATTRIBUTE_createtime = "createtime"; // 创建时间
	public static final String ATTRIBUTE_updatetime = "updatetime"; // 更新时间
	public static final String ATTRIBUTE_usernums = "usernums"; // 群人数
	public static final String ATTRIBUTE_rootid = "rootid";// 分组类别
	/**
	 * 群ID
	 */
	public int messagegroupid;
	/**
	 * 群创建人ID
	 */
	public int createuserid;
	/**
	 * 群名称
	 */
	public String messagegroupname;
	/**
	 * 分组类别
	 */
	public int rootid;
	/**
	 * 群头像
	 */
	public String avatar;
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
	/**
	 * 群人数
	 */
	public int usernums;

	/**
	 * Positive ints and non-null Strings become attributes in the order checked here, not the
	 * declaration order; for instance, rootid is written after updatetime. An isdelete of 0 cannot
	 * be told apart from an unset one, so only a positive flag reaches the XML. Example:
	 * messagegroupid=5, messagegroupname="Team" and usernums=0 give the messagegroupid and
	 * messagegroupname attributes and no usernums.
	 */
	@SuppressWarnings("deprecation")
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (messagegroupid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupid,
					messagegroupid);
		}

		if (createuserid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_createuserid,
					createuserid);
		}
		// An empty name is still non-null, so it is still passed to GenerateSimpleXmlAttribute.
		if (messagegroupname != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_messagegroupname,
					messagegroupname);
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
		if (rootid > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_rootid, rootid);
		}
		if (usernums > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_usernums, usernums);
		}

		xmlBuilder.append("/>");
		return xmlBuilder.toString();
	}

}
