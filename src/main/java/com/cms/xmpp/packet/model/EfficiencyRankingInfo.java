/*
 * Holds one user's ranking row (position, user, role, department, calculated score, level and join
 * time) and renders it as a self-closing ranking element. Values are written only when positive or
 * non-null. Attributes follow the order of the if-chain in toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyRankingInfo extends BaseModel implements Serializable {

	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_num = "num";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_roleid = "roleid";
	public static final String ATTRIBUTE_rolename = "rolename";
	public static final String ATTRIBUTE_departid = "departid";
	public static final String ATTRIBUTE_departname = "departname";
	public static final String ATTRIBUTE_calcscore = "calcscore";
	public static final String ATTRIBUTE_levelname = "levelname";
	public static final String ATTRIBUTE_jointime = "jointime";
	public static final String ATTRIBUTE_sex = "sex";
	public static final String ATTRIBUTE_avatar = "avatar";

	public int itemType;
	public int loadingState;
	public String loadingText;

	public static final String ELEMENT_NAME = "ranking";

	/**
	 * 排行号
	 */
	public int num;
	public int userid;
	/**
	 * 姓名
	 */
	public String realname;
	/**
	 * 角色标识
	 */
	public int roleid;
	/**
	 * 角色名称
	 */
	public String rolename;
	/**
	 * 职位标识
	 */
	public int departid;
	/**
	 * 班级名称
	 */
	public String departname;

	/**
	 * 计算分数
	 */
	public float calcscore;
	/**
	 * 标签名称
	 */
	public String levelname;
	/**
	 * 加入时间
	 */
	public String jointime;
	public int sex;
	public String avatar;
	public int bgcolor;
	public int textcolor;
	@Override
	public String toXML() {
		// With every serialized field at its default, the result is just "<ranking/>".
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// num is written before userid even though the constants list userid first; the output
		// order is set by this chain alone.
		if (num > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_num, num);
		if (userid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
		if (realname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_realname, realname);
		if (roleid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_roleid, roleid);
		if (rolename != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_rolename, rolename);
		if (departid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_departid, departid);

		if (departname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_departname, departname);
		// calcscore is a float, so 0.0, negative values and NaN all fail this test. For example,
		// 87.5 is written and 0.0 is omitted.
		if (calcscore > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_calcscore, calcscore);

		if (levelname != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_levelname, levelname);
		if (jointime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_jointime, jointime);
		if (sex > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_sex, sex);
		if (avatar != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_avatar, avatar);
		// The ranking element has no children and always ends with "/>".
		buf.append("/>");
		return buf.toString();
	}

}
