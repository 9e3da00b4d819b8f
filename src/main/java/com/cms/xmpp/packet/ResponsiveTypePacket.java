/*
 * Binds the query element and the responsivetype namespace to BaseIQ for RestypesInfo items,
 * adding nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RestypesInfo;

public class ResponsiveTypePacket extends BaseIQ<RestypesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:responsivetype";
	
	public ResponsiveTypePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
