/*
 * Declares an IQ query in the mos:iq:gatheringthread namespace, typed on ForumSubjectsInfo; it
 * inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSubjectsInfo;

public class EveryDayJoinSubjectPacket extends BaseIQ<ForumSubjectsInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringthread";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
