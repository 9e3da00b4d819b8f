/*
 * Declares an IQ query in the mos:iq:gatheringcomment namespace, typed on ForumCommentsInfo; it
 * inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumCommentsInfo;

public class EveryDayJoinCommentPacket extends BaseIQ<ForumCommentsInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringcomment";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
