/*
 * Binds SocietyCommentsInfo items to an IQ query element in the mos:iq:societycomment namespace
 * through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SocietyCommentsInfo;

public class SocietyCommentPacket extends BaseIQ<SocietyCommentsInfo> {
	public static final String NAME_SPACE = "mos:iq:societycomment";
	public static final String ELEMENT_NAME = "query";

	public SocietyCommentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
