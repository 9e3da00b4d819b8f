/*
 * Serializes a rankings element whose attributes give paging, the begin and end times, the item
 * count and the department id when set. Its children come from one of two lists: individual
 * EfficiencyRankingInfo rows or EfficiencyTeamRankingInfo rows.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyRankingsInfo extends BaseModel {
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_begintime = "begintime";
	public static final String ATTRIBUTE_endtime = "endtime";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String ATTRIBUTE_departid = "departid";
	
	public static final String ELEMENT_NAME = "rankings";

	public int page;
	public int size;
	public String begintime;
	public String endtime;
	public int itemcount;
	public int departid;
	
	public List<EfficiencyRankingInfo> rankings;
	/**
	 * Both lists are created empty by the constructor and must stay non-null, because toXML calls
	 * size() on them without a check.
	 */
	public List<EfficiencyTeamRankingInfo> teamRangkings;

	
	public EfficiencyRankingsInfo() {
		rankings = new ArrayList<EfficiencyRankingInfo>();
		teamRangkings = new ArrayList<EfficiencyTeamRankingInfo>();
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (page > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PAGE, page);
		if (size > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, size);
		if (begintime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_begintime, begintime);
		if (endtime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_endtime, endtime);
		if (itemcount > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEMCOUNT, itemcount);
		if (departid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_departid, departid);
		// Individual rankings take precedence: if rankings has any entries, teamRangkings is not
		// written at all, even when it is also non-empty. Only when both lists are empty does the
		// element close itself.
		if (rankings.size() > 0) {
			buf.append(">");
			for (EfficiencyRankingInfo entry : rankings) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else {
			if (teamRangkings.size() > 0) {
				buf.append(">");
				for (EfficiencyTeamRankingInfo entry : teamRangkings) {
					buf.append(entry.toXML());
				}
				buf.append(String.format("</%s>", ELEMENT_NAME));
			}else{
				buf.append("/>");
			}
		}
		return buf.toString();
	}

}
