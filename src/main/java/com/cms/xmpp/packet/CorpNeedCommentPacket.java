/*
 * Binds forum comment items to a query in the mos:iq:ganjicomment namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumCommentsInfo;

public class CorpNeedCommentPacket extends BaseIQ<ForumCommentsInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:ganjicomment";

	public CorpNeedCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
