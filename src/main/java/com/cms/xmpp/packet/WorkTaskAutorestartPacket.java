/*
 * Declares the IQ packet that passes the query element name and the mos:iq:autorestart namespace
 * to BaseIQ, typed with AutorestartsInfo as its payload model.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AutorestartsInfo;

public class WorkTaskAutorestartPacket extends BaseIQ<AutorestartsInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:autorestart";

	public WorkTaskAutorestartPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
