/*
 * Models a ticket type as a text-backed constant with four shared instances. It turns text into
 * one of them and maps each to an integer code.
 */
package com.cms.xmpp.packet.model;

import java.util.Locale;

public class TicketType {
	public static final TicketType TASK = new TicketType("task");
	public static final TicketType REQUEST = new TicketType("request");
	public static final TicketType DIARIES = new TicketType("diaries");
	public static final TicketType HELP = new TicketType("help");
	private String value;

	public TicketType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Input is lowercased with the default locale first, so "TASK" returns the shared TASK
	 * instance. Null or unmatched text returns null.
	 */
	public static TicketType fromString(String ticketType) {
		TicketType ticketTypeType = null;
		if (ticketType != null) {
			ticketType = ticketType.toLowerCase(Locale.getDefault());
			if (TASK.toString().equals(ticketType)) {
				ticketTypeType = TASK;
			} else if (REQUEST.toString().equals(ticketType)) {
				ticketTypeType = REQUEST;
			} else if (DIARIES.toString().equals(ticketType)) {
				ticketTypeType = DIARIES;
			} else if (HELP.toString().equals(ticketType)) {
				ticketTypeType = HELP;
			}
		}
		return ticketTypeType;
	}
	
	/**
	 * Matches by text, ignoring case: task gives 1, request 2, diaries 3 and help 5; no type gives
	 * 4. Null or unknown text gives 0.
	 */
	public static int getValue(TicketType ticketType){	
		int value = 0;
		if (ticketType != null) {
			if(ticketType.toString().equalsIgnoreCase(TASK.toString())){
				value = 1;
			}else if (ticketType.toString().equalsIgnoreCase(REQUEST.toString())) {
				value = 2;
			}else if(ticketType.toString().equalsIgnoreCase(DIARIES.toString())){
				value = 3;
			}else if(ticketType.toString().equalsIgnoreCase(HELP.toString())){
				value = 5;
			}
		}
		return value;
	}
}
