/*
 * Gathers EfficiencyMyhistoryawardInfo records in insertion order and wraps them in a
 * "myhistoryawards" element without attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyMyhistoryawardsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "myhistoryawards";
	public List<EfficiencyMyhistoryawardInfo> records = new ArrayList<EfficiencyMyhistoryawardInfo>();

	public void addRecord(EfficiencyMyhistoryawardInfo ticket) {
		records.add(ticket);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
 
		// An empty list produces exactly "<myhistoryawards/>". A null entry throws when its toXML
		// is called.
		if (records.size() > 0) {
			sb.append(">");
			for (EfficiencyMyhistoryawardInfo entry : records) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

}
