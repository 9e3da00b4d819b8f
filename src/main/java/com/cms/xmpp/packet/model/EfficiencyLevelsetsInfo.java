/*
 * Collects EfficiencyLevelsetInfo records and renders them inside a "levelsets" element that has
 * no attributes of its own.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyLevelsetsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "levelsets";
	public List<EfficiencyLevelsetInfo> records = new ArrayList<EfficiencyLevelsetInfo>();

	public void addRecord(EfficiencyLevelsetInfo ticket) {
		records.add(ticket);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
 
		// With no records the result is exactly "<levelsets/>". Otherwise each record's toXML
		// output is placed between the open and end tags in insertion order.
		if (records.size() > 0) {
			sb.append(">");
			for (EfficiencyLevelsetInfo entry : records) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}
