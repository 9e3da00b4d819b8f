/*
 * Declares an IQ query in the mos:iq:forumthread namespace, typed on ForumSubjectsInfo; it
 * inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSubjectsInfo;

public class ForumSubjectPacket extends BaseIQ<ForumSubjectsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumthread";
	public static final String ELEMENT_NAME = "query";

	public ForumSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
