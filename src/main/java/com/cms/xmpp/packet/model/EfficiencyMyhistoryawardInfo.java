/*
 * Models one award history entry for a user within a cycle, including department and company names
 * and a count, and serializes it as a self-closing "myhistoryaward" element.
 * EfficiencyMyhistoryawardsInfo places these elements inside its list output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyMyhistoryawardInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "myhistoryaward";
	public static final String ATTRIBUTE_historyawardid = "historyawardid";
	public static final String ATTRIBUTE_cycleid = "cycleid";
	public static final String ATTRIBUTE_cyclename = "cyclename";
	public static final String ATTRIBUTE_begintime = "begintime";
	public static final String ATTRIBUTE_endtime = "endtime";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_departid = "departid";
	public static final String ATTRIBUTE_departname = "departname";
	public static final String ATTRIBUTE_companyname = "companyname";
	public static final String ATTRIBUTE_nums = "nums";
	public static final String ATTRIBUTE_createtime = "createtime";

	/**
	 * The four int fields start at 0, and toXML writes each one only when it is above 0, so a nums
	 * of 0 never appears in the output.
	 */
	public int historyawardid;
	public int cycleid;
	public String cyclename;
	public String begintime;
	public String endtime;
	public int userid;
	public String realname;
	public int departid;
	public String departname;
	public String companyname;
	public int nums;
	public String createtime;

	/**
	 * Builds the attribute list in field order, skipping null strings and ints that are not
	 * positive, then closes with "/>" because the element never has children. For example,
	 * historyawardid 12, cycleid 0, realname set and nums 3 lead to three helper calls:
	 * historyawardid, realname and nums.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (historyawardid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_historyawardid, historyawardid);
		if (cycleid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cycleid, cycleid);
		if (cyclename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cyclename, cyclename);
		if (begintime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_begintime, begintime);
		if (endtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endtime, endtime);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userid, userid); 
		if (realname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_realname, realname); 
		if (departid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid, departid); 
		if (departname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departname, departname); 
		if (companyname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_companyname, companyname); 
		if (nums > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_nums, nums); 
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime, createtime);
		
		sb.append("/>");

		return sb.toString();
	}

}
