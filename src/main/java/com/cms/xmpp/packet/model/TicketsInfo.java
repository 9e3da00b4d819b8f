/*
 * Collects a page of TicketInfo objects with paging counters and writes them as a "tickets"
 * element whose children are each ticket's own XML. Tickets are added only through addTicket, and
 * getTickets returns a read-only view of the same list.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "tickets";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String  ATTRIBUTE_USERID = "userid";

	private int page;
	private int size;
	private int itemcount;
	private int userId;
	private List<TicketInfo> tickets = new ArrayList<TicketInfo>();

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public List<TicketInfo> getTickets() {
		// The view is live: tickets added later through addTicket appear in a list obtained
		// earlier. Calling add or remove on the view throws UnsupportedOperationException.
		return Collections.unmodifiableList(tickets);
	}

	/**
	 * Accepts duplicates and keeps insertion order, which is the order toXML writes. A null entry
	 * makes toXML throw NullPointerException when it calls toXML on that entry.
	 */
	public void addTicket(TicketInfo ticketInfo) {
		tickets.add(ticketInfo);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.page > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PAGE, this.page);
		}
		if (this.size > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, this.size);
		}
		if (this.itemcount > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEMCOUNT, this.itemcount);
		}
		if(this.userId > 0){
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERID, this.userId);
		}
		// An empty list gives a self-closing element. For example, page 2 and size 20 with no
		// tickets yields a tickets tag with those two attributes followed by "/>".
		if (tickets.size() > 0) {
			buf.append(">");
			for (final TicketInfo ticketInfo : this.tickets) {
				buf.append(ticketInfo.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
