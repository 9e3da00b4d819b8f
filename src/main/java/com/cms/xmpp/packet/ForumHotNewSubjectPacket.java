/*
 * Declares an IQ query in the mos:iq:forumthreadnew namespace, typed on ForumHotNewSubjectsInfo;
 * it inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class ForumHotNewSubjectPacket extends BaseIQ<ForumHotNewSubjectsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumthreadnew";
	public static final String ELEMENT_NAME = "query";

	public ForumHotNewSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
