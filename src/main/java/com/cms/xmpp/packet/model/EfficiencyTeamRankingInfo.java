/*
 * Carries one team ranking row, with the ranking fields sent as XML and extra display state kept
 * alongside them. toXML builds a self-closing teamranking element and adds each of its seven
 * attributes only when the field is positive or non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyTeamRankingInfo extends BaseModel implements
		Serializable {
	public static final String ATTRIBUTE_num = "num";
	public static final String ATTRIBUTE_departid = "departid";
	public static final String ATTRIBUTE_departname = "departname";
	public static final String ATTRIBUTE_calcscore = "calcscore";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_sex = "sex";
	public static final String ATTRIBUTE_avatar = "avatar";
	public static final String ELEMENT_NAME = "teamranking";
	
	/**
	 * bgcolor, loadingState, loadingText, textcolor and itemType have no attribute constant, and
	 * toXML never writes them.
	 */
	public int bgcolor;
	
	/**
	 * 上次加载状体
	 */
	public int loadingState;
	
	/**
	 * 上次加载提醒文本
	 */
	public String loadingText;

	/**
	 * 排名
	 */
	public int num;
	
	/**
	 * 部门id
	 */
	public int departid;

	public String departname;

	/**
	 * 计算后的分数（排序用）
	 */
	public float calcscore;
	
	/**
	 * UI:拼接文本颜色
	 */
	public int textcolor;
	
	public String realname;
	
	/**
	 * item类型
	 */
	public int itemType;
	
	/**
	 * 1:男、0:女
	 */
	public int sex; 
	/**
	 * 头像
	 */
	public String avatar; 

	@Override
	public String toXML(){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (num > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_num, num);
		if (departid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid, departid);
		if(departname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departname, departname);
		// calcscore is a float compared with 0, so a positive fraction such as 0.5 is written
		// while 0 and negative scores are left out.
		if (calcscore > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_calcscore, calcscore);
		if(realname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_realname, realname);
		// With 0 meaning female per the field comment, only sex 1 appears in the XML, and a female
		// entry produces no sex attribute.
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_sex, sex);
		if(avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_avatar, avatar);

		sb.append("/>");
		return sb.toString();
	}
}
