/*
 * Declares an IQ query in the mos:iq:forumshutup namespace, typed on ForumShutupsInfo; it inherits
 * all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumShutupsInfo;

public class ForumShutupPacket extends BaseIQ<ForumShutupsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumshutup";
	public static final String ELEMENT_NAME = "query";

	public ForumShutupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
