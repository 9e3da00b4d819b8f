/*
 * Declares an IQ query in the mos:iq:forumvote namespace, typed on ForumVotesInfo; it inherits all
 * serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class ForumVotePacket extends BaseIQ<ForumVotesInfo> {

	public static final String NAME_SPACE = "mos:iq:forumvote";
	public static final String ELEMENT_NAME = "query";

	public ForumVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
