/*
 * Binds SocietyVotesInfo items to an IQ query element in the mos:iq:societyvote namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyVotesInfo;

public class SocietyVotePacket extends BaseIQ<SocietyVotesInfo> {
	public static final String NAME_SPACE = "mos:iq:societyvote";
	public static final String ELEMENT_NAME = "query";

	public SocietyVotePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
