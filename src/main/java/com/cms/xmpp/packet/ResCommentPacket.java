/*
 * Binds the query element and the rescomment namespace to BaseIQ for ResCommentsInfo items, adding
 * nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ResCommentsInfo;

public class ResCommentPacket extends BaseIQ<ResCommentsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:rescomment";

	public ResCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
