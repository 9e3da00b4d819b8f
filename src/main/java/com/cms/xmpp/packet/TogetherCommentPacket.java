/*
 * IQ packet type for the mos:iq:togethercomment namespace, carrying ForumCommentsInfo items
 * through inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumCommentsInfo;

public class TogetherCommentPacket extends BaseIQ<ForumCommentsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togethercomment";
	
	public TogetherCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
