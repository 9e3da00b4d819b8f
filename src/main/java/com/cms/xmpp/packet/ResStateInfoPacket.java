/*
 * Binds the query element and the resstate namespace to BaseIQ for ResStateInfo items, adding
 * nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ResStateInfo;

public class ResStateInfoPacket extends BaseIQ<ResStateInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:resstate";

	public ResStateInfoPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
