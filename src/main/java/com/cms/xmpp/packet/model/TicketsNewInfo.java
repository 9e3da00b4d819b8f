/*
 * Models a ticket list element whose scalar fields become optional attributes and whose records
 * become nested child elements. Callers fill the public fields and add entries with addRecord,
 * then call toXML. It writes the opening tag and the attributes in a fixed order. It then ends
 * either with a self-closing tag or with each record's own toXML followed by the closing tag.
 * Integer fields are written only when above zero and strings only when non-null, so zero or
 * negative values are never sent.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工单列表
 */
public class TicketsNewInfo extends BaseModel{
	public static final String ELEMENT_NAME = "tickets";	//元素名称
	public static final String ATTRIBUTE_PAGE = "page"; 		//页码
	public static final String ATTRIBUTE_recordid = "recordid";//记录id
	public static final String ATTRIBUTE_SIZE = "size";		//页大小
	public static final String ATTRIBUTE_begintime = "begintime";		//开始时间
	public static final String ATTRIBUTE_endtime = "endtime"; 			//结束时间
	public static final String ATTRIBUTE_ticketstate = "ticketstate";	//工单状态
	public static final String ATTRIBUTE_ticketid = "ticketid";			//工单id
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String ATTRIBUTE_percents = "percents";			//百分比
	public static final String ATTRIBUTE_reason = "reason";				//原因
	public static final String ATTRIBUTE_result = "result";				//结果
	public static final String ATTRIBUTE_message = "message";			//信息
	public int page;
	public int size;
	public String begintime;
	public String endtime;
	public int ticketstate;
	public int ticketid;
	public int itemcount;
	public int percents;
	public String reason;
	public int result;
	public String message;
	public int recordid;
	/**
	 * Public and mutable, so callers can also add or remove entries directly; toXML reads whatever
	 * the list holds at call time, in list order.
	 */
	public List<TicketnewInfo> records = new ArrayList<TicketnewInfo>();

	public List<TicketnewInfo> getTickets() {
		// Returns a read-only view over the live list, so later addRecord calls show up in it,
		// while writes through the view throw UnsupportedOperationException.
		return Collections.unmodifiableList(records);
	}

	public void addRecord(TicketnewInfo ticket) {
		records.add(ticket);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		// Each attribute is gated on its own value; for example page=2, size=0, all strings null
		// and no records yields the tickets tag with only the page attribute, then "/>".
		if (page > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		}
		if (begintime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_begintime, begintime);
		}
		if (endtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_endtime, endtime);
		}
		if (ticketstate > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ticketstate, ticketstate);
		}
		if (ticketid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ticketid, ticketid);
		}
		if (itemcount > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ITEMCOUNT, itemcount);
		}
		if (recordid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_recordid, recordid);
		}
		if (percents > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_percents, percents);
		}
		if (reason != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_reason, reason);
		}
		if (result > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_result, result);
		}
		if (message != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_message, message);
		}
		if (records.size() > 0) {
			sb.append(">");

			for (TicketnewInfo entry : records) {
				sb.append(entry.toXML());
			}

			// Complete element
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			// Complete element
			sb.append("/>");
		}
		return sb.toString();
	}
}
