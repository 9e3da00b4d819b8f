/*
 * Represents one level band with a start and an end score and renders it as a self-closing
 * "levelset" element; EfficiencyLevelsetsInfo collects these into a list.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyLevelsetInfo extends BaseModel implements Serializable {
	
	public static final String ELEMENT_NAME = "levelset";
	public static final String ATTRIBUTE_levelinfoid = "levelinfoid";
	public static final String ATTRIBUTE_levelsetid = "levelsetid";
	public static final String ATTRIBUTE_rootid = "rootid";
	public static final String ATTRIBUTE_levelindex = "levelindex";
	public static final String ATTRIBUTE_levelname = "levelname";
	public static final String ATTRIBUTE_startscore = "startscore";
	public static final String ATTRIBUTE_endscore = "endscore";
	public static final String ATTRIBUTE_createuserid = "createuserid";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_updatetime = "updatetime";
	
	/**
	 * The explicit "=0" initializers match Java's defaults. Because toXML writes each int only
	 * when it is above 0, a fresh instance yields no numeric attributes at all.
	 */
	public int levelinfoid=0;
	public int levelsetid=0;
	public int rootid=0;
	public int levelindex=0;
	public String levelname;
	public int startscore=0;
	public int endscore=0;
	public int createuserid=0;
	public String createtime;
	public String updatetime;
	
	/**
	 * Attributes follow the declared field order and end with the two timestamps when they are
	 * non-null.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (levelinfoid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_levelinfoid, levelinfoid);
		if (levelsetid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_levelsetid, levelsetid);
		if (rootid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rootid, rootid);
		if (levelindex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_levelindex, levelindex);
		if (levelname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_levelname, levelname);
		// A band that starts at 0 cannot be told apart from an unset start. For example,
		// startscore 0 with endscore 60 writes only endscore.
		if (startscore > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_startscore, startscore);
		if(endscore>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endscore, endscore);
		if(createuserid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createuserid, createuserid);
		if(createtime!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime, createtime);
		if(updatetime!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_updatetime, updatetime);

		sb.append("/>");

		return sb.toString();
	}

}
