/*
 * Models a ticket state as a text-backed constant with four shared instances. It turns incoming
 * text into one of them and maps any state to a small integer code.
 */
package com.cms.xmpp.packet.model;

import java.util.Locale;

public class TicketState {
	public static final TicketState NEW = new TicketState("new");
	public static final TicketState EXECUTED = new TicketState("executed");
	public static final TicketState REVOCATION = new TicketState("revocation");
	public static final TicketState APPEALING = new TicketState("appeal");
	private String value;

	public TicketState(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Lowercases the input with the default locale, then matches it against the four constants. A
	 * match returns the shared instance, so results can be compared by identity; null or unknown
	 * text yields null. APPEALING matches the text "appeal".
	 */
	public static TicketState fromString(String ticketStateString) {
		TicketState ticketState = null;
		if (ticketStateString != null) {
			ticketStateString = ticketStateString.toLowerCase(Locale.getDefault());
			if (NEW.toString().equals(ticketStateString)) {
				ticketState = NEW;
			} else if (EXECUTED.toString().equalsIgnoreCase(ticketStateString)) {
				ticketState = EXECUTED;
			} else if (REVOCATION.toString().equalsIgnoreCase(ticketStateString)) {
				ticketState = REVOCATION;
			} else if (APPEALING.toString().equalsIgnoreCase(ticketStateString)) {
				ticketState = APPEALING;
			}
		}
		return ticketState;
	}
	
	/**
	 * Compares by text, not identity, so a separately built TicketState("executed") also gives 1.
	 * Executed gives 1, revocation 2 and appeal 3; null, new and any unknown text give 0.
	 */
	public static int getValue(TicketState ticketState){
		int value = 0;
		if (ticketState != null&&!ticketState.toString().equalsIgnoreCase(NEW.toString())) {
			if(ticketState.toString().equalsIgnoreCase(EXECUTED.toString())){
				value = 1;
			}else if (ticketState.toString().equalsIgnoreCase(REVOCATION.toString())) {
				value = 2;
			}else if(ticketState.toString().equalsIgnoreCase(APPEALING.toString())){
				value = 3;
			}
		}
		return value;
	}
}
