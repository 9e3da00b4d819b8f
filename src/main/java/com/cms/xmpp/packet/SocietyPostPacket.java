/*
 * Binds SocietyPostsInfo items to an IQ query element in the mos:iq:societypost namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyPostsInfo;

public class SocietyPostPacket extends BaseIQ<SocietyPostsInfo> {
	public static final String NAME_SPACE = "mos:iq:societypost";
	public static final String ELEMENT_NAME = "query";

	public SocietyPostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
