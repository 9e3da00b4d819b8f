/*
 * Binds the query element and the requesttag namespace to BaseIQ for RequestTagsInfo items, adding
 * nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestTagsInfo;

public class RequestTagPacket extends BaseIQ<RequestTagsInfo>{
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requesttag";

	public RequestTagPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
