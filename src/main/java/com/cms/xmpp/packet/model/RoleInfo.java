/*
 * Holds one role's fields and turns them into a single self-closing role XML element. toXML opens
 * the tag, then adds one attribute per field in a fixed order, skipping any field left at its
 * default, and ends with "/>".
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/***
 * 角色
 * 
 */
public class RoleInfo extends BaseModel {

	public static final String ELEMENT_NAME = "role";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_ROLE_ID = "roleid";
	public static final String ATTRIBUTE_ROLE_NAME = "rolename";
	public static final String ATTRIBUTE_DISABLED = "disabled";
	public static final String ATTRIBUTE_TOTALUSR = "totaluser";
	public static final String ATTRIBUTE_FUNCS = "funcs";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_LEVEL = "level";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_NORMAL = "normal";
	public static final String ATTRIBUTE_ISSYS = "issys";
	/** 角色id */
	public int roleId;
	/** 角色名称 */
	public String roleName;
	/** 不可用 */
	public boolean disabled;
	/** 用户数量 */
	public int totalUser;
	/** 角色级别 */
	public int level;
	/** 各级用户是否删除可用的角色0为不可用，1为可用 */
	public int isdel;

	public String name;
	/** 角色拥有的功能 */
	public String funcs;
	/** 录入时间 */
	public String updatetime;
	/** 是否禁用 */
	public int normal;
	/** 系统角色 */
	public int isSys;

	/**
	 * Numeric fields are written only when above zero, so both 0 and negative values disappear
	 * from the output. roleName is also dropped when it is empty. funcs, name and updatetime are
	 * dropped only when null, so an empty string still reaches GenerateSimpleXmlAttribute.
	 * Example: roleId=3, disabled=false and funcs="" give a role tag with roleid and then funcs,
	 * and no disabled attribute.
	 */
	public String toXML() {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(String.format("<%s", ELEMENT_NAME));

		if (roleId > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_ROLE_ID, roleId);
		}

		if (roleName != null && !roleName.isEmpty()) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_ROLE_NAME, roleName);
		}

		// A boolean has no sentinel other than false, so the disabled attribute appears only when
		// it is true.
		if (disabled) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_DISABLED, disabled);
		}
		if (totalUser > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_TOTALUSR, totalUser);
		}
		if (level > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_LEVEL, level);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_IS_DEL, isdel);
		}
		if (normal > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_NORMAL, normal);
		}
		if (isSys > 0) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_ISSYS, isSys);
		}
		if (funcs != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_FUNCS, funcs);
		}
		if (name != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_NAME, name);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(xmlBuilder, ATTRIBUTE_UPDATE_TIME, updatetime);
		}

		xmlBuilder.append("/>");
		return xmlBuilder.toString();
	}
}
