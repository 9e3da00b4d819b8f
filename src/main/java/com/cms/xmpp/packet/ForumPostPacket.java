/*
 * Declares an IQ query in the mos:iq:forumpost namespace, typed on ForumPostsInfo; it inherits all
 * serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class ForumPostPacket extends BaseIQ<ForumPostsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumpost";
	public static final String ELEMENT_NAME = "query";

	public ForumPostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
