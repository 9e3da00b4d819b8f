/*
 * Binds SocietyUsersInfo items to an IQ query element in the mos:iq:societyuser namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyUsersInfo;

public class SocietyUserPacket extends BaseIQ<SocietyUsersInfo> {
	public static final String NAME_SPACE = "mos:iq:societyuser";
	public static final String ELEMENT_NAME = "query";

	public SocietyUserPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
