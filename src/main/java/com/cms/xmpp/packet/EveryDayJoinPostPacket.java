/*
 * Declares an IQ query in the mos:iq:gatheringpost namespace, typed on ForumPostsInfo; it inherits
 * all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class EveryDayJoinPostPacket extends BaseIQ<ForumPostsInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringpost";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinPostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
