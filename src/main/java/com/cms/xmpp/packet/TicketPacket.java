/*
 * IQ packet type for the mos:iq:tickets namespace, carrying TicketsInfo items through inherited
 * BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TicketsInfo;

public class TicketPacket extends BaseIQ<TicketsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:tickets";
	
	public TicketPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
