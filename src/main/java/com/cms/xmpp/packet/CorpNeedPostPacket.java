/*
 * Binds forum post items to a query in the mos:iq:ganjipost namespace; serialisation is inherited
 * from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class CorpNeedPostPacket extends BaseIQ<ForumPostsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ganjipost";

	public CorpNeedPostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
