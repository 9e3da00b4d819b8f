/*
 * Carries one cycle record, an id, a name and four time strings, and serializes it as a
 * self-closing "cycle" element; EfficiencyCyclesInfo nests these elements inside its list output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyCycleInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "cycle";
	public static final String ATTRIBUTE_cycleid = "cycleid";
	public static final String ATTRIBUTE_cyclename = "cyclename";
	public static final String ATTRIBUTE_begintime = "begintime";
	public static final String ATTRIBUTE_endtime = "endtime";
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_updatetime = "updatetime";

	public int cycleid;
	public String cyclename;
	public String begintime;
	public String endtime;
	public String createtime;
	public String updatetime;

	/**
	 * Only a cycleid above 0 is written, so the default 0 and any negative value are omitted, and
	 * each string is written only when it is non-null. With cycleid 3 and only cyclename set, the
	 * helper is called twice and the element then ends with "/>".
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (cycleid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cycleid, cycleid);
		if (cyclename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cyclename, cyclename);
		if (begintime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_begintime, begintime);
		if (endtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endtime, endtime);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime, createtime);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_updatetime, updatetime);

		sb.append("/>");

		return sb.toString();
	}

}
