/*
 * Defines a query packet in the mos:iq:repairvote namespace for ForumVotesInfo items, setting only
 * its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumVotesInfo;

public class CorpBaoXiuVotePacket extends BaseIQ<ForumVotesInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairvote";
	
	public CorpBaoXiuVotePacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
