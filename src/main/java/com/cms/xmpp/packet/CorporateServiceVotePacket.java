/*
 * Binds forum vote items to a query in the mos:iq:servicevote namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class CorporateServiceVotePacket extends BaseIQ<ForumVotesInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:servicevote";

	public CorporateServiceVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
