/*
 * IQ packet type for the mos:iq:togethergroup namespace, carrying ForumGroupsInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class TogetherGroupPacket extends BaseIQ<ForumGroupsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togethergroup";
	
	public TogetherGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	
}
