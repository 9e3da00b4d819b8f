/*
 * Binds forum vote items to a query in the mos:iq:ganjivote namespace; serialisation is inherited
 * from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class CorpNeedVotePacket extends BaseIQ<ForumVotesInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:ganjivote";

	public CorpNeedVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
