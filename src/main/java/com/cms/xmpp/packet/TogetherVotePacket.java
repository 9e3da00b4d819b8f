/*
 * IQ packet type for the mos:iq:togethervote namespace, carrying ForumVotesInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class TogetherVotePacket extends BaseIQ<ForumVotesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togethervote";
	
	public TogetherVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
