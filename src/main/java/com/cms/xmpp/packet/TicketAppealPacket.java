/*
 * Query packet in the mos:iq:tickets2 namespace whose attributes pick a ticket and a time window.
 * Setters fill ticketid, maxTime and minTime. getAttributesXML writes each non-null value as
 * name="value" in the fixed order ticketid, maxtime, mintime, client.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TicketAppealInfo;

public class TicketAppealPacket extends BaseIQ<TicketAppealInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:tickets2";
	public static final String ATT_TICKETID = "ticketid";
	public static final String ATT_CLIENT = "client";
	public static final String ATT_MAX_TIME = "maxtime";
	public static final String ATT_MIN_TIME = "mintime";
	private String ticketid;
	/**
	 * Starts as "3" and has no setter, so the client attribute is written with that value.
	 */
	private String client = "3";
	private String maxTime;
	private String minTime;

	public TicketAppealPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		StringBuilder buf = new StringBuilder();
		if (ticketid != null) {
			// Values are inserted as given; for example, ticketid "12" and maxTime "20" give
			// ticketid="12" maxtime="20" client="3".
			buf.append(String.format(" %s=\"%s\"", ATT_TICKETID, ticketid));
		}
		if (maxTime != null) {
			buf.append(String.format(" %s=\"%s\"", ATT_MAX_TIME, maxTime));
		}
		if (minTime != null) {
			buf.append(String.format(" %s=\"%s\"", ATT_MIN_TIME, minTime));
		}
		if (client != null) {
			buf.append(String.format(" %s=\"%s\"", ATT_CLIENT, client));
		}
		return buf.toString();
	}

	public String getTicketid() {
		return ticketid;
	}

	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

}
