/*
 * Declares an IQ query in the mos:iq:group namespace, typed on GroupsInfo; it inherits all
 * serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.GroupsInfo;

public class GroupPacket extends BaseIQ<GroupsInfo> {

	public static final String NAME_SPACE = "mos:iq:group";
	public static final String ELEMENT_NAME = "query";

	public GroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
