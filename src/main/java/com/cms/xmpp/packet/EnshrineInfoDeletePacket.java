/*
 * Declares an IQ query in the mos:iq:enshrineinfo namespace; it inherits all serialization and
 * item handling from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.EnshrineInfo;

public class EnshrineInfoDeletePacket extends BaseIQ<EnshrineInfo> {

	public static final String NAME_SPACE = "mos:iq:enshrineinfo";
	public static final String ELEMENT_NAME = "query";

	public EnshrineInfoDeletePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
