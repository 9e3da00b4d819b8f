/*
 * Declares an IQ query in the mos:iq:forumcomment namespace, typed on ForumCommentsInfo; it
 * inherits all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumCommentsInfo;

public class ForumCommentPacket extends BaseIQ<ForumCommentsInfo> {

	public static final String NAME_SPACE = "mos:iq:forumcomment";
	public static final String ELEMENT_NAME = "query";

	public ForumCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
