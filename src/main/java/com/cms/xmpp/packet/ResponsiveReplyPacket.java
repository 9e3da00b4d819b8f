/*
 * Binds the query element and the resreply namespace to BaseIQ for ResRepliesInfo items, adding
 * nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ResRepliesInfo;

public class ResponsiveReplyPacket extends BaseIQ<ResRepliesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:resreply";

	public ResponsiveReplyPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
