/*
 * Holds one reward setting and serializes it with toXML into a self-closing rewardset element,
 * passing each field to GenerateSimpleXmlAttribute only when it carries a value.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyRewardsetInfo extends BaseModel  implements
		Serializable {
	public static final String ATTRIBUTE_rewardsetid = "rewardsetid";
	public static final String ATTRIBUTE_rewardtypeid = "rewardtypeid";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_multiple = "multiple";
	public static final String ATTRIBUTE_details = "details";
	public static final String ELEMENT_NAME = "rewardset";

	/**
	 * 主键
	 */
	public int rewardsetid;
	
	public int rewardtypeid;


	public int score;


	/**
	 * 数量
	 */
	public int multiple;

	public String details;
	
	@Override
	public String toXML(){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		// Numeric fields are written only when positive, so 0 and negatives are both omitted. For
		// example, rewardsetid 5, score 0 and details "x" give a rewardset tag with only the
		// rewardsetid and details attributes before the closing />.
		if (rewardsetid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rewardsetid, rewardsetid);
		if (rewardtypeid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rewardtypeid, rewardtypeid);
		if (score > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_score, score);
		if (multiple > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_multiple, multiple);
		if (details != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_details, details);

		sb.append("/>");
		return sb.toString();
	}
}
