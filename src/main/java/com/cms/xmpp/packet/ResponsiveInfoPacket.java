/*
 * Binds the query element and the responsive namespace to BaseIQ for ResponsivesInfo items, adding
 * nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ResponsivesInfo;

public class ResponsiveInfoPacket extends BaseIQ<ResponsivesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:responsive";

	public ResponsiveInfoPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
