/*
 * Binds the query element and the requestcomment namespace to BaseIQ for RequestCommentsInfo
 * items, adding no fields or XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestCommentsInfo;

public class RequestCommentPacket extends BaseIQ<RequestCommentsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestcomment";

	public RequestCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
