/*
 * Wraps DailyCountInfo entries in a dailycounts element, nesting each entry's own toXML output in
 * insertion order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class DailyCountsInfo  extends BaseModel {
	
	public static final String ELEMENT_NAME = "dailycounts";
	
	/**
	 * getDailyCounts returns this list itself, so callers can add to it directly as well as
	 * through addDailyCount.
	 */
	private final List<DailyCountInfo> dailycounts = new ArrayList<DailyCountInfo>();
	
	public List<DailyCountInfo> getDailyCounts() {
		return dailycounts;
	}
	
	public void addDailyCount(DailyCountInfo dailycount) {
		this.dailycounts.add(dailycount);
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives a self-closing tag instead of an empty open/close pair.
		if(dailycounts.size()>0){
			sb.append(">");
			
			for (DailyCountInfo entry : dailycounts) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}
}
