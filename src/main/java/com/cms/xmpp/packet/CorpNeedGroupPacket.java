/*
 * Binds forum group items to a query in the mos:iq:ganjigroup namespace; serialisation is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class CorpNeedGroupPacket extends BaseIQ<ForumGroupsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ganjigroup";

	public CorpNeedGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
