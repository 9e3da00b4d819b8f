/*
 * Binds the query element and the requestuserread namespace to BaseIQ for RequestUserReadInfo
 * items, adding no fields or XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestUserReadInfo;

public class RequestUserReadPacket extends BaseIQ<RequestUserReadInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestuserread";

	public RequestUserReadPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
