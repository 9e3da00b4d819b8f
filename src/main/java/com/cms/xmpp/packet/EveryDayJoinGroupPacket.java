/*
 * Declares an IQ query in the mos:iq:gatheringgroup namespace, typed on ForumGroupsInfo; it
 * inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class EveryDayJoinGroupPacket extends BaseIQ<ForumGroupsInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringgroup";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
