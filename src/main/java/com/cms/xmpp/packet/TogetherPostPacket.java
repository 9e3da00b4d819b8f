/*
 * IQ packet type for the mos:iq:togetherpost namespace, carrying ForumPostsInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class TogetherPostPacket extends BaseIQ<ForumPostsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togetherpost";
	
	public TogetherPostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
