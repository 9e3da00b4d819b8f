/*
 * Wraps a page of EfficiencyCycleInfo records in a "cycles" element with optional paging
 * attributes; toXML hands each child's markup to that child's own toXML, in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EfficiencyCyclesInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "cycles";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";

	public int page;
	public int size;
	public int itemcount;
	public List<EfficiencyCycleInfo> records = new ArrayList<EfficiencyCycleInfo>();

	/**
	 * Appends to the end of records. A null argument is accepted by the list but makes toXML throw
	 * when it calls entry.toXML().
	 */
	public void addRecord(EfficiencyCycleInfo ticket) {
		records.add(ticket);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
 
		if (page > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page);
		if (size > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		if (itemcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ITEMCOUNT, itemcount);

		// An empty list yields the attributes followed directly by "/>". Any record forces ">"
		// plus the children plus an explicit end tag.
		if (records.size() > 0) {
			sb.append(">");
			for (EfficiencyCycleInfo entry : records) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

}
