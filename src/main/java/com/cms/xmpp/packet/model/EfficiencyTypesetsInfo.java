/*
 * Wraps a list of EfficiencyTypesetInfo entries in a typesets element. An empty list gives a
 * self-closing tag; otherwise each child's toXML output is nested in insertion order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyTypesetsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "typesets";

	/**
	 * The list is public and mutable, and toXML reads it directly, so it must not be set to null.
	 */
	public List<EfficiencyTypesetInfo> records = new ArrayList<EfficiencyTypesetInfo>();

	public void addRecord(EfficiencyTypesetInfo entry) {
		records.add(entry);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (records.size() > 0) {
			sb.append(">");
			for (EfficiencyTypesetInfo entry : records) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}
}
