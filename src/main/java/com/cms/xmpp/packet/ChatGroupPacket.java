/*
 * IQ type whose BaseIQ is given the query element and the mos:iq:chatgroup namespace, carrying
 * ChatGroupsInfo.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ChatGroupsInfo;

public class ChatGroupPacket extends BaseIQ<ChatGroupsInfo> {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:chatgroup";

	public ChatGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
