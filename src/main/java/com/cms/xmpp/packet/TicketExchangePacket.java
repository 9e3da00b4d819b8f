/*
 * GET IQ in the mos:iq:exchangerecord namespace that carries two numeric filters and a list of
 * exchange records. The constructor sets the type to GET. setIsnow and setUserId set the filters,
 * and addTicket appends records. getChildElementXML writes the filters as attributes, then each
 * record's XML in insertion order.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TicketExchangeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class TicketExchangePacket extends IQ {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:exchangerecord";

	public static final String ATTRIBUTE_ISNOW = "isnow";
	public static final String ATTRIBUTE_USERID = "userid";

	/**
	 * An isnow value of 1; getChildElementXML writes isnow only when it is positive.
	 */
	public static final int NOW = 1;

	private int isnow;
	private int userId;
	
	private List<TicketExchangeRecord> tickets = new ArrayList<TicketExchangeRecord>();

	public TicketExchangePacket() {
		super();
		setType(IQ.IqType.GET);
	}

	public int getIsnow() {
		return isnow;
	}

	public void setIsnow(int isnow) {
		this.isnow = isnow;
	}

	public List<TicketExchangeRecord> getTickets() {
		// Callers get a read-only view, so records can be added only through addTicket.
		return Collections.unmodifiableList(tickets);
	}
	
	public void addTicket(TicketExchangeRecord ticket) {
		tickets.add(ticket);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME,
				NAME_SPACE));
		// Zero or negative means unset: with isnow 1 and userId 0, the tag opens as <query
		// xmlns="mos:iq:exchangerecord" isnow="1">.
		if (isnow > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISNOW,
					isnow));
		}
		if (userId > 0) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_USERID,
					userId));
		}
		buf.append(">");
		
		if (tickets.size() > 0) {
			for (TicketExchangeRecord info : tickets) {
				buf.append(info.toXML());
			}
		}

		// A separate closing tag is written even when there are no records, never a self-closed
		// tag.
		buf.append(String.format("</%s>", ELEMENT_NAME));
		return buf.toString();
	}

}
