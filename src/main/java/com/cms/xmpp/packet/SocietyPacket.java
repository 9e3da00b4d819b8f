/*
 * Binds SocietiesInfo items to an IQ query element in the mos:iq:society namespace through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietiesInfo;

public class SocietyPacket extends BaseIQ<SocietiesInfo> {
	public static final String NAME_SPACE = "mos:iq:society";
	public static final String ELEMENT_NAME = "query";

	public SocietyPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
