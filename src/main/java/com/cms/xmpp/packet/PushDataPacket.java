/*
 * Binds the query element and the pushdata namespace to BaseIQ, typed on PushDataInfo items, and
 * adds no fields of its own.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.PushDataInfo;

/**com.cms.xmpp.packet.PushDataPacket
 * 作用：对应的xml字段解析，xmpp
 */

public class PushDataPacket extends BaseIQ<PushDataInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:pushdata";

	public PushDataPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
