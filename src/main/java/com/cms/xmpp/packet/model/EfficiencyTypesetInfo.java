/*
 * Holds one typeset entry and serializes it through toXML into a self-closing typeset element,
 * which EfficiencyTypesetsInfo collects and nests in order. Each of the nine fields becomes an
 * attribute only when it is positive or non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyTypesetInfo extends BaseModel  implements
		Serializable {
	public static final String ATTRIBUTE_setid = "setid";
	public static final String ATTRIBUTE_typeid = "typeid";
	public static final String ATTRIBUTE_typename = "typename";
	public static final String ATTRIBUTE_isnegative = "isnegative";
	public static final String ATTRIBUTE_rootid = "rootid";
	public static final String ATTRIBUTE_modelid = "modelid";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_createuserid = "createuserid";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ELEMENT_NAME = "typeset";
	
	public int setid;

	/**
	 * 类型id
	 */
	public int typeid;
	
	public String typename;

	/**
	 * isnegative is an int flag, and toXML writes it only when it is above 0, so a value of 0
	 * produces no attribute.
	 */
	public int isnegative;

	public int rootid;
	
	public int modelid;

	/**
	 * 分数
	 */
	public int score;
	
	/**
	 * 创建者id
	 */
	public int createuserid;
	
	/**
	 * 创建时间
	 */
	public String createtime;
	

	@Override
	public String toXML(){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (setid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_setid, setid);
		if (typeid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_typeid, typeid);
		if (typename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_typename, typename);
		if (isnegative > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isnegative, isnegative);
		if (rootid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rootid, rootid);
		if (modelid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_modelid, modelid);
		// score is written only when positive, so in the XML a zero or negative score looks the
		// same as an unset one.
		if (score > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_score, score);
		if (createuserid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createuserid, createuserid);
		// createtime is passed as is, and an empty string is still written because only null is
		// checked.
		if(createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime, createtime);

		sb.append("/>");
		return sb.toString();
	}
}
