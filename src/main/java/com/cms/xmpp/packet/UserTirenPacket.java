/*
 * IQ packet type for the mos:iq:userlogin namespace, carrying UserTirenInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.UserTirenInfo;

public class UserTirenPacket extends BaseIQ<UserTirenInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:userlogin";
	
	public UserTirenPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
