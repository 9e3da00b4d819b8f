/*
 * Declares an IQ query in the mos:iq:gatheringthreadnew namespace, typed on
 * ForumHotNewSubjectsInfo; it inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class EveryDayJoinHotNewSubjectPacket extends
		BaseIQ<ForumHotNewSubjectsInfo> {

	public static final String NAME_SPACE = "mos:iq:gatheringthreadnew";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinHotNewSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
