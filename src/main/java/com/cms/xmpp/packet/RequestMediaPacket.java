/*
 * Binds the query element and the requestmedia namespace to BaseIQ for RequestMediasInfo items,
 * adding nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestMediasInfo;

public class RequestMediaPacket extends BaseIQ<RequestMediasInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestmedia";

	public RequestMediaPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
