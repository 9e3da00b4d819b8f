/*
 * Serializes one main meeting as a self-closing <mainmeeting> element. All its fields become
 * attributes, despite the ELEMENT_ prefix on their names.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CorpClubMainMettingInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "mainmeeting";
	public static final String ELEMENT_meetingname = "meetingname";
	public static final String ELEMENT_logourl = "logourl";
	public static final String ELEMENT_starttime = "starttime";
	public static final String ELEMENT_endtime = "endtime";
	public static final String ELEMENT_provinceid = "provinceid";

	public String meetingname;
	public String logourl;
	public String starttime;
	public String endtime;
	public int provinceid;

	@Override
	public String toXML ()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// The test is >= 0, so the default provinceid of 0 is always written and only a negative
		// value drops it. The string fields are skipped only when null.
		if (provinceid >= 0)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_provinceid, provinceid);
		if (meetingname != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_meetingname, meetingname);	
		if (logourl != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_logourl, logourl);
		if (starttime != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_starttime, starttime);
		if (endtime != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_endtime, endtime);
		
		sb.append("/>");

		return sb.toString();
	}
	
}
