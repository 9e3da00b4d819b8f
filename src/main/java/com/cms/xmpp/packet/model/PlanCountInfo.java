/*
 * Carries the number of plans on one day and writes it as a self-closing plancount element. For
 * example, a day string set with count 0 gives only the day attribute, because counts are written
 * only above zero.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The number of plans on one day.
 */
public class PlanCountInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "plancount";
	public static final String ATTRIBUTE_DAY = "day";
	public static final String ATTRIBUTE_COUNT = "count";

	private String day;
	private int count;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (day != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DAY, day);
		// A day with no plans therefore yields no count attribute at all, rather than a count of
		// 0.
		if (count > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COUNT, count);
		sb.append("/>");
		return sb.toString();
	}
}
