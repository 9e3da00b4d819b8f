/*
 * Binds the query element and the pushset namespace to BaseIQ for PushsetDisturbsInfo items,
 * adding no fields or XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.PushsetDisturbsInfo;

public class PushsetDisturbPacket extends BaseIQ<PushsetDisturbsInfo> {
	public static final String ELEMENT_NAME = "query";
	
	public static final String NAME_SPACE = "mos:iq:pushset";

	
	public PushsetDisturbPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
