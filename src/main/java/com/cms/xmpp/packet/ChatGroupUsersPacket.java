/*
 * IQ type whose BaseIQ is given the query element and the mos:iq:chatgroupusers namespace,
 * carrying ChatGroupUsersInfo.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ChatGroupUsersInfo;

public class ChatGroupUsersPacket extends BaseIQ<ChatGroupUsersInfo> {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:chatgroupusers";

	public ChatGroupUsersPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
