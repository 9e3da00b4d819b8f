/*
 * Binds SocietyThreadsInfo items to an IQ query element in the mos:iq:societythread namespace
 * through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyThreadsInfo;

public class SocietyThreadPacket extends BaseIQ<SocietyThreadsInfo> {
	public static final String NAME_SPACE = "mos:iq:societythread";
	public static final String ELEMENT_NAME = "query";

	public SocietyThreadPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
