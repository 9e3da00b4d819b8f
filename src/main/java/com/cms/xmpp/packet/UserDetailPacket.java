/*
 * IQ packet type for the mos:iq:userdetail namespace, carrying UserDetailInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.UserDetailInfo;

public class UserDetailPacket extends BaseIQ<UserDetailInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:userdetail";
	
	public UserDetailPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
