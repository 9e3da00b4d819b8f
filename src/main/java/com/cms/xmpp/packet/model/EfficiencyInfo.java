/*
 * Holds one efficiency score entry and serializes it as a self-closing "efficiency" element. The
 * fields after createtime are not written by toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "efficiency";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_departid = "departid";
	public static final String ATTRIBUTE_fromid = "fromid";
	public static final String ATTRIBUTE_title = "title";
	public static final String ATTRIBUTE_important = "important";
	public static final String ATTRIBUTE_modelid = "modelid";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_calcscore = "calcscore";
	public static final String ATTRIBUTE_recorddate = "recorddate";
	public static final String ATTRIBUTE_createtime = "createtime";

	/**
	 * The int fields start at 0, which toXML treats as absent.
	 */
	public int userid;
	public int departid;
	public int fromid;
	public String title;
	public int important;
	public int modelid;
	public int score;
	/**
	 * calcscore is the only float here. toXML writes it only when it is above 0.0f, so zero,
	 * negatives and NaN are all left out.
	 */
	public float calcscore;
	public String recorddate;
	public String createtime;

	/**
	 * 显示的item type
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;
	public String displayTitle;
	public String displyDate; 
	public String displyModuleName;
	public String displayNum; 
	
	/**
	 * Applies the same filters as the sibling models: ints above zero and non-null strings. For
	 * example, score 8 with calcscore 7.5f writes both values, while score 0 with calcscore 0.0f
	 * writes neither.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		if (departid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid, departid);
		if (fromid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_fromid, fromid);
		if (title != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_title, title);
		if (important > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_important, important);
		if (modelid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_modelid, modelid);
		if (score > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_score, score);
		if (calcscore > 0.0f) 
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_calcscore, calcscore); 
		
		if (recorddate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_recorddate, recorddate);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime, createtime);
 
		sb.append("/>");

		return sb.toString();
	}

}
