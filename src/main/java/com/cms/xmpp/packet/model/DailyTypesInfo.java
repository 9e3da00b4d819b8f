/*
 * Groups DailyTypeInfo entries under a dailytypes element with an optional maxtime attribute,
 * appending each entry's XML in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class DailyTypesInfo extends BaseModel{
	public static final String ELEMENT_NAME = "dailytypes";
	public static final String ATTRIBUTE_MAXTIME			= "maxtime";
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(maxTime!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxTime);
		}
		// Always written as an open/close pair, so an empty list still yields both a start tag and
		// an end tag.
		sb.append(">");
		
		if(dailies.size()>0){
			for (DailyTypeInfo entry: dailies) {
			sb.append(entry.toXML());
			}
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
	private String maxTime;
	
	private List<DailyTypeInfo> dailies = new ArrayList<DailyTypeInfo>();

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public List<DailyTypeInfo> getDailies() {
		return dailies;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in the output. The
	 * single-entry overload below appends instead.
	 */
	public void setDailies(List<DailyTypeInfo> dailies) {
		this.dailies = dailies;
	}

	public void setDailies(DailyTypeInfo daily) {
		this.dailies.add(daily);
	}

}
