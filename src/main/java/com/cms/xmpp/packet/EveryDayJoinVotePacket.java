/*
 * Declares an IQ query in the mos:iq:gatheringvote namespace, typed on ForumVotesInfo; it inherits
 * all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class EveryDayJoinVotePacket extends BaseIQ<ForumVotesInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringvote";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
