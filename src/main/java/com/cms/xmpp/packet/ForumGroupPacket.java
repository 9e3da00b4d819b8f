/*
 * Declares an IQ query in the mos:iq:forumgroup namespace, typed on ForumGroupsInfo; it inherits
 * all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class ForumGroupPacket extends BaseIQ<ForumGroupsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumgroup";
	public static final String ELEMENT_NAME = "query";

	public ForumGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
