/*
 * Holds the appeal states as shared constants wrapping lowercase strings. It converts text to a
 * state with `fromString` and a state to an int code with `getValue`.
 */
package com.cms.xmpp.packet.model;

import java.util.Locale;

public class TicketAppealState {

	public static final TicketAppealState NOAPPEAL = new TicketAppealState(
			"noappeal");
	public static final TicketAppealState APPEAL = new TicketAppealState(
			"appeal");
	public static final TicketAppealState APPEALOVER = new TicketAppealState(
			"appealover");

	private String value;

	/**
	 * The constructor is public, so instances other than the three constants can exist; `getValue`
	 * compares by text, not identity, so such instances still map correctly.
	 */
	public TicketAppealState(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Lowercases with the default locale and returns one of the shared constants, or null for null
	 * or unmatched input. For example, "APPEALOVER" becomes `APPEALOVER`, while "over" gives null.
	 */
	public static TicketAppealState fromString(String type) {
		TicketAppealState tas = null;
		if (type != null) {
			type = type.toLowerCase(Locale.getDefault());
			if (NOAPPEAL.toString().equals(type)) {
				tas = NOAPPEAL;
			} else if (APPEAL.toString().equals(type)) {
				tas = APPEAL;
			} else if (APPEALOVER.toString().equals(type)) {
				tas = APPEALOVER;
			}
		}
		return tas;
	}

	/**
	 * Maps null and `noappeal` to 0, `appeal` to 1 and `appealover` to 2, ignoring case. Any other
	 * value also falls through to 0, so an unknown state cannot be told apart from `noappeal`
	 * here.
	 */
	public static int getValue(TicketAppealState type) {
		int val = 0;
		if (type == null || type.toString().equalsIgnoreCase(NOAPPEAL.toString())) {
			val = 0;
		} else if (type.toString().equalsIgnoreCase(APPEAL.toString())) {
			val = 1;
		} else if (type.toString().equalsIgnoreCase(APPEALOVER.toString())) {
			val = 2;
		}
		return val;
	}
	

}
