/*
 * Binds SocietyTypesInfo items to an IQ query element in the mos:iq:societytype namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyTypesInfo;

public class SocietyTypePacket extends BaseIQ<SocietyTypesInfo> {
	public static final String NAME_SPACE = "mos:iq:societytype";
	public static final String ELEMENT_NAME = "query";

	public SocietyTypePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
